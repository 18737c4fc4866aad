package evridor.sdk;

/**
 * Marks the static log control (DebugLog2).
 */
public interface LogControl {
}
