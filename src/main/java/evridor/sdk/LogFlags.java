package evridor.sdk;

/**
 * The switches of DebugConfig under the name most callers use; LogFlags.DEBUG is DebugConfig.DEBUG.
 */
public class LogFlags extends DebugConfig {
}
