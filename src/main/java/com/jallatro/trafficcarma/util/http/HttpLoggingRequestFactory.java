/*
 * Buffers Spring HTTP responses so a body can be read more than once, for example by a logging
 * interceptor and then by the caller.
 */
package com.jallatro.trafficcarma.util.http;

import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class HttpLoggingRequestFactory extends BufferingClientHttpRequestFactory {
    public HttpLoggingRequestFactory() {
        super(new SimpleClientHttpRequestFactory());
    }

    public HttpLoggingRequestFactory(ClientHttpRequestFactory requestFactory) {
        super(requestFactory);
    }

}
