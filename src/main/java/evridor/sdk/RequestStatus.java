/*
 * String constants naming request states. Because the values are strings, callers compare them by
 * value with equals.
 */
package evridor.sdk;

/**
 * Status values of a request.
 */
public interface RequestStatus {
	public static final String SUCCESS = "success";

	public static final String PENDING = "pending";

	public static final String EXPIRED = "expired";

	public static final String INACTIVE = "inactive";
}
