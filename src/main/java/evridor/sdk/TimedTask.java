package evridor.sdk;

/**
 * Task under the name some callers post to the worker queue.
 */
public class TimedTask extends Task {
}
