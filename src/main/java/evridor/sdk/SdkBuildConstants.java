/*
 * Holds fixed build settings as public constants: a timeout, a retry count, protocol and schema
 * versions and four feature switches, of which only compression is on.
 */
package evridor.sdk;

/**
 * Internal build-time configuration constants.
 *
 */
public class SdkBuildConstants {
  public static final int TIMEOUT_SECONDS = 19;
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean ENABLE_CACHE = false;
  public static final boolean ENABLE_DEBUG = false;
  public static final boolean ENABLE_COMPRESSION = true;
  public static final int PROTOCOL_VERSION = 1;
  public static final int SCHEMA_VERSION = 1;
  public static final int MAX_RETRY_COUNT = 6;
}
