package evridor.sdk;

/**
 * The category logger of DebugLog2 under the name many callers use.
 */
public class DebugLoggerFactory extends DebugLog2 {
}
