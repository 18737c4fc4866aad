package com.jalnetec.util.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link Base64Codec} decodes base64 data.
 */
public class Base64Codec {
    private static Base64Codec instance;

    /**
     * This array is a lookup table that translates 6-bit positive integer
     * index values into their "Base64 Alphabet" equivalents.
     */
    protected final byte[] alphabet = { 
       'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',   
       'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n','o', 'p', 'q', 
       'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };

    /**
     * Padding byte used to round out 4 character groupings.
     */
    protected byte padByte = 61;

    /**
     * Lookup table for converting base64 characters in the range
     * of 0-127 to their 6 bit positive integer equivalent.  Characters
     * that are not in the base64 alphabet map to 0.
     */
    protected final byte[] decodeTable = new byte[128];

    /**
     * Private constructor.  Use {@link #getInstance()}.
     */
    private Base64Codec() {
        initTable();
    }

    /**
     * Initializes the base64 decode lookup table.
     */
    protected void initTable() {
        for(int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }

    private boolean isWhitespace(char ch) {
        return (ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ');
    }

    /**
     * Decodes base64 encoded bytes.
     * 
     * @param data is the encoded data to decode.
     * @return the decoded byte array.
     */
    public byte[] decode(byte[] data) throws IOException {
        return decodeRange(data, 0, data.length);
    }

    /**
     * Decodes the base64 data at the specified range.
     * 
     * @param data is the byte array to decode.
     * @param offset defines the starting point for decoding.
     * @param len is the length of data to decode.
     * @return the decoded byte array.
     */
    public byte[] decodeRange(byte[] data, int offset, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = offset + len;
        // skip trailing whitespace
        while (end > offset && isWhitespace((char)data[end-1])) end--;
        // the last group of four is decoded separately because it may be padded
        int safetyOffset = end-4;
        // skip leading whitespace
        int i = skipWhitespace(data, offset, safetyOffset);
        while (i < safetyOffset) {
            int b1 = decodeTable[data[i]];
            i = skipWhitespace(data, i+1, safetyOffset);
            int b2 = decodeTable[data[i]];
            i = skipWhitespace(data, i+1, safetyOffset);
            int b3 = decodeTable[data[i]];
            i = skipWhitespace(data, i+1, safetyOffset);
            int b4 = decodeTable[data[i]];
            i = skipWhitespace(data, i+1, safetyOffset);

            out.write ((b1<<2) | (b2>>4) );
            out.write ( ((b2&0xf)<<4) | ((b3>>2)&0xf) );
            out.write ( ((b3&3)<<6) | b4 );
        }

        byte[] decodedData = null;

        decodeQuad(out, (char)data[safetyOffset], (char)data[end-3], (char)data[end-2], (char)data[end-1]);
        decodedData = out.toByteArray();

        try {
            out.close();
        } catch (IOException e) {
        }

        return decodedData;
    }

    private int skipWhitespace(byte[] data, int i, int safetyOffset) {
        while (i < safetyOffset && isWhitespace((char)data[i])) i++;
        return i;
    }

    private int decodeQuad(OutputStream out, char a, char b, char c, char d) throws IOException {

        if (c == padByte) {
            // Two padding characters, one output byte.
            int b1 = decodeTable[a];
            int b2 = decodeTable[b];

            out.write ( b1 <<2 | b2>>4 );
            return 1;
        } else if (d == padByte) {
            // One padding character, two output bytes.
            int b1 = decodeTable[a];
            int b2 = decodeTable[b];
            int b3 = decodeTable[c];

            out.write ( b1 <<2 | b2>>4 );
            out.write ( ((b2&0xf)<<4) | ((b3>>2)&0xf) );
            return 2;
        } else {
            // No padding, convert to 3 bytes.
            int b1 = decodeTable[a];
            int b2 = decodeTable[b];
            int b3 = decodeTable[c];
            int b4 = decodeTable[d];

            out.write (b1<<2 | b2>>4 );
            out.write (((b2&0xf)<<4) | ((b3>>2)&0xf) );
            out.write (((b3&3)<<6) | b4 );
            return 3;
        }
    }

    /**
     * Returns an instance of the Base64Codec to use for decoding
     * base64 data.
     * 
     * @return Base64Codec instance.
     */
    public static Base64Codec getInstance() {
        if (instance == null) {
            instance = new Base64Codec();
        }

        return instance;
    }
}
