package evridor.sdk;

/**
 * Log events get wrapped and fired through this transport container class.
 */
public final class LogEvent
{
	private long category;

	private byte severity;

	private String message;

	private long timestamp;

	private Throwable throwable;

	/**
	 * Create a LogEvent using the specified parameter values.
	 * 
	 * @param message The content of the LogEvent.
	 * @param category The category of the event.
	 * @param severity The severity of the event.
	 */
	public LogEvent(String message, long category, byte severity)
	{
		this.category = category;
		this.severity = severity;
		this.message = message;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Create a LogEvent using the Throwable as content.
	 * 
	 * @param throwable The Throwable.
	 * @param category The category of the event.
	 * @param severity The severity of the event.
	 */
	public LogEvent(Throwable throwable, long category, byte severity)
	{
		// The timestamp is fixed at construction, and no setter changes it.
		this.category = category;
		this.severity = severity;
		this.throwable = throwable;
		// The throwable must not be null, since its message is read immediately.
		this.message = throwable.getMessage();
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * 
	 * @return The category.
	 */
	public long getCategory()
	{
		return category;
	}

	/**
	 * 
	 * @return The severity
	 */
	public byte getSeverity()
	{
		return severity;
	}

	/**
	 * 
	 * @return The message associated with the event.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * 
	 * @return The System.currentTimeMillis value of when this object was created.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * 
	 * @return The actual event content if the event was created with a Throwable.
	 */
	public Throwable getThrowable()
	{
		return throwable;
	}

	/**
	 * 
	 * @param throwable The actual event content if the event was created with a Throwable.
	 */
	public void setThrowable(Throwable throwable)
	{
		this.throwable = throwable;
	}

	/**
	 * 
	 * @param category The category of the event.
	 */
	public void setCategory(int category)
	{
		this.category = category;
	}

	/**
	 * 
	 * @param message The message associated with the event.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * 
	 * @param severity The severity of the event.
	 */
	public void setSeverity(byte severity)
	{
		this.severity = severity;
	}

	/**
	 * Only 1, 2, 4 and 8 have names. Any other severity prints as an empty string.
	 */
	private static final String severityName(byte severity)
	{
		switch (severity)
		{
		case 1:
			return "Error";
		case 2:
			return "Severe";
		case 8:
			return "Informational";
		case 4:
			return "Warning";
		default:
			return "";
		}
	}

	/**
	 * Each category is a single bit, matched by exact equality. A value combining two category
	 * bits, or an unknown value, falls through to its decimal form. Bit 63 is Long.MIN_VALUE,
	 * which maps to "Common".
	 */
	private static final String categoryName(long category)
	{
		// bit 32 marks speed profiling on top of another category
		if ((category & (1L << 32)) != 0)
		{
			// Only bit 32 is stripped before recursing. For example, 4294967552, which is 1L << 32
			// plus 256, gives "Speed Profiling - Map".
			category &= ~(1L << 32);
			return "Speed Profiling - " + categoryName(category);
		}
		if (category == 524288L)
			return "Application";
		if (category == 9007199254740992L)
			return "Audio";
		if (category == Long.MIN_VALUE)
			return "Common";
		if (category == 32L)
			return "Event Search";
		if (category == 16384L)
			return "Fileset";
		if (category == 4L)
			return "Fuel Search";
		if (category == 1L)
			return "Geocode";
		if (category == 4503599627370496L)
			return "GPS";
		if (category == 2L)
			return "Local Search";
		if (category == 256L)
			return "Map";
		if (category == 8192L)
			return "Place Messaging";
		if (category == 16L)
			return "Movie Search";
		if (category == 1024L)
			return "Navigation";
		if (category == 2048L)
			return "Announcement";
		if (category == 1125899906842624L)
			return "Network";
		if (category == 131072L)
			return "Paid Search";
		if (category == 1152921504606846976L)
			return "Request";
		if (category == 2305843009213693952L)
			return "SDK";
		if (category == 32768L)
			return "SMS";
		if (category == 2251799813685248L)
			return "Store";
		if (category == 65536L)
			return "Sync";
		if (category == 64L)
			return "Theater Search";
		if (category == 4611686018427387904L)
			return "TPS";
		if (category == 512L)
			return "Traffic";
		if (category == 262144L)
			return "UI";
		if (category == 4096L)
			return "Vector Tiles";
		if (category == 128L)
			return "Venue Search";
		if (category == 8L)
			return "Weather Search";
		if (category == 1048576L)
			return "QA Logging";
		if (category == 2097152L)
			return "MOTD";
		if (category == 4194304L)
			return "ASR";
		if (category == 8388608L)
			return "Auth";	
		if (category == 16777216L)
			return "Analytics";
		if (category == 33554432L)
			return "DataStore";
		if (category == 67108864L)
			return "Cache";
		if (category == 2147483648L)
			return "Memory Profiling";
		if (category == 536870912L)
			return "Touch";
		if (category == 134217728L)
			return "Settings";
		if (category == 268435456L)
			return "TileMaps";
		if (category == 1073741824L)
			return "Profile";
		if (category == 34359738368L)
			return "CellID";
		if (category == 68719476736L)
			return "Metadata";
		if (category == 137438953472L)
			return "System Test";
		if (category == 274877906944L)
			return "Enhanced Data Manager";
		if (category == 1099511627776L)
			return "Download Manager";
		if (category == 2199023255552L)
			return "Single Search";
		if (category == 4398046511104L)
			return "Authentication";
		if (category == 8796093022208L)
			return "Unified Map";
		if (category == 17592186044416L)
			return "Speed Limit Signs";
		if (category == 35184372088832L)
			return "Crypter";
		return String.valueOf(category);
	}

	/**
	 * Example: category 256 with severity 4 and message "m" gives "[ Map ] [ Warning ] m".
	 */
	@Override
	public String toString()
	{
		return new StringBuffer("[ ").append(categoryName(this.category)).append(" ] ").append("[ ").append(
				severityName(this.severity)).append(" ] ").append(this.message).toString();
	}
}
