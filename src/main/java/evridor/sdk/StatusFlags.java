/*
 * Byte flag constants: single bits that combine by OR, plus NONE and an all-ones INVALID marker.
 */
package evridor.sdk;

public interface StatusFlags
{
    static final byte INVALID = 0xFF - 0x100; // 0xFF (-1 cast to a byte)
    static final byte NONE = 0x00;
    static final byte FLAG_ONE = 0x01;
    static final byte FLAG_TWO = 0x02;
    static final byte FLAG_FOUR = 0x04;
    static final byte FLAG_EIGHT = 0x08;
}
