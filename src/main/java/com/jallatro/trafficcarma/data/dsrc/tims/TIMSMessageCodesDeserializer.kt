/*
 * Binds POJODeserializer to TIMSMessageCode; the class has no body, so all parsing comes from that
 * base class.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

class TIMSMessageCodesDeserializer : POJODeserializer<TIMSMessageCode>(TIMSMessageCode::class.java)
