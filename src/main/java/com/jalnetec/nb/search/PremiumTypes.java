package com.jalnetec.nb.search;

/**
 * The marker for the premium types.
 */
public interface PremiumTypes {
	/**
	 * Carrier premium type.
	 */
	public static final String PREMIUM_CARRIER = "vzw-premium";

	/**
	 * Auto club premium type.
	 */
	public static final String PREMIUM_AUTO_CLUB = "aaa-premium";
	
	/**
	 * Standard type.
	 */
	public static final String STANDARD = "atlasbook-standard";
}
