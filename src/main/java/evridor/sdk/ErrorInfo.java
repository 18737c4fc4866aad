/*
 * A mutable holder for four error strings: code, message, detail and source. Each setter stores
 * its argument as given, null included, and each getter returns the stored value, so a field never
 * set reads as null.
 */
package evridor.sdk;

public class ErrorInfo extends KeyRegistry
{
  private String errorCode;
  private String errorMsg;
  private String errorDetail;
  private String errorSource;

  public void setErrorDetail(String errorDetail)
  {
    this.errorDetail = errorDetail;
  }

  public void setErrorSource(String errorSource)
  {
    this.errorSource = errorSource;
  }

  public String getErrorCode()
  {
    return this.errorCode;
  }

  public String getErrorMsg()
  {
    return this.errorMsg;
  }

  public String getErrorDetail()
  {
    return this.errorDetail;
  }

  public String getErrorSource()
  {
    return this.errorSource;
  }

  public void setErrorCode(String errorCode)
  {
    this.errorCode = errorCode;
  }

  public void setErrorMsg(String errorMsg)
  {
    this.errorMsg = errorMsg;
  }
}
