package com.evridor.appsupport.profile;

/**
 * The profile reply: the parameters as the server answered them, with its error code and message.
 */
public interface ProfileInformation extends IProfileParameters {
    String getErrorCode();
    String getErrorMsg();
    void setErrorCode(String errorCode);
    void setErrorMsg(String errorMsg);
}
