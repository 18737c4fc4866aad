package com.evridor.appsupport.analytics;

import com.evridor.common.LTKException;
import com.jalnetec.nb.NBException;

import evridor.sdk.ErrorInfo2;

/**
 * Wraps one ErrorInfo2 built in the constructor. Every setter writes straight to it, so changes
 * made after getAppErrorEvent() are seen by whoever holds that object.
 */
public class AnalyticsErrorEvent
{
  /**
   * GPS fix type is fast.
   */
  public static final String GPS_FIX_TYPE_FAST = "fast";
  
  /**
   * GPS fix type is accurate.
   */
  public static final String GPS_FIX_TYPE_ACCURATE = "accurate";
  
  /**
   * GPS fix type is normal.
   */
  public static final String GPS_FIX_TYPE_NORMAL = "normal";
  
  /**
   * GPS is single.
   */
  public static final String GPS_MODE_SINGLE = "single";
  
  /**
   * GPS is tracking.
   */
  public static final String GPS_MODE_TRACKING= "tracking";
  
  ErrorInfo2 appErrorEvent;
  
  /**
   * The NBException only seeds the ErrorInfo2 with the code and message; it is never thrown.
   */
  public AnalyticsErrorEvent(int errorCode, String errorMessage) {
    NBException exception = new NBException(errorCode, errorMessage);
    appErrorEvent = new ErrorInfo2(exception);
  }
  
  /**
   * Construct AnalyticsErrorEvent with LTKException parameter.
   * 
   * @param exception
   *    LTKException internally used to record error event.The LTKException can not be null, if so, an IllegalArgumentException will thrown.
   */
  public AnalyticsErrorEvent(LTKException exception) {
    if (exception == null) {
      throw new IllegalArgumentException("LTKException is null");
    }
    // The internal object must be an NBException, or this cast throws ClassCastException.
    appErrorEvent = new ErrorInfo2((NBException) exception.getInternalObject());
  }

  public ErrorInfo2 getAppErrorEvent() {
    return appErrorEvent;
  }
  
  /**
   * 	Set error code.
   * 
   * 	@param errorCode
   *            Error code. The error code is not checked.
   */
  public void setDetailedCode(String errorCode) {
    appErrorEvent.setDetailedCode(errorCode);
  }
  
  /**
   * 	Set error description.
   * 
   * 	@param errorMessage
   *            Error message.
   */
  public void setDetailedDescription(String errorMessage) {
    appErrorEvent.setDetailedDescription(errorMessage);
  }
  
  /**
   * 	Set device gps fix type.
   * 
   * 	@param gpsFixType
   *            Device GPS fix types.The valid options are fast, accurate, and normal.or you can use static value provided by this class 
   *            such as GPS_FIX_TYPE_FAST, GPS_FIX_TYPE_ACCURATE and GPS_FIX_TYPE_NORMAL, Any other value apart from these three will throw exception.
   */
  public void setGpsFixType(String gpsFixType) {
    // Matching is case-sensitive, and null is rejected because equals is called on the constants,
    // not on the argument.
    if (!AnalyticsErrorEvent.GPS_FIX_TYPE_FAST.equals(gpsFixType) && !AnalyticsErrorEvent.GPS_FIX_TYPE_NORMAL.equals(gpsFixType) && !AnalyticsErrorEvent.GPS_FIX_TYPE_ACCURATE.equals(gpsFixType))
    {
      throw new IllegalArgumentException("gps fix type is not available");    
    }    
    appErrorEvent.setGpsFixType(gpsFixType);
  }
  
  /**
   * 	Set device gps mode.
   * 
   * 	@param gpsMode
   *            Description GPS mode.the valid values are single and tracking.you can also use familiar option from this class 
   *            such as GPS_MODE_SINGLE and GPS_MODE_TRACKING, Any other value apart from these two will throw exception.
   */
  public void setGpsMode(String gpsMode) {
    // Same rule as setGpsFixType: case-sensitive, and null is rejected.
    if (!AnalyticsErrorEvent.GPS_MODE_SINGLE.equals(gpsMode) && !AnalyticsErrorEvent.GPS_MODE_TRACKING.equals(gpsMode))
      throw new IllegalArgumentException("gps mode is not available");
    appErrorEvent.setGpsMode(gpsMode);
  }
  
  /**
   * 	Set host name.
   * 
   * 	@param hostName
   *            Host name triggered the error.
   */  
  public void setHost(String hostName) {
    appErrorEvent.setHost(hostName);
  }

}
