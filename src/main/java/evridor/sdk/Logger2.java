/*
 * Gates debug logging behind one static switch and forwards objects or exceptions to
 * DebugLoggerFactory. Each method name fixes a 64-bit mask and a one-byte level. Every method
 * tests debugEnabled first, so nothing reaches the factory while it is false. Object variants pass
 * their argument on even when null, while the Exception variants also drop a null exception. Masks
 * are single bits built with 1L << n, and the levels used are 1, 2, 4 and 8. logLongMaskObject is
 * the one entry whose mask comes from the caller.
 */
package evridor.sdk;

public class Logger2 {
	/**
	 * Public and shared by every method here, so any code can switch logging on or off at run
	 * time. It starts false, which makes every call a no-op until it is set. The caller still
	 * evaluates the argument expression before this check runs.
	 */
	public static boolean debugEnabled = false;

	/**
	 * The shift is done on a long, giving the positive mask 2147483648 (0x80000000L). An int 1 <<
	 * 31 would be negative and, once widened to long, would set bits 31 through 63. Bit 31 has
	 * only this level-8 object method.
	 */
	public static void logObjectBit31Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 31, (byte) 8);
	}
	/**
	 * Bit 37 group: one object method and one exception method for each of levels 2, 4, 8 and 1.
	 * All of them use the mask 1L << 37, which is 137438953472.
	 */
	public static void logObjectBit37Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 37, (byte) 2);
	}
	/**
	 * The null test keeps a null exception away from logExceptionLevel. The object variants have
	 * no such test and forward null as is.
	 */
	public static void logExceptionBit37Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 37, (byte) 2);
	}
	public static void logObjectBit37Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 37, (byte) 4);
	}
	public static void logExceptionBit37Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 37, (byte) 4);
	}
	public static void logObjectBit37Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 37, (byte) 8);
	}
	public static void logExceptionBit37Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 37, (byte) 8);
	}
	/**
	 * Within each full group the level-1 pair comes after level 8. The methods share no state
	 * besides debugEnabled, so the order in which they are called has no effect.
	 */
	public static void logExceptionBit37Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 37, (byte) 1);
	}
	public static void logObjectBit37Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 37, (byte) 1);
	}
	/**
	 * Same pattern as the bit-37 group, with the mask 1L << 38 (274877906944).
	 */
	public static void logObjectBit38Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 38, (byte) 2);
	}
	public static void logExceptionBit38Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 38, (byte) 2);
	}
	public static void logObjectBit38Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 38, (byte) 4);
	}
	public static void logExceptionBit38Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 38, (byte) 4);
	}
	public static void logObjectBit38Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 38, (byte) 8);
	}
	public static void logExceptionBit38Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 38, (byte) 8);
	}
	public static void logExceptionBit38Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 38, (byte) 1);
	}
	public static void logObjectBit38Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 38, (byte) 1);
	}
	/**
	 * Same pattern again, with the mask 1L << 39 (549755813888).
	 */
	public static void logObjectBit39Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 39, (byte) 2);
	}
	public static void logExceptionBit39Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 39, (byte) 2);
	}
	public static void logObjectBit39Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 39, (byte) 4);
	}
	public static void logExceptionBit39Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 39, (byte) 4);
	}
	public static void logObjectBit39Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 39, (byte) 8);
	}
	public static void logExceptionBit39Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 39, (byte) 8);
	}
	public static void logExceptionBit39Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 39, (byte) 1);
	}
	public static void logObjectBit39Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 39, (byte) 1);
	}
	/**
	 * Same pattern, with the mask 1L << 40 (1099511627776).
	 */
	public static void logObjectBit40Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 40, (byte) 2);
	}
	public static void logExceptionBit40Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 40, (byte) 2);
	}
	public static void logObjectBit40Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 40, (byte) 4);
	}
	public static void logExceptionBit40Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 40, (byte) 4);
	}
	public static void logObjectBit40Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 40, (byte) 8);
	}
	public static void logExceptionBit40Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 40, (byte) 8);
	}
	public static void logExceptionBit40Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 40, (byte) 1);
	}
	public static void logObjectBit40Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 40, (byte) 1);
	}
	// The exception variants for bits 42 and 43 also print the stack trace.
	public static void logObjectBit42Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 42, (byte) 2);
	}
	/**
	 * The factory is called first. After it returns, Throwable.printStackTrace writes the trace to
	 * standard error, separately from wherever the factory sends its output.
	 */
	public static void logExceptionBit42Level2(Exception e) { 
		if (debugEnabled && e != null) {
			DebugLoggerFactory.logExceptionLevel(e, 1L << 42, (byte) 2);
			e.printStackTrace();
		}
	}
	public static void logObjectBit42Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 42, (byte) 4);
	}
	public static void logExceptionBit42Level4(Exception e) { 
		if (debugEnabled && e != null) {
			DebugLoggerFactory.logExceptionLevel(e, 1L << 42, (byte) 4);
			e.printStackTrace();
		}
	}
	public static void logObjectBit42Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 42, (byte) 8);
	}
	/**
	 * Same two steps at level 8: the factory log first, then the stack trace on standard error.
	 */
	public static void logExceptionBit42Level8(Exception e) { 
		if (debugEnabled && e != null) {
			DebugLoggerFactory.logExceptionLevel(e, 1L << 42, (byte) 8);
			e.printStackTrace();
		}
	}
	/**
	 * The level-1 exception method for bit 42 also logs first and prints the trace second.
	 */
	public static void logExceptionBit42Level1(Exception e) { 
		if (debugEnabled && e != null) {
			DebugLoggerFactory.logExceptionLevel(e, 1L << 42, (byte) 1);
			e.printStackTrace();
		}
	}
	public static void logObjectBit42Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 42, (byte) 1);
	}
	/**
	 * Bit 43 has object methods at levels 2, 4, 8 and 1, but only the level-1 exception method
	 * below.
	 */
	public static void logObjectBit43Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 43, (byte) 2);
	}
	public static void logObjectBit43Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 43, (byte) 4);
	}
	public static void logObjectBit43Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 43, (byte) 8);
	}
	/**
	 * Like the bit-42 exception methods, this one prints the stack trace after the factory call
	 * and only for a non-null exception.
	 */
	public static void logExceptionBit43Level1(Exception e) { 
		if (debugEnabled && e != null) {
			DebugLoggerFactory.logExceptionLevel(e, 1L << 43, (byte) 1);
			e.printStackTrace();
		}
	}
	public static void logObjectBit43Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 43, (byte) 1);
	}
	/**
	 * Bit 44 returns to the plain pattern, where the exception methods log without printing a
	 * stack trace. Mask 1L << 44 is 17592186044416.
	 */
	public static void logObjectBit44Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 44, (byte) 2);
	}
	public static void logExceptionBit44Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 44, (byte) 2);
	}
	public static void logObjectBit44Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 44, (byte) 4);
	}
	public static void logExceptionBit44Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 44, (byte) 4);
	}
	public static void logObjectBit44Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 44, (byte) 8);
	}
	public static void logExceptionBit44Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 44, (byte) 8);
	}
	public static void logExceptionBit44Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 44, (byte) 1);
	}
	public static void logObjectBit44Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 44, (byte) 1);
	}
	/**
	 * Mask 1L << 52 is 4503599627370496. Using a long shift keeps it exact, since an int shift
	 * count would wrap modulo 32.
	 */
	public static void logObjectBit52Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 52, (byte) 2);
	}
	public static void logExceptionBit52Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 52, (byte) 2);
	}
	public static void logObjectBit52Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 52, (byte) 4);
	}
	public static void logExceptionBit52Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 52, (byte) 4);
	}
	public static void logObjectBit52Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 52, (byte) 8);
	}
	public static void logExceptionBit52Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 52, (byte) 8);
	}
	public static void logExceptionBit52Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 52, (byte) 1);
	}
	public static void logObjectBit52Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 52, (byte) 1);
	}
	/**
	 * Mask 1L << 60 is 1152921504606846976. It is still below Long.MAX_VALUE, so the mask stays
	 * positive.
	 */
	public static void logObjectBit60Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 60, (byte) 2);
	}
	public static void logExceptionBit60Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 60, (byte) 2);
	}
	public static void logObjectBit60Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 60, (byte) 4);
	}
	public static void logExceptionBit60Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 60, (byte) 4);
	}
	public static void logObjectBit60Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 60, (byte) 8);
	}
	public static void logExceptionBit60Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 60, (byte) 8);
	}
	public static void logExceptionBit60Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 60, (byte) 1);
	}
	public static void logObjectBit60Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 60, (byte) 1);
	}
	/**
	 * Low-bit groups follow: bit 9 gives 512, then bit 10 gives 1024 and bit 11 gives 2048, each
	 * with the same eight-method pattern.
	 */
	public static void logObjectBit9Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 9, (byte) 2);
	}
	public static void logExceptionBit9Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 9, (byte) 2);
	}
	public static void logObjectBit9Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 9, (byte) 4);
	}
	public static void logExceptionBit9Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 9, (byte) 4);
	}
	public static void logObjectBit9Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 9, (byte) 8);
	}
	public static void logExceptionBit9Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 9, (byte) 8);
	}
	public static void logExceptionBit9Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 9, (byte) 1);
	}
	public static void logObjectBit9Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 9, (byte) 1);
	}
	/**
	 * Mask 1024, with the same object and exception pairs at levels 2, 4, 8 and 1.
	 */
	public static void logObjectBit10Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 10, (byte) 2);
	}
	public static void logExceptionBit10Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 10, (byte) 2);
	}
	public static void logObjectBit10Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 10, (byte) 4);
	}
	public static void logExceptionBit10Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 10, (byte) 4);
	}
	public static void logObjectBit10Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 10, (byte) 8);
	}
	public static void logExceptionBit10Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 10, (byte) 8);
	}
	public static void logExceptionBit10Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 10, (byte) 1);
	}
	public static void logObjectBit10Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 10, (byte) 1);
	}
	/**
	 * Mask 2048, with the same eight methods.
	 */
	public static void logObjectBit11Level2(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 11, (byte) 2);
	}
	public static void logExceptionBit11Level2(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 11, (byte) 2);
	}
	public static void logObjectBit11Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 11, (byte) 4);
	}
	public static void logExceptionBit11Level4(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 11, (byte) 4);
	}
	public static void logObjectBit11Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 11, (byte) 8);
	}
	public static void logExceptionBit11Level8(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 11, (byte) 8);
	}
	public static void logExceptionBit11Level1(Exception e) { 
		if (debugEnabled && e != null) DebugLoggerFactory.logExceptionLevel(e, 1L << 11, (byte) 1);
	}
	public static void logObjectBit11Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 11, (byte) 1);
	}
	/**
	 * Bit 14 methods take a Throwable instead of an Exception, so Errors can be passed as well.
	 * These two test only debugEnabled, so a null argument is handed to logExceptionLevel
	 * unchanged.
	 */
	public static void logThrowableBit14Level1(Throwable obj) { 
		if (debugEnabled) DebugLoggerFactory.logExceptionLevel(obj, 1L << 14, (byte) 1);
	}
	public static void logThrowableBit14Level4(Throwable obj) { 
		if (debugEnabled) DebugLoggerFactory.logExceptionLevel(obj, 1L << 14, (byte) 4);
	}
	/**
	 * Bit 14 object methods exist only at levels 4, 8 and 1. The mask is 16384.
	 */
	public static void logObjectBit14Level4(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 14, (byte) 4);
	}
	public static void logObjectBit14Level8(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 14, (byte) 8);
	}
	public static void logObjectBit14Level1(Object obj) { 
		if (debugEnabled) DebugLoggerFactory.logObject(obj, 1L << 14, (byte) 1);
	}
	/**
	 * ORs bit 32 (0x100000000L) into the caller's mask and always uses level 8. For bitMask = 1L
	 * << 9 the factory receives 0x100000200L. A mask that already has bit 32 set passes through
	 * unchanged, and a mask of 0 becomes bit 32 alone.
	 */
	public static void logLongMaskObject(long bitMask, Object obj) {
		if (debugEnabled) DebugLoggerFactory.logObject(obj, bitMask | 0x100000000L, (byte) 8);
	}
}
