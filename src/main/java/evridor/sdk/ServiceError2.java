/*
 * Holds an error code and error message as plain strings with matching getters and setters, on top
 * of UserSettings.
 */
package evridor.sdk;

public class ServiceError2 extends UserSettings
{

    private String errorCode;
    private String errorMessage;

    public ServiceError2()
    {
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMessage;
    }

    public void setErrorCode(String s)
    {
        errorCode = s;
    }

    public void setErrorMsg(String s)
    {
        errorMessage = s;
    }
}
