package com.evridor.appsupport.license;

import com.evridor.appsupport.servermessage.ServerMessage;
import com.evridor.common.LTKObject;

import java.util.Vector;

/**
 * The licence reply: request and transaction ids, error code and description, the licences, the
 * promotion code and the server's message.
 */
public interface LicenseInformation extends LTKObject {
    String getErrorCode();
    String getErrorDescription();
    Vector getLicenses();
    ServerMessage getMessage();
    String getPromoCode();
    String getPromoDescription();
    String getRequestId();
    String getTransactionId();
}
