package evridor.sdk;

import com.jalnetec.nb.data.EventLocation;

/**
 * Abstract class for a notice, such as EULA, OTA or MOTD.
 */
public abstract class AbstractNotice {

	/** Type of UNKNOWN. */
	public static final byte TYPE_UNKNOWN = 0;

	/** Type of EULA. */
	public static final byte TYPE_EULA = 1;

	/** Type of MOTD. */
	public static final byte TYPE_MOTD = 2;

	/** Type of OTA. (Over the Air) */
	public static final byte TYPE_OTA = 3;

	/** Type of AOTA. */
	public static final byte TYPE_AOTA = 10;

	/** Type of Billing report. */
	public static final byte TYPE_BILLING = 4;

	/** Type of LICENSE check. */
	public static final byte TYPE_LICENSE = 5;

	/** Type of PROBES. */
	public static final byte TYPE_PROBES_EULA = 6;

	/** Type of PURCHASE. */
	public static final byte TYPE_PURCHASE = 7;

	/** Type of remote push notification. */
	public static final byte TYPE_PUSH_NOTIFICATION = 8;

	/** Type of warning notice. */
	public static final byte TYPE_WARNING = 9;

	/** Confirmation text for Accept (positive response). */
	public static final String CONFIRM_ACCEPT = "accept";

	/** Confirmation text for Deny (negative response). */
	public static final String CONFIRM_DENY = "decline";

	/**
	 * Starts as TYPE_UNKNOWN until a subclass assigns one of the TYPE_ constants. Note that
	 * TYPE_AOTA is 10, outside the contiguous 1 to 9 run, so range checks over the type values
	 * would miss it.
	 */
	protected byte type = TYPE_UNKNOWN;
	protected String id = null;
	protected String title = null;
	protected String centerText = null;
	protected EventLocation icon = null;
	protected EventLocation secondaryIcon = null;
	protected String url = null;
	protected String acceptText = null;
	protected String declineText = null;
	protected NoticeAction action = null;
	protected String language;
	/**
	 * Both flags default to false, so a subclass that never sets them yields a notice that needs
	 * no confirmation and does not exit on decline.
	 */
	protected boolean confirmationRequired;
	protected boolean exitOnDecline;
	protected long ts;
	protected String messageType;
	/**
	 * At most one listener is held. Null until setListener is called.
	 */
	protected BundleCatalog listener; // Listener to receive notice taken
										// actions
	protected String mapAccessToken;

	/**
	 * Only subclasses can create a notice; they are responsible for filling the protected fields.
	 */
	protected AbstractNotice() {
	}

	/**
	 * Registers a callback for action taken on current notice.
	 * 
	 * @param listener
	 *            object which implements {@link BundleCatalog}.
	 */
	public void setListener(BundleCatalog listener) {
		// Replaces any earlier listener. Passing null clears it.
		this.listener = listener;
	}

	/**
	 * Sets the map access token.
	 * 
	 * @param key
	 *            String value of key.
	 */
	public void setMapAccessToken(String key) {
		// Stored as given, with no checking; getMapAccessToken returns exactly this value.
		mapAccessToken = key;
	}

	/**
	 * Each subclass defines what makes the notice acceptable for the expected language; this class
	 * applies no rule of its own.
	 */
	public abstract boolean validate(String expectedLang);

	/**
	 * Gets label for accept icon.
	 * 
	 * @return String text of accept label
	 */
	public String getAcceptText() {
		return acceptText;
	}

	/**
	 * Gets title of center message.
	 * 
	 * @return String text as message title
	 */
	public String getCenterText() {
		return centerText;
	}

	/**
	 * Gets label for deny icon.
	 * 
	 * @return String text of decline label
	 */
	public String getDeclineText() {
		return declineText;
	}

	/**
	 * Gets notice id
	 * 
	 * @return String value of assigned id.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Gets notice language.
	 * 
	 * @return String value of language.
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Gets the map access token.
	 * 
	 * @return map access token, or null if not set.
	 */
	public String getMapAccessToken() {
		return mapAccessToken;
	}

	/**
	 * Gets message type.
	 * 
	 * @return String value of text (or null)
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * Gets title of the notice.
	 * 
	 * @return String value of title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets recorded timestamp.
	 * 
	 * @return timestamp value.
	 */
	public long getTs() {
		return ts;
	}

	/**
	 * Gets notice type.
	 * 
	 * @return Byte value of notice type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * Gets embedded url.
	 * 
	 * @return String value of url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Checks if user's confirmation is required.
	 * 
	 * @return TRUE if the user has to confirm the notice, otherwise FALSE.
	 */
	public boolean isConfirmationRequired() {
		return confirmationRequired;
	}

	/**
	 * Checks if declining this notice leads to exit.
	 * 
	 * @return TRUE if declining exits, otherwise returns FALSE.
	 */
	public boolean isExitOnDecine() {
		return exitOnDecline;
	}

	/**
	 * Overwrites the recorded timestamp without any checks, so it can be set more than once.
	 */
	public void setTs(long ts) {
		this.ts = ts;
	}

	/**
	 * Gets the icon of the notice.
	 * 
	 * @return icon of the notice.
	 */
	public EventLocation getIcon() {
		return icon;
	}

	/**
	 * Gets action of the message.
	 * 
	 * @return Action object.
	 */
	public NoticeAction getAction() {
		return action;
	}

	/**
	 * Gets secondary icon of the message.
	 * 
	 * @return secondary icon of the notice.
	 */
	public EventLocation getSecondaryIcon() {
		return secondaryIcon;
	}

	/**
	 * Returns registered callback listener.
	 * 
	 * @return registered object.
	 */
	public BundleCatalog getListener() {
		return listener;
	}
}
