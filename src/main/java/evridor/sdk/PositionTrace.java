/*
 * Compresses a sequence of location fixes into a full base position plus a list of 12-byte deltas.
 * The base is packed by ByteConverter and also seeds lastTime, lastLatitude and lastLongitude.
 * addPoint then encodes each fix relative to the last accepted one and moves that reference
 * forward, refusing fixes whose time or coordinate change is too large to fit. decode reverses one
 * delta against a given base fix.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GpsFix;

import java.util.Vector;

public class PositionTrace {

    /**
     * Default format label; only setFormatVersion changes it.
     */
    private String formatVersion = "1.1";
    private long traceId;
    private long lastTime;
    private double lastLatitude;
    private double lastLongitude;

    private byte[] encodedPosition;
    private Vector encodedPoints = new Vector();

    public PositionTrace() {

    }

    public PositionTrace(LocationFix position) {
        setLastPosition(position);
    }

    public void setLastTime(long time) {
        lastTime = time;
    }

    public void setFormatVersion(String string) {
        formatVersion = string;
    }

    public void setLastLatitude(double latitude) {
        lastLatitude = latitude;
    }

    public void setLastLongitude(double longitude) {
        lastLongitude = longitude;
    }

    public void setEncodedPosition(byte[] bArr) {
        encodedPosition = bArr;
    }

    public long getTraceId() {
        return traceId;
    }

    public void setLastPosition(LocationFix lastPosition) {
        lastTime = lastPosition.getTime();
        lastLatitude = lastPosition.getLatitude();
        lastLongitude = lastPosition.getLongitude();
        encodedPosition = ByteConverter.packGpsFix(lastPosition);
    }

    /**
     * Returns false, leaving all state unchanged, when the time gap exceeds 255 or either
     * coordinate offset falls outside plus or minus 32767 after scaling by 1000000; a latitude
     * change of 0.0012 gives 1200 and is accepted, while 0.05 gives 50000 and is refused.
     */
    public boolean addPoint(LocationFix position) {
        short timediff = (short) (position.getTime() - lastTime);
        // Byte.MAX_VALUE * 2 + 1 is 255, the largest gap that fits the single time byte that
        // decode reads back as unsigned with & 0xFF.
        if (timediff > Byte.MAX_VALUE * 2 + 1) {
            return false;
        }
        int latOffset = (int) ((position.getLatitude() - lastLatitude)
                * 1000000);
        int lonOffset = (int) ((position.getLongitude() - lastLongitude)
                * 1000000);
        if (latOffset > Short.MAX_VALUE || latOffset < -Short.MAX_VALUE
                || lonOffset > Short.MAX_VALUE || lonOffset < -Short.MAX_VALUE)
            return false;

        // 65535 marks an unknown heading or speed
        short hdang = (short) (position.getHeading() == -999 ? 65535 : position
                .getHeading() / 0.3515625);
        // Heading is stored in steps of 0.3515625 (1024 steps per 360), so 90 becomes 256; speed
        // is stored in quarters, so 10 becomes 40, and a negative speed stores 65535, which is -1
        // as a short.
        short spdkph = (short) (position.getSpeed() < 0 ? 65535
                : position.getSpeed() / 0.25);

        // A vertical accuracy of zero or less stores (byte) 65535, which is 0xFF; otherwise it is
        // divided by 5.625, so 45 becomes 8.
        byte vertunc = ((position.getVerticalAccuracy() <= 0) ? (byte) 65535
                : (byte) (position.getVerticalAccuracy() / 5.625));
        double hunc = position.getHorizontalAccuracy();
        // Horizontal accuracy below 1 or at least 30 is replaced by 30 and then truncated, so 12.7
        // stores 12 while 0.5 and 40 both store 30; the distance below is handled the same way.
        if (hunc < 1 || hunc >= 30) {
            hunc = 30;
        }

        byte horunc = (byte) hunc;
        double punc = position.getDistance();
        if ((punc < 1) || (punc >= 30)) {
            punc = 30;
        }
        byte probedist = (byte) punc;

        byte[] encoded = encodePoint((byte) timediff, (short) latOffset,
                (short) lonOffset, hdang, spdkph, vertunc, horunc, probedist);
        encodedPoints.addElement(encoded);

        // Moving the reference only after a successful encode makes each stored delta relative to
        // the previous accepted point, not to encodedPosition.
        lastTime = position.getTime();
        lastLatitude = position.getLatitude();
        lastLongitude = position.getLongitude();
        return true;
    }

    private byte[] encodePoint(byte timediff, short latOffset,
                               short lonOffset, short heading, short speed, byte verticalUncerainty,
                               byte horizUncertainty, byte probeDistance) {
        if (DebugConfig.DEBUG)
            DebugLoggerFactory.logInfo("time=" + timediff + ",lat offset="
                    + latOffset + ",lon offset=" + lonOffset + ",heading="
                    + heading + ", speed=" + speed);
        // Layout: byte 0 time gap, bytes 1-2 latitude offset, 3-4 longitude offset, 5-6 heading,
        // 7-8 speed, then one byte each for vertical uncertainty, horizontal uncertainty and
        // distance.
        byte[] encoded = new byte[12];
        encoded[0] = timediff;
        MathUtil.writeShortAt(latOffset, encoded, 1); // latOffset is
        // signed.
        MathUtil.writeShortAt(lonOffset, encoded, 3);
        MathUtil.writeShortAt(heading, encoded, 5);
        MathUtil.writeShortAt(speed, encoded, 7);
        encoded[9] = verticalUncerainty;
        encoded[10] = horizUncertainty;
        encoded[11] = probeDistance;
        return encoded;
    }

    /**
     * Rebuilds time, position, heading and speed from one delta; the three trailing bytes are not
     * read. Because addPoint chains deltas, decoding the nth point needs the decoded (n-1)th point
     * as baseLocation.
     */
    public static GpsFix decode(GpsFix baseLocation,
                                byte[] encodedPoint) {
        GpsFix result = new GpsFix();
        result.setTime(baseLocation.getTime() + (encodedPoint[0] & 0xFF));
        result.setLatitude((MathUtil.readShortAt(encodedPoint, 1) / 1000000.0)
                + baseLocation.getLatitude());
        result.setLongitude((MathUtil.readShortAt(encodedPoint, 3))
                / 1000000.0 + baseLocation.getLongitude());
        result.setHeading(MathUtil.readShortAt(encodedPoint, 5) * 0.3515625);
        result.setSpeed(MathUtil.readShortAt(encodedPoint, 7) * 0.25);
        return result;
    }

    public byte[] getEncodedPosition() {
        return encodedPosition;
    }

    /**
     * Returns the live Vector, so changes made by the caller affect this trace.
     */
    public Vector getEncodedPoints() {
        return encodedPoints;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public double getLastLatitude() {
        return lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }

    public void setEncodedPoints(Vector encodedPoints) {
        this.encodedPoints = encodedPoints;
    }

}
