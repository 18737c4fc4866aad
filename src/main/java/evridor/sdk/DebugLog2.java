/*
 * Static logging front end. A message or Throwable passes only when LogFlags.DEBUG is on and its
 * category and level bits both intersect the current masks; an optional Listener may then veto it
 * before ErrorLogger writes it. Both masks start at zero, so nothing is logged until enableAll,
 * the set methods or the enable methods turn bits on. The logging methods all funnel into
 * logMessage or logExceptionLevel.
 */
package evridor.sdk;

/**
 * All settings are static and shared by every caller. The constructor is protected only for
 * DebugLoggerFactory, which extends this class to share the statics.
 */
public class DebugLog2 implements LogControl, StatusFlags
{

    private static Listener filter;
    private static ErrorLogger writer = new ErrorLogger();
    private static CacheStats stateDumper = CacheStats.createDefault();
    /**
     * A message passes when any of its category bits is set here. Long.MIN_VALUE, used by the
     * calls without a category, is the top bit only.
     */
    private static long categoryMask;
    /**
     * Tested against the byte level; calls without a level use 8 for messages and 2 for
     * exceptions.
     */
    private static int levelMask;

    protected DebugLog2()
    {
    }

    public static void logInfo(String log)
    {
        logMessage(log, Long.MIN_VALUE, (byte)8);
    }

    public static void logObject(Object obj, long category, byte level)
    {
        logMessage(obj != null ? obj.toString() : "null", category, level);
    }

    public static void logMessageCategory(String msg, long category)
    {
        logMessage(msg, category, (byte)8);
    }

    public static void logMessage(String log, long category, byte level)
    {
        // Example: with categoryMask 0b0110, category 0b0100 passes, but category 0b1000 ANDs to 0
        // and the call returns before a LogEvent is built.
        if(!LogFlags.DEBUG || (categoryMask & category) == 0L || (levelMask & level) == 0)
        {
            return;
        }
        LogEvent rec = new LogEvent(log, category, level);
        boolean allow = true;
        // A Listener that returns false drops the record; with no filter set, every record that
        // passed the masks is written.
        if(filter != null && !filter.onMessage(rec))
        {
            allow = false;
        }
        if(allow)
        {
            writer.logError(rec);
        }
    }

    public static void logException(Throwable ex)
    {
        logExceptionLevel(ex, Long.MIN_VALUE, (byte)2);
    }



    public static void logExceptionCategory(Throwable ex, long category)
    {
        logExceptionLevel(ex, category, (byte)2);
    }

    public static void logExceptionLevel(Throwable ex, long category, byte level)
    {
        if(!LogFlags.DEBUG || (categoryMask & category) == 0L || (levelMask & level) == 0)
        {
            return;
        }
        LogEvent rec = new LogEvent(ex, category, level);
        boolean allow = true;
        if(filter != null && !filter.onMessage(rec))
        {
            allow = false;
        }
        if(allow)
        {
            writer.logError(rec);
        }
    }

    public static void setFilter(Listener listener)
    {
        filter = listener;
    }

    public static void setAutoFlush(boolean canStore)
    {
        writer.setLoggingEnabled(canStore);
    }

    public static void setLevelMask(int mask)
    {
        levelMask = mask;
    }

    public static void enableLevels(int mask)
    {
        // OR adds bits without clearing others, so levels 0b0010 with mask 0b1000 become 0b1010;
        // disableLevels clears only the given bits.
        levelMask = levelMask | mask;
    }

    public static void disableLevels(int mask)
    {
        levelMask = levelMask & (~mask);
    }

    public static void clear()
    {
        writer.clear();
    }

    public static void enableAll()
    {
        // -1 sets every bit in both masks, so any category and level passes the mask checks.
        setCategoryMask(-1L);
        setLevelMask(-1);
    }

    public static void disableAll()
    {
        setCategoryMask(0L);
        setLevelMask(0);
    }

    public static void dumpState()
    {
        if(filter != null)
        {
            // The state dump goes to the filter, not to the writer, and nothing happens when no
            // filter is set.
            filter.onResult(stateDumper);
        }
    }

    public static void setCategoryMask(long mask)
    {
        categoryMask = mask;
    }

    public static void enableCategories(long mask)
    {
        categoryMask = categoryMask | mask;
    }

    public static void disableCategories(long mask)
    {
        categoryMask = categoryMask & (~mask);
    }

    public static boolean isCategoryEnabled(long category)
    {
        return (category & categoryMask) != 0L;
    }

    public static DebugLogger createCategory(long category)
    {
        return new LogWrapper(category);
    }

    public static DebugLogger getLogger(long category)
    {
        return createCategory(category);
    }

    public static void log(String msg, long category)
    {
        logMessageCategory(msg, category);
    }

    public static void log(String msg, long category, byte level)
    {
        logMessage(msg, category, level);
    }

    public static void log(Throwable ex, long category, byte level)
    {
        logExceptionLevel(ex, category, level);
    }
}
