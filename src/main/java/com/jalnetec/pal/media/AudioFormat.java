/*
 * Describes an audio stream by a fixed container type plus encoding, sample rate, channel count
 * and bit depth, and turns these into a MIME-style content type string. The type is checked once
 * in the constructor and never changes. The other fields start at zero and are set through
 * setters, so set them before calling getContentType.
 */
package com.jalnetec.pal.media;

public class AudioFormat {
    public static final int TYPE_WAV = 0;
    public static final int TYPE_AMR = 1;
    public static final int TYPE_QCELP = 2;
    public static final int TYPE_RESERVED = 3;
    public static final int TYPE_SPEEX = 4;

    public static final int ENCODING_PCM = 1;

    private final int type;
    private int encoding;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;


    /**
     * Accepts 0 through 4, so TYPE_RESERVED passes this check; any other value throws
     * IllegalArgumentException.
     */
    public AudioFormat(int type) {
        if (type < TYPE_WAV || type > TYPE_SPEEX) {
            throw new IllegalArgumentException("Wrong audio type: " + type);
        }
        this.type = type;
    }

    private static void appendRate(StringBuffer sb, int value) {
        sb.append("rate=");
        sb.append(value);
    }

    private static void appendBitDepth(StringBuffer sb, int value) {
        sb.append("bit=");
        sb.append(value);
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Joins parameters with semicolons: WAV with PCM encoding, 16 bits and 8000 Hz gives
     * audio/x-wav;codec=pcm;bit=16;rate=8000, and AMR gives just audio/amr. TYPE_RESERVED matches
     * no case and yields only audio/.
     */
    public String getContentType() {
        StringBuffer sb = new StringBuffer();
        sb.append("audio/");
        switch(type) {
            case TYPE_WAV:
                sb.append("x-wav");
                sb.append(";");
                // The codec part is written only for ENCODING_PCM; the default encoding of 0
                // leaves it out.
                if (encoding == ENCODING_PCM) {
                    sb.append("codec=pcm");
                    sb.append(";");
                }
                appendBitDepth(sb, bitsPerSample);
                sb.append(";");
                appendRate(sb, sampleRate);
                break;
            case TYPE_AMR:
                sb.append("amr");
                break;
            case TYPE_QCELP:
                sb.append("QCELP");
                sb.append(";");
                appendRate(sb, sampleRate);
                break;
            case TYPE_SPEEX:
                sb.append("x-speex");
                sb.append(";");
                appendRate(sb, sampleRate);
                break;
        }
        return sb.toString();
    }

    public int getEncoding() {
        return encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getType() {
        return type;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
