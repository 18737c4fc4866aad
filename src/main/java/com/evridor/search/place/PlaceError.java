package com.evridor.search.place;

/**
* Generic error object for receiving feedback from user data operations
 */
public class PlaceError {

	/**
	 * When number of elements exceeds capacity
	 */
	public static final int ERR_EXCEED_MAX_COUNT = 1;
	/**
	 * When an exception is thrown as a result of the operation
	 */
	public static final int ERR_EXCEPTION_THROWN = 2;
	
	/**
	 * Requested place does not exist
	 */
	public static final int ERR_NO_SUCH_PLACE = 4; 
	
	/**
	 * Unknown Error
	 */
	public static final int ERR_UNKNOWN = 9999; 
	
	/**
	 * Both constructors overwrite this default with the given code.
	 */
	int mErrorCode = ERR_UNKNOWN;
	/**
	 * Stays null unless the two-argument constructor supplies an exception.
	 */
	Exception exception = null;
	
	public PlaceError(int errorCode)
	{
		mErrorCode = errorCode;
	}
	
	public PlaceError(int errorCode, Exception e) 
	{
		mErrorCode = errorCode;
		exception = e;
	}
	
	/**
	 * Returns the error code
	 */
	public int errorCode()
	{
		return mErrorCode;
	}
	
	/**
	 * Returns any exception obtained during the operation
	 */
	public Exception exception()
	{
		return exception;
	}
	
}
