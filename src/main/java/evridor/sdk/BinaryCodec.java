package evridor.sdk;

/**
 * MathUtil's helpers under the name many callers use.
 */
public class BinaryCodec extends MathUtil {
}
