package evridor.sdk;

/**
 * Holds an error's code, message, detail and source. All four start null and are stored exactly as
 * set.
 */
public class ErrorInfo extends KeyRegistry
{
  private String errorCode;
  private String errorMsg;
  private String errorDetail;
  private String errorSource;

  public void setErrorDetail(String paramString)
  {
    this.errorDetail = paramString;
  }

  public void setErrorSource(String paramString)
  {
    this.errorSource = paramString;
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

  public void setErrorCode(String paramString)
  {
    this.errorCode = paramString;
  }

  public void setErrorMsg(String paramString)
  {
    this.errorMsg = paramString;
  }
}
