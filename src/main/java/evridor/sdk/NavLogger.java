/*
 * Writes binary log records through one shared static LogSink, with a public static method per
 * record type. A record method calls beginRecord, which opens a write on the sink and puts an
 * 8-byte header: GPS seconds as an int, the record type as a short and the payload length as a
 * short. The method then writes its fixed-size fields and calls flush, which ends the write. All
 * record methods hold the class lock, so two records never interleave. startLogging sets enabled
 * and installs a FileLogSink, close clears enabled, and exceptions go to a debug logger instead of
 * the caller.
 */
package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class NavLogger
{
	public static final int SegmentLimit = 50;
	public static final int WaypointLimit = 50;
	
	public static final byte modeNone	 	= 0;
	public static final byte modeBasic 		= 1;
	public static final byte modeFull 		= 2;
	public static final byte modeExtended 	= 3;
	public static final byte modeMax	 	= 4;
	
	public static final byte levelNone		= 0;
	public static final byte levelLow		= 1;
	public static final byte levelMid		= 2;
	public static final byte levelHigh		= 3;
	public static final byte levelMax		= 4;
	
	/**
	 * Fixed widths handed to putEntry. Each record's declared length counts a string field at
	 * exactly this width, so logTrafficRegion's 36 is 4 for the int, 16 for the two doubles and 16
	 * for the nameSize name.
	 */
	public static final int  nameSize		= 16;
	public static final int  bufferSize 	= 400;
	public static final int  offsetZero		= 0;
	
	public static final int  pathLength 	= 64;
    /**
     * Equal to pathLength (64). logNetRequest writes the URL at this width but counts it as 0x40,
     * and the two agree only while both stay 64.
     */
    public static final int  pathCapacity 	= pathLength;
	public static final int  textLength 	= 64;
	public static final int  keyLength 		= 32;
	public static final int  valueLength 	= 32;
	public static final int  dateLength 	= 11;
    /**
     * logTrafficFlow2 writes its primary name at this 10-byte width. logOffRoute uses idLength +
     * 2, which is also 10.
     */
    public static final int  codeLength 	= 10;
    public static final int  idLength 		= 8;

	
	// defaults to NullLogSink until logging is started
	protected static LogSink sink = new NullByteSink();
	/**
	 * Read by beginRecord and by the methods that return early. It is set only in startLogging and
	 * cleared only in close.
	 */
	private static boolean enabled = false;         // Global turn-off/on for all logging
	/**
	 * Receives, through logDebugMessage, the text of each exception caught while a record is
	 * written.
	 */
	private static DebugLogger debug = DebugLoggerFactory.createCategory(1048576L);
	
	/**
	 * Protected, so only subclasses and this package can construct one. All behaviour is static.
	 */
	protected NavLogger() {}

	/**
	 * Record 109: two bytes and four doubles, 2 + 4 * 8 = 34. There is no enabled test here; while
	 * logging is off, beginRecord writes no header.
	 */
	static public synchronized void logGuidanceTrigger(byte audioAlertType, 
														byte manuverLevel, 
														double proximityDistance, 
														double originDistance, 
														double distanceToDest, 
														double leaveRampDist)
	{
		try
		{
			int loggedSize = 34;
			
			beginRecord((short)109, loggedSize);
			
			sink.writeByte(audioAlertType);
			sink.writeByte(manuverLevel);
			sink.writeDouble(proximityDistance);
			sink.writeDouble(originDistance);
			sink.writeDouble(distanceToDest);
			sink.writeDouble(leaveRampDist);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logGuidanceTrigger > " + e.getMessage());
		}
	}
	
	/**
	 * Record 208: two bytes, three doubles and a block of 20 alert names at valueLength (32) each,
	 * so 2 + 24 + 640 = 666.
	 */
	static public synchronized void logGuidancePlayed(	byte audioAlertType,
														byte level,
														double proxDistance,
														double orgDistance,
														double destDist,
														Vector playedAlerts) 
	{
		try
		{
			int loggedSize = 666;
			
			beginRecord((short)208, loggedSize);
			
			sink.writeByte(audioAlertType);
			sink.writeByte(level);
			sink.writeDouble(proxDistance);
			sink.writeDouble(orgDistance);
			sink.writeDouble(destDist);
			
			int size = playedAlerts.size();
			// The block always has 20 slots. A list of 3 names fills slots 0 to 2 and writes ""
			// into 3 to 19, and names past the twentieth are dropped, so the length never varies.
			// A non-String element throws ClassCastException, which the catch sends to the debug
			// log.
			for (int i = 0; i < 20; i++)
			{
				String curAlertName = size > i ? (String)playedAlerts.elementAt(i) : "";
				sink.putEntry(curAlertName, NavLogger.valueLength);
			}
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logGuidancePlayed > " + e.getMessage());
		}
	}
	
	/**
	 * Record 18: two bytes plus a waypoint name at idLength + 2 width, 1 + 1 + 10 = 12.
	 */
	static public synchronized void logOffRoute(byte offRouteMode, byte offRouteInfo, String wptName)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 12;

			beginRecord((short)18, loggedSize);
			
			sink.writeByte(offRouteMode);
			sink.writeByte(offRouteInfo);
			sink.putEntry(wptName, NavLogger.idLength + 2);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logOffRoute : ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Record 206: one double plus the 20-name block, 8 + 640 = 648.
	 */
	static public synchronized void logGuidanceRetrievedAt(double distToTurn, Vector audioList)
	{
		try
		{
			// A null or empty list returns before beginRecord, so no header or payload reaches the
			// sink.
			if (audioList == null || audioList.isEmpty())
				return;

			int loggedSize = 648;
			
			beginRecord((short)206, loggedSize);
			
			sink.writeDouble(distToTurn);
			
			int size = audioList.size();

			for (int i = 0; i < 20; i++)
			{
				String curAlertName = size > i ? (String)audioList.elementAt(i) : "";
				sink.putEntry(curAlertName, NavLogger.valueLength);
			}
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logGuidanceRetrieved > " + e.getMessage());
		}
	}
	
	/**
	 * Record 110: two bytes plus the 20-name block, 2 + 640 = 642.
	 */
	static public synchronized void logGuidanceRetrieved(byte audioAlertType, byte manauverLevel, Vector audioList)
	{
		try
		{
			int loggedSize = 642;
				
			beginRecord((short)110, loggedSize);
			
			sink.writeByte(audioAlertType);
			sink.writeByte(manauverLevel);
			
			int size = audioList.size();
			for (int i = 0; i < 20; i++)
			{
				String curAlertName = size > i ? (String)audioList.elementAt(i) : "";
				sink.putEntry(curAlertName, NavLogger.valueLength);
			}
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logGuidanceRetrieved > " + e.getMessage());
		}
	}
	
	/**
	 * Record 205 has the same layout and 666 length as the six-argument logGuidancePlayed, but a
	 * different type and argument order.
	 */
	static public synchronized void logGuidanceRetrievedWithPosition(byte audioAlertType, 
			byte manauverLevel, 
			Vector audioList,
			double proximityDistance,
			double originDistance, 
			double destinationDistance)
	{
		try
		{
			int loggedSize = 666;
			
			beginRecord((short)205, loggedSize);
			
			sink.writeByte(audioAlertType);
			sink.writeByte(manauverLevel);
			sink.writeDouble(proximityDistance);
			sink.writeDouble(originDistance);
			sink.writeDouble(destinationDistance);
			
			int size = audioList.size();
			for (int i = 0; i < 20; i++)
			{
				String curAlertName = size > i ? (String)audioList.elementAt(i) : "";
				sink.putEntry(curAlertName, NavLogger.valueLength);
			}
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logGuidanceRetrieved > " + e.getMessage());
		}
	}
	
	/**
	 * Record 161: six doubles, 6 * 8 = 48.
	 */
	static public synchronized void logProjectedPositions(						double proximityProjection,
			double originProjection,
			double destinationProjection,
			double nextSegProjection,
			double droProjection,
			double droVelocityProjection)
	{
		try
		{
			int loggedSize = 48;
			beginRecord((short)161, loggedSize);
			
			sink.writeDouble(proximityProjection);
			sink.writeDouble(originProjection);
			sink.writeDouble(destinationProjection);
			sink.writeDouble(nextSegProjection);
			sink.writeDouble(droProjection);
			sink.writeDouble(droVelocityProjection);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logProjectedPositions > " + e.getMessage());
		}
	}
	/**
	 * Record 213: sixteen doubles and two flag bytes, 128 + 2 = 130, passed to beginRecord as a
	 * literal.
	 */
	static public synchronized void logTrafficState(double originToDest, 
														double originToProx, 
														double origin5min, 
														double origin10min, 
														double origin30min, 
														double origin60min, 
														double origin2h, 
														double origin4h, 
														boolean inRegion, 
														boolean hasIncident, 
														double proximityToCong5min, 
														double proximityToCong10min, 
														double proximityToCong30min, 
														double proximityToCong60min, 
														double proximityToIncident5min, 
														double proximityToIncident10min, 
														double proximityToIncident30min, 
														double proximityToIncident60min)
	{
		try
		{
			beginRecord((short)213, 130);
			
			sink.writeDouble(originToDest);
			sink.writeDouble(originToProx);
			sink.writeDouble(origin5min);
			sink.writeDouble(origin10min);
			sink.writeDouble(origin30min);
			sink.writeDouble(origin60min);
			sink.writeDouble(origin2h);
			sink.writeDouble(origin4h);
			// Each boolean is stored as a single byte, 1 for true and 0 for false. These are the
			// two bytes counted in 130.
			sink.writeByte((byte)(inRegion ? 1 : 0));
			sink.writeByte((byte)(hasIncident ? 1 : 0));
			sink.writeDouble(proximityToCong5min);
			sink.writeDouble(proximityToCong10min);
			sink.writeDouble(proximityToCong30min);
			sink.writeDouble(proximityToCong60min);
			sink.writeDouble(proximityToIncident5min);
			sink.writeDouble(proximityToIncident10min);
			sink.writeDouble(proximityToIncident30min);
			sink.writeDouble(proximityToIncident60min);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logTrafficState > " + e.getMessage());
		}
	}
	
	/**
	 * Record 223: an int and two doubles, 4 + 16 = 20.
	 */
	static public synchronized void logRoutePolyline (int segmentCnt, double startLat, double startLon)
	{
		try
		{
			int loggedSize = 20;
			beginRecord((short)223, loggedSize);
			
			sink.writeInt(segmentCnt);
			sink.writeDouble(startLat);
			sink.writeDouble(startLon);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logRoutePolyline > " + e.getMessage());
		}

	}
	
	/**
	 * Record 137: 4 + 8 + 8 + 16 = 36, with the territory name at nameSize width.
	 */
	static public synchronized void logTrafficRegion(int trafficSize,
													  			  double startLat,
													  			  double startLon,
													  			  String territoryName)
	{
		try
		{
			int loggedSize = 36;
			beginRecord((short)137, loggedSize);
			
			sink.writeInt(trafficSize);
			sink.writeDouble(startLat);
			sink.writeDouble(startLon);
			
			sink.putEntry(territoryName, nameSize);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logTrafficRegion > " + e.getMessage());
		}

	}
																  	
	/**
	 * Record 136: int, double, int, int, double, 4 + 8 + 4 + 4 + 8 = 28.
	 */
	static public synchronized void logTrafficStateDetail(int segmentNumber, 
														double jamLevel, 
														int incidentCount, 
														int congestionCount, 
														double closedRoadLength)
	{
		try
		{
			int loggedSize = 28;
			beginRecord((short)136, loggedSize);
			
			sink.writeInt(segmentNumber);
			sink.writeDouble(jamLevel);
			sink.writeInt(incidentCount);
			sink.writeInt(congestionCount);
			sink.writeDouble(closedRoadLength);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logTrafficState > " + e.getMessage());
		}
	}

	/**
	 * Record 78: three ints and two bytes, written out as (4 * 3) + (1 * 2) = 14.
	 */
	static public synchronized void logAnalytics(int type, int option1, int option2, byte option3, byte option4)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = (4 * 3) + (1 * 2);

			beginRecord((short)78, loggedSize);
			
			sink.writeInt(type);
			sink.writeInt(option1);
			sink.writeInt(option2);
			sink.writeByte(option3);
			sink.writeByte(option4);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logAnalytics : ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Record 86: five ints, 4 * 5 = 20.
	 */
	static public synchronized void logRasterCacheState(int elements, 
																 int type, 
																 int size, 
																 int order, 
																 int direction)
	{
		try
		{
			int loggedSize = (4 * 5);

			beginRecord((short)86, loggedSize);

			sink.writeInt(elements);
			sink.writeInt(type);
			sink.writeInt(size);
			sink.writeInt(order);
			sink.writeInt(direction);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logRasterCacheState > " + e.getMessage());
		}
	}
																  	
	/**
	 * Record 10: three ints (12) plus the 132 bytes of writeTwoStrings, 144 in all.
	 */
	static public synchronized void logNavError(int error, int majorCode, int minorCode, String msg1, String msg2, int lineno)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 144;

			beginRecord((short)10, loggedSize);
			
			sink.writeInt(error);
			sink.writeInt(majorCode);
			sink.writeInt(minorCode);
			writeTwoStrings(sink, msg1, msg2, lineno);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logNavError : ").append(e.getMessage()).toString());
		}
	}
						  	
	/**
	 * Record 11: two ints (8) plus 132, giving 140.
	 */
	static public synchronized void logNetError(int connectionId, int errorCode, String msg1, String msg2, int lineno)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 140;

			beginRecord((short)11, loggedSize);
			
			sink.writeInt(connectionId);
			sink.writeInt(errorCode);
			writeTwoStrings(sink, msg1, msg2, lineno);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logNetError : ").append(e.getMessage()).toString());
		}
	}
																  	
	/**
	 * Record 12: one int (4) plus 132, giving 136.
	 */
	static public synchronized void logFatalError(int id, String msg1, String msg2, int lineno)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 136;

			beginRecord((short)12, loggedSize);
			
			sink.writeInt(id);
			writeTwoStrings(sink, msg1, msg2, lineno);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logFatalError : ").append(e.getMessage()).toString());
		}
	}
	
	
	/**
	 * Record 91: a 64-byte URL field plus three ints, 64 + 12 = 76.
	 */
	static public synchronized void logNetRequest(String urlRoot, int time, int type, int size)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 0x40 + (4 * 3);
			
			beginRecord((short)91, loggedSize);
			sink.putEntry(urlRoot, NavLogger.pathCapacity);
			
			sink.writeInt(time);
			sink.writeInt(type);
			sink.writeInt(size);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logNetError : ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Record 69: a 64-byte category, one int and the 132-byte pair, 64 + 4 + 132 = 200.
	 */
	static public synchronized void logNetEvent(String category, int type, String msg1, String msg2, int lineno)
	{
		if (!enabled)
			return;

		try 
		{
			int loggedSize = 200;

			beginRecord((short)69, loggedSize);
			sink.putEntry(category, NavLogger.textLength);
			
			sink.writeInt(type);
			
			writeTwoStrings(sink, msg1, msg2, lineno);
			
			flush();
		}
		catch(Exception e) 
		{
			logDebugMessage(new StringBuffer("logNetEvent : ").append(e.getMessage()).toString());
		}
	}
																  	
	/**
	 * Record 138: 16 + 10 + 1 + 8 + 8 = 43.
	 */
	static public synchronized void logTrafficFlow2(String region,
															String primaryName,
															char trafficEventClass,
															double distance,
															double segmentLength)
	{
		try
		{
			int loggedSize = 43;

			beginRecord((short)138, loggedSize);
			
			sink.putEntry(region, NavLogger.nameSize);
			sink.putEntry(primaryName, NavLogger.codeLength);
			// The char is narrowed to one byte, so only its low 8 bits survive. 'A' (65) stays 65,
			// while a char above 255 loses its high bits.
			sink.writeByte((byte)trafficEventClass);
			sink.writeDouble(distance);
			sink.writeDouble(segmentLength);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logTrafficFlow2 > " + e.getMessage());
		}
	}
	
	/**
	 * Record 222: two 64-byte text fields, a 4-byte port and a keyLength (32) code, 0x40 + 0x40 +
	 * 4 + 32 = 164.
	 */
	static public synchronized void logNetworkConfigInfo(	String hostName,
			String path,
			int port,
			String countryCode)
	{
		try
		{
			int loggedSize = 0x40 + 0x40 + (4 * 1) + keyLength;

			beginRecord((short)222, loggedSize);
			
			sink.putEntry(hostName, pathLength);
			sink.putEntry(path, pathLength);
			sink.writeInt(port);
			sink.putEntry(countryCode, keyLength);
			
			flush();
		}
		catch(Exception e)
		{
			logDebugMessage("logNetworkConfigInfo > " + e.getMessage());
		}
	}
	
	/**
	 * Only acts while logging is off; a call made while enabled returns without touching the sink,
	 * even with different arguments. Both checks run before any state changes, so a missing
	 * NavContext, or a missing file store when memOnly is false, throws IllegalStateException and
	 * leaves logging disabled.
	 */
	static public synchronized void startLogging(String path, String filename, long maxFileSize, String prefix, boolean memOnly, long memLimit) throws IOException, IllegalStateException
	{
		if (!enabled)   // skip this stuff if already enabled
		{
			NavContext context = NavContext.getInstance();
			if (context == null)
				throw new IllegalStateException("NBContext not yet initialized");
			
			if (!memOnly && context.getSession().getFileStore() == null)
				throw new IllegalStateException("PAL Store required to store non memory logging");

			// Must come before the session record below, because beginRecord writes no header
			// while enabled is false.
			enabled = true;
			
			sink = new FileLogSink(path, filename, maxFileSize, prefix, memOnly, memLimit);
			
			// Opens each new log with a client session id record (142) holding
			// NavContext.GPS_EPOCH_SECONDS narrowed to int.
			logClientSessionId((int)NavContext.GPS_EPOCH_SECONDS);
		}
	}

									  
	// Used in logNetError & logNetEvent and others
	private static synchronized void writeTwoStrings(LogSink sink, String msg1, String msg2, int lineno)
	{
        // Writes 64 + 64 + 4 = 132 bytes, which every caller adds to its own declared length. The
        // last int slot holds whatever int the caller passes: lineno, or key in logNetEventPair.
        sink.putEntry(msg1, 0x40);
        sink.putEntry(msg2, 0x40);
        sink.writeInt(lineno);
	}
			
	/**
	 * The length counts only the payload after this 8-byte header, and it is narrowed to short;
	 * the largest length here is 666. While enabled is false it returns before beginWrite, so no
	 * header is written.
	 */
	public static synchronized void beginRecord(short type, int length) {
		if (!enabled)
			return;

		sink.beginWrite();
		sink.writeInt((int)currentGpsTime());		// the time of the log
		sink.writeShort(type);						// record type
		sink.writeShort((short)length);				// record length
	}

	/**
	 * Compact 31-byte fix layout shared by records 3 and 35: 4 ints (16), 3 shorts (6), 2 zero
	 * bytes, a short (2), 3 bytes and a zero short (2).
	 */
	private static synchronized void logGpsFixInternal(short type, LocationFix fix) 
	{
		if (!enabled)
			return;

    	try 
		{
			beginRecord(type, 31);

			sink.writeInt((int)fix.getTime());
			sink.writeInt((int)fix.getFixAge());
			// Divides by a fixed step and lets (int) truncate toward zero, so position changes
			// smaller than one step vanish.
			sink.writeInt((int)(fix.getLatitude() / 5.36441803e-06));
			sink.writeInt((int)(fix.getLongitude() / 5.36441803e-06));
			sink.writeShort((short)fix.getQuality());
			// Heading and speed are stored in steps: a heading of 90 gives 90 / 0.3515625 = 256,
			// and a speed of 10 gives 10 / 0.25 = 40.
			sink.writeShort((short)(int)(fix.getHeading() / 0.3515625));
			sink.writeShort((short)(int)(fix.getSpeed() / 0.25));
			// Constant zero bytes. They still count toward the 31-byte length.
			sink.writeByte((byte)0);
			sink.writeByte((byte)0);
			sink.writeShort((short)fix.getValid());
			// Altitude, and distance below, are stored as a one-byte index from
			// ByteConverter.findLevelIndex rather than as raw values.
			sink.writeByte((byte)ByteConverter.findLevelIndex(fix.getAltitude()));
			// A negative vertical accuracy becomes 255; otherwise 11.25 / 5.625 = 2. The (byte)
			// cast keeps the low 8 bits, so 255 is stored as 0xFF and values of 256 steps or more
			// wrap.
			sink.writeByte((byte)(int)((fix.getVerticalAccuracy() < 0.0) ? 255.0 : fix.getVerticalAccuracy() / 5.625));
			sink.writeByte((byte)ByteConverter.findLevelIndex(fix.getDistance()));
			sink.writeShort((short)0);

			flush();
           }
		catch(Exception e) 
			{	logDebugMessage("logGpsFixInternal : " + e.getMessage());	}
    				
		}

		/**
		 * Record type 3, with the compact layout.
		 */
		static public synchronized void logGpsFix(LocationFix fix) 
		{	logGpsFixInternal((short)3, fix);	}

		/**
		 * Record type 35, with the same compact layout as logGpsFix.
		 */
		static public synchronized void logGpsFixAlt(LocationFix fix) 
		{	logGpsFixInternal((short)35, fix);	}

		/**
		 * Record 9. The payload is the raw id bytes, and the length is id.length narrowed to
		 * short, so it holds only ids up to 32767 bytes. A null id throws inside try and goes to
		 * the debug log.
		 */
		static public synchronized void logRouteID(byte[] id) 
		{
			if (!enabled)
				return;
	
        	try 
			{
				beginRecord((short)9, id.length);
	
				sink.write(id);
	
				flush();
        	    }
       		 	catch (Exception e) 
				{	logDebugMessage("logRouteID : " + e.getMessage());	}
    		}
	
    static public synchronized void logGpsFixRequest(boolean highAccuracy) 
	{
		if (!enabled)
			return;

		// Gives 1 for normal and 3 for high accuracy, written as the first of two bytes, followed
		// by a zero.
		int type = highAccuracy ? 2 : 0;
		type++;

		try 
		{
			beginRecord((short)31, 2);

			sink.writeByte((byte)type);
			sink.writeByte((byte)0);

			flush();
        	}
        	catch (Exception e) 
		{	logDebugMessage("logGpsFixRequest : " + e.getMessage());	}
	}
        	
    /**
     * Read under the class lock, so it never runs between a record's beginRecord and flush.
     */
    static public synchronized InputStream getInputStream(){return sink.getInputStream();}
    
	public static int getSize(){return sink.getSize();}

	/**
	 * Record 38: fix age, valid, time, then nine unscaled doubles, 4 + 2 + 4 + 72 = 82. Unlike the
	 * compact layout, nothing is scaled or narrowed.
	 */
	static public synchronized void logGpsFixFull(LocationFix fix)
	{
		try 
		{
			beginRecord((short)38, 82);

			sink.writeInt((int)fix.getFixAge());
			sink.writeShort((short)fix.getValid());
			sink.writeInt((int)fix.getTime());	
			sink.writeDouble(fix.getLatitude());
			sink.writeDouble(fix.getLongitude());
			sink.writeDouble(fix.getHeading());
			sink.writeDouble(fix.getSpeed());
			sink.writeDouble(fix.getQuality());
			sink.writeDouble(fix.getAltitude());
			sink.writeDouble(fix.getVerticalAccuracy());
			sink.writeDouble(fix.getHorizontalAccuracy());
			sink.writeDouble(fix.getDistance());
			flush();
        }
        catch (Exception e) 
		{	logDebugMessage("logGpsFixInternal > " + e.getMessage());	}
	}
		    											
    /**
     * Record 20: a 32-byte text field, with null replaced by "" before writing.
     */
    static public synchronized void logQCPPronoun(String pronounDefinition) 
	{
		if (!enabled)
			return;

		try 
		{
			pronounDefinition = (pronounDefinition == null) ? "" : pronounDefinition;

			beginRecord((short)20, 32);

			sink.putEntry(pronounDefinition, 32);

			flush();
        	    }
       	 	catch (Exception e) 
			{	logDebugMessage("logQCPPronoun : " + e.getMessage());	}
	    }
												
    /**
     * Record 19: the same 32-byte layout as logQCPPronoun.
     */
    static public synchronized void logQCPBase(String baseDefinition) 
	{
		if (!enabled)
			return;

		try 
		{
			baseDefinition = (baseDefinition == null) ? "" : baseDefinition;

			beginRecord((short)19, 32);

			sink.putEntry(baseDefinition, 32);

			flush();
        	    }
       	 	catch (Exception e) 
			{	logDebugMessage("logQCPBase : " + e.getMessage());	}
	    }

    /**
     * Record 111: two bytes plus the 20-name block, 2 + 640 = 642. Unlike the six-argument
     * overload, it has no distances.
     */
    static public synchronized void logGuidancePlayed(byte audioAlertType, byte manauverLevel, Vector audioList) 
	{
		try 
		{
			beginRecord((short)111, 642);

			sink.writeByte(audioAlertType);
			sink.writeByte(manauverLevel);

			int size = audioList.size();

			for (int i = 0; i < 20; i++) 
			{
				String curAlertName = (size > i) ? (String)audioList.elementAt(i) : "";
	            sink.putEntry(curAlertName, NavLogger.valueLength);
        	}

			flush();
       		 }
       	 	catch (Exception e) 
			{	logDebugMessage("logGuidancePlayed > " + e.getMessage());	}
	   	}
												
					
	/**
	 * Record 14: a 32-byte text field, with null turned into "". logMessage also lands here.
	 */
	static public synchronized void logAppState(String state) 
	{
		if (!enabled)
			return;

		try 
		{
			state = (state == null) ? "" : state;			
			
			beginRecord((short)14, 32);

			sink.putEntry(state, 32);	
			flush();
       		}
       	 	catch (Exception e) 
			{	logDebugMessage("logAppState : " + e.getMessage());	}
	}
												
							
    /**
     * Record 44: a 32-byte text field, with null replaced by "".
     */
    static public synchronized void logQCPCacheLookup(String cacheDefinition) 
	{
		if (!enabled)
			return;

		try 
		{
			cacheDefinition = (cacheDefinition == null) ? "" : cacheDefinition;

			beginRecord((short)44, 32);

			sink.putEntry(cacheDefinition, 32);	
			flush();
       		    }
       	 	catch (Exception e) 
			{	logDebugMessage("logQCPCacheLookup : " + e.getMessage());	}
	    }


    /**
     * Record 43: the message at 64 bytes. Unlike the 32-byte text records, null is passed to
     * putEntry unchanged.
     */
    public static synchronized void logGpsError(String msg) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)43, 64);

			sink.putEntry(msg, 64);
			flush();
        	    }    
        	    catch (Exception e) 
			{	logDebugMessage("logGpsError : " + e.getMessage());	}
        }
    										
    /**
     * Record 108: the entry at 32 bytes, with no enabled test and no null replacement.
     */
    static public synchronized void logPronunDownload(String entry) 
	{
		try 
		{
			beginRecord((short)108, 32);

			sink.putEntry(entry, 32);	
			flush();
       		    }
       	 	catch (Exception e) 
		{	logDebugMessage("logPronunDownload > " + e.getMessage());	}
	   	}
    										
	/**
	 * Record 39: a 64-byte category plus the 132-byte pair, 196 in all.
	 */
	static public synchronized void logNetEventPair(String category, String description1, String description2, int key) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)39, 196);

			sink.putEntry(category, 64);
			writeTwoStrings(sink, description1, description2, key);
			flush();
		}
       	 	catch (Exception e) 
			{	logDebugMessage("logNetEvent : " + e.getMessage());  }
	}

	/**
	 * Record 70: 64 + 4 + 132 = 200. The int description goes before the two strings.
	 */
	static public synchronized void logNetEventDetail(String category, int description1, String description2, String description3, int key) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)70, 200);

			sink.putEntry(category, 64);
			sink.writeInt(description1);
			writeTwoStrings(sink, description2, description3, key);
			flush();
		}
       	 	catch (Exception e) 
			{	logDebugMessage("logNetEvent : " + e.getMessage());  }
	}

	/**
	 * Record 87: a 64-byte category and three ints, 64 + 12 = 76.
	 */
	static public synchronized void logNetEvent(String category, int requestId, int eventType, int errorCode) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)87, 76);

			sink.putEntry(category, 64);
			sink.writeInt(requestId);
			sink.writeInt(eventType);
			sink.writeInt(errorCode);
			flush();
		}
       	 	catch (Exception e) 
			{	logDebugMessage("logNetEvent : " + e.getMessage());  }
	}

	/**
	 * Record 89: the same 76-byte layout as records 87 and 88, told apart only by type.
	 */
	static public synchronized void logNetEventTotals(String category, int description1, int description2, int description3) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)89, 76);

			sink.putEntry(category, 64);
			sink.writeInt(description1);
			sink.writeInt(description2);
			sink.writeInt(description3);
			flush();
		}
       	 	catch (Exception e) 
			{	logDebugMessage("logNetEvent : " + e.getMessage());  }
	}

	/**
	 * Record 88: the same 76-byte layout as logNetEventTotals.
	 */
	static public synchronized void logNetEventCounts(String category, int description1, int description2, int description3) 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)88, 76);

			sink.putEntry(category, 64);
			sink.writeInt(description1);
			sink.writeInt(description2);
			sink.writeInt(description3);
			flush();
		}
       	 	catch (Exception e) 
			{	logDebugMessage("logNetEvent : " + e.getMessage());  }
	}

		/**
		 * Record 56: three ints, 12 bytes.
		 */
		static public synchronized void logTrafficUpdate(int incidentCount, int congestionCount, int closedRoadCount) 
		{

			try 
			{
				beginRecord((short)56, 12);

				sink.writeInt(incidentCount);
				sink.writeInt(congestionCount);		
				sink.writeInt(closedRoadCount);
				flush();
        	    
			}
			catch (Exception e) 
				{	logDebugMessage("logTrafficUpdate > " + e.getMessage());	}
        }

							
	/**
	 * Record 142: one int. startLogging and clear both call it so that each log begins with this
	 * record.
	 */
	static public synchronized void logClientSessionId(int sessionId) 
	{
		try 
		{
			beginRecord((short)142, 4);

			sink.writeInt(sessionId);	
			flush();
        	    }
        	    catch (Exception e) 
			{	logDebugMessage("logClientSessionId > " + e.getMessage());	}
	    }

							
	/**
	 * Record 50: one 200-byte text field.
	 */
	static public synchronized void logSMS(String msgLogEntry) 
	{
		try 
		{
			beginRecord((short)50, 200);

			sink.putEntry(msgLogEntry, 200);	
			flush();
        	    }
       	 	catch (Exception e) 
			{	logDebugMessage("logSMS > " + e.getMessage());	}
	    }

							
    /**
     * Record 53: the same single 200-byte text layout as logSMS.
     */
    static public synchronized void logTrafficSession(String msgLogEntry) 
	{
		try 
		{
			beginRecord((short)53, 200);

			sink.putEntry(msgLogEntry, 200);	
			flush();
       		    }
       	 	catch (Exception e) 
			{	logDebugMessage("logTrafficSession > " + e.getMessage());	}
	   	}

	/**
	 * Called from the catch blocks. It takes no lock of its own but always runs inside a locked
	 * method.
	 */
	static protected void logDebugMessage(String data) 
	{
		debug.logDebug(data);
	}
	
	/**
	 * Empties the sink, then writes a fresh session record, so a cleared log starts the same way a
	 * new one does. It does nothing while logging is off.
	 */
	public static synchronized void clear() 
	{
		if (!enabled)
			return;

		try 
		{
			sink.clear();
			logClientSessionId((int)NavContext.GPS_EPOCH_SECONDS);
		}
		catch (Exception e) 
			{	logDebugMessage("clear " + e.getMessage());	}
	}
		
	/**
	 * Calls sink.close once and then clears enabled; enabled is cleared even if close throws. A
	 * later startLogging installs a new FileLogSink.
	 */
	public static synchronized void close() 
	{
		if (!enabled)
			return;

		try 
		{
			sink.close();
		}
	    catch (Exception e) 
			{	logDebugMessage("close " + e.getMessage());	}
			
		enabled = false;
	}

						
	/**
	 * Stored as record 14, with null replaced by "" and the text at 32-byte width.
	 */
	static public synchronized void logMessage(String msgLogEntry) 
	{	logAppState(msgLogEntry);	}
				
							
	/**
	 * Header-only record 41 with a payload length of 0.
	 */
	static public synchronized void logStartGpsTracking()
	{
		if (!enabled)
			return;

		try 
		{	
			beginRecord((short)41, 0);
			flush();
		}
		catch(Exception e) 
			{	logDebugMessage("logStartGpsTracking : " + e.getMessage());	}
	}
							
							
	/**
	 * Header-only record 42 with a payload length of 0.
	 */
	static public synchronized void logEndGpsTracking() 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)42, 0);
			flush();
		}
		catch(Exception e) 
			{	logDebugMessage("logEndGPSTracking : " + e.getMessage());	}
	}

							
	/**
	 * Header-only record 32 with a payload length of 0.
	 */
	static public synchronized void logAppExit() 
	{
		if (!enabled)
			return;

		try 
		{
			beginRecord((short)32, 0);
			flush();
		}
		catch (Exception e) 
			{	logDebugMessage("logAppExit : " + e.getMessage());	}
	}

	// seconds since the GPS epoch (1980-01-06)
	public static final long currentGpsTime() {
        // 315964800 is the number of seconds between the Unix epoch and that date, so subtracting
        // it turns Unix seconds into GPS seconds. beginRecord narrows the long result to int.
        return (System.currentTimeMillis() / 1000) - 315964800L;
    }

    public static void logTrace(byte call, String detail1, String detail2) {
        // Locks the same class monitor as the static synchronized methods, so it excludes them
        // just as they exclude each other.
        synchronized (NavLogger.class) {
            try {
                // Record 120: one byte plus text fields of 50 and 80 bytes, 1 + 50 + 80 = 131.
                beginRecord((short) 120, 131);
                sink.writeByte(call);
                sink.putEntry(detail1, 50);
                sink.putEntry(detail2, 80);
                flush();
            } catch (Exception e) {
                logDebugMessage("logNbiApiCall : " + e.getMessage());
            }
        }
    }

    /**
     * Ends the write that beginRecord opened. Each record method calls it last.
     */
    protected static void flush() {
        sink.endWrite();
    }

}
