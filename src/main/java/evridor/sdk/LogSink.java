/*
 * Declares a sink that takes primitive values, raw byte ranges and named integer entries between
 * beginWrite and endWrite, and exposes what was written as an InputStream with a size, alongside a
 * fixed table of numeric code constants. Implementations supply all behaviour; the interface holds
 * no state and enforces no call order. The constants are compile-time constants, so any class that
 * reads them gets the value copied in when it is compiled and must be recompiled if a value here
 * changes.
 */
package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

public abstract interface LogSink
{
    /**
     * The only negative code; every other short constant lies between 0 and 224, and each name
     * ends with its own value, so a renamed or renumbered constant should keep name and value
     * matching.
     */
    public static final short CODE_NEGATIVE_1 = -1;
    /**
     * The short codes run without a break from 0 to 67; later the sequence skips values, so a
     * range check from the lowest to the highest code would accept numbers that have no constant.
     */
    public static final short CODE_0 = 0;
    public static final short CODE_1 = 1;
    public static final short CODE_2 = 2;
    public static final short CODE_3 = 3;
    public static final short CODE_4 = 4;
    public static final short CODE_5 = 5;
    public static final short CODE_6 = 6;
    public static final short CODE_7 = 7;
    public static final short CODE_8 = 8;
    public static final short CODE_9 = 9;
    public static final short CODE_10 = 10;
    public static final short CODE_11 = 11;
    public static final short CODE_12 = 12;
    public static final short CODE_13 = 13;
    public static final short CODE_14 = 14;
    public static final short CODE_15 = 15;
    public static final short CODE_16 = 16;
    public static final short CODE_17 = 17;
    public static final short CODE_18 = 18;
    public static final short CODE_19 = 19;
    public static final short CODE_20 = 20;
    public static final short CODE_21 = 21;
    public static final short CODE_22 = 22;
    public static final short CODE_23 = 23;
    public static final short CODE_24 = 24;
    public static final short CODE_25 = 25;
    public static final short CODE_26 = 26;
    public static final short CODE_27 = 27;
    public static final short CODE_28 = 28;
    public static final short CODE_29 = 29;
    public static final short CODE_30 = 30;
    public static final short CODE_31 = 31;
    public static final short CODE_32 = 32;
    public static final short CODE_33 = 33;
    public static final short CODE_34 = 34;
    public static final short CODE_35 = 35;
    public static final short CODE_36 = 36;
    public static final short CODE_37 = 37;
    public static final short CODE_38 = 38;
    public static final short CODE_39 = 39;
    public static final short CODE_40 = 40;
    public static final short CODE_41 = 41;
    public static final short CODE_42 = 42;
    public static final short CODE_43 = 43;
    public static final short CODE_44 = 44;
    public static final short CODE_45 = 45;
    public static final short CODE_46 = 46;
    public static final short CODE_47 = 47;
    public static final short CODE_48 = 48;
    public static final short CODE_49 = 49;
    public static final short CODE_50 = 50;
    public static final short CODE_51 = 51;
    public static final short CODE_52 = 52;
    public static final short CODE_53 = 53;
    public static final short CODE_54 = 54;
    public static final short CODE_55 = 55;
    public static final short CODE_56 = 56;
    public static final short CODE_57 = 57;
    public static final short CODE_58 = 58;
    public static final short CODE_59 = 59;
    public static final short CODE_60 = 60;
    public static final short CODE_61 = 61;
    public static final short CODE_62 = 62;
    public static final short CODE_63 = 63;
    public static final short CODE_64 = 64;
    public static final short CODE_65 = 65;
    public static final short CODE_66 = 66;
    public static final short CODE_67 = 67;
    /**
     * 68 has no constant; the sequence resumes at 69.
     */
    public static final short CODE_69 = 69;
    public static final short CODE_70 = 70;
    public static final short CODE_71 = 71;
    /**
     * Values 72 to 76 are skipped before this run of 77 to 115.
     */
    public static final short CODE_77 = 77;
    public static final short CODE_78 = 78;
    public static final short CODE_79 = 79;
    public static final short CODE_80 = 80;
    public static final short CODE_81 = 81;
    public static final short CODE_82 = 82;
    public static final short CODE_83 = 83;
    public static final short CODE_84 = 84;
    public static final short CODE_85 = 85;
    public static final short CODE_86 = 86;
    public static final short CODE_87 = 87;
    public static final short CODE_88 = 88;
    public static final short CODE_89 = 89;
    public static final short CODE_90 = 90;
    public static final short CODE_91 = 91;
    public static final short CODE_92 = 92;
    public static final short CODE_93 = 93;
    public static final short CODE_94 = 94;
    public static final short CODE_95 = 95;
    public static final short CODE_96 = 96;
    public static final short CODE_97 = 97;
    public static final short CODE_98 = 98;
    public static final short CODE_99 = 99;
    public static final short CODE_100 = 100;
    public static final short CODE_101 = 101;
    public static final short CODE_102 = 102;
    public static final short CODE_103 = 103;
    public static final short CODE_104 = 104;
    public static final short CODE_105 = 105;
    public static final short CODE_106 = 106;
    public static final short CODE_107 = 107;
    public static final short CODE_108 = 108;
    public static final short CODE_109 = 109;
    public static final short CODE_110 = 110;
    public static final short CODE_111 = 111;
    public static final short CODE_112 = 112;
    public static final short CODE_113 = 113;
    public static final short CODE_114 = 114;
    public static final short CODE_115 = 115;
    /**
     * 116 to 119 are skipped; 120 to 124 follow.
     */
    public static final short CODE_120 = 120;
    public static final short CODE_121 = 121;
    public static final short CODE_122 = 122;
    public static final short CODE_123 = 123;
    public static final short CODE_124 = 124;
    /**
     * 125 to 129 are skipped; from here on values exceed 127, the largest a Java byte can hold, so
     * a byte-typed field could not store them.
     */
    public static final short CODE_130 = 130;
    public static final short CODE_131 = 131;
    public static final short CODE_132 = 132;
    public static final short CODE_133 = 133;
    /**
     * 134 and 135 are skipped; 136 to 182 follow without a break.
     */
    public static final short CODE_136 = 136;
    public static final short CODE_137 = 137;
    public static final short CODE_138 = 138;
    public static final short CODE_139 = 139;
    public static final short CODE_140 = 140;
    public static final short CODE_141 = 141;
    public static final short CODE_142 = 142;
    public static final short CODE_143 = 143;
    public static final short CODE_144 = 144;
    public static final short CODE_145 = 145;
    public static final short CODE_146 = 146;
    public static final short CODE_147 = 147;
    public static final short CODE_148 = 148;
    public static final short CODE_149 = 149;
    public static final short CODE_150 = 150;
    public static final short CODE_151 = 151;
    public static final short CODE_152 = 152;
    public static final short CODE_153 = 153;
    public static final short CODE_154 = 154;
    public static final short CODE_155 = 155;
    public static final short CODE_156 = 156;
    public static final short CODE_157 = 157;
    public static final short CODE_158 = 158;
    public static final short CODE_159 = 159;
    public static final short CODE_160 = 160;
    public static final short CODE_161 = 161;
    public static final short CODE_162 = 162;
    public static final short CODE_163 = 163;
    public static final short CODE_164 = 164;
    public static final short CODE_165 = 165;
    public static final short CODE_166 = 166;
    public static final short CODE_167 = 167;
    public static final short CODE_168 = 168;
    public static final short CODE_169 = 169;
    public static final short CODE_170 = 170;
    public static final short CODE_171 = 171;
    public static final short CODE_172 = 172;
    public static final short CODE_173 = 173;
    public static final short CODE_174 = 174;
    public static final short CODE_175 = 175;
    public static final short CODE_176 = 176;
    public static final short CODE_177 = 177;
    public static final short CODE_178 = 178;
    public static final short CODE_179 = 179;
    public static final short CODE_180 = 180;
    public static final short CODE_181 = 181;
    public static final short CODE_182 = 182;
    /**
     * 183 to 186 are skipped.
     */
    public static final short CODE_187 = 187;
    public static final short CODE_188 = 188;
    public static final short CODE_189 = 189;
    public static final short CODE_190 = 190;
    /**
     * 191 to 199 are skipped before this run of 200 to 215.
     */
    public static final short CODE_200 = 200;
    public static final short CODE_201 = 201;
    public static final short CODE_202 = 202;
    public static final short CODE_203 = 203;
    public static final short CODE_204 = 204;
    public static final short CODE_205 = 205;
    public static final short CODE_206 = 206;
    public static final short CODE_207 = 207;
    public static final short CODE_208 = 208;
    public static final short CODE_209 = 209;
    public static final short CODE_210 = 210;
    public static final short CODE_211 = 211;
    public static final short CODE_212 = 212;
    public static final short CODE_213 = 213;
    public static final short CODE_214 = 214;
    public static final short CODE_215 = 215;
    /**
     * 216 to 221 are skipped; 224 is the largest short code.
     */
    public static final short CODE_222 = 222;
    public static final short CODE_223 = 223;
    public static final short CODE_224 = 224;
    /**
     * Only 0 and 1 are declared as int; they share values with CODE_0 and CODE_1 but carry int
     * type.
     */
    public static final int INT_CODE_0 = 0;
    public static final int INT_CODE_1 = 1;
    /**
     * Byte codes cover only 1 to 5, with no zero or negative member.
     */
    public static final byte BYTE_CODE_1 = 1;
    public static final byte BYTE_CODE_2 = 2;
    public static final byte BYTE_CODE_3 = 3;
    public static final byte BYTE_CODE_4 = 4;
    public static final byte BYTE_CODE_5 = 5;

    /**
     * Marks the start of a write sequence; the interface pairs it with endWrite but leaves to each
     * implementation what happens if the two are unbalanced or nested.
     */
    public abstract void beginWrite();

    /**
     * Declared with no return value or checked exception, so an implementation that cannot clear
     * has no checked way to report it.
     */
    public abstract void clear();

    /**
     * The only member that declares a checked exception; callers must handle or rethrow
     * IOException when releasing the sink.
     */
    public abstract void close()
    throws IOException;

    /**
     * Returns the written content as a stream; whether it reflects writes made after the call is
     * up to the implementation.
     */
    public abstract InputStream getInputStream();

    /**
     * The size is an int, so it cannot report a count above Integer.MAX_VALUE.
     */
    public abstract int getSize();

    /**
     * Unlike the other writers, this takes a name alongside the value, pairing a String key with
     * an int.
     */
    public abstract void putEntry(String name, int value);

    /**
     * Whole-array form; for a slice use the three-argument overload.
     */
    public abstract void write(byte[] data);

    /**
     * Writes length elements starting at data[offset]; for example offset 2 and length 3 on a
     * 10-byte array covers indices 2, 3 and 4. Bounds checks are left to implementations.
     */
    public abstract void write(byte[] data, int offset, int length);

    /**
     * One writer exists per Java primitive except boolean and char.
     */
    public abstract void writeByte(byte value);

    public abstract void writeDouble(double value);

    public abstract void writeFloat(float value);

    public abstract void writeInt(int value);

    public abstract void writeLong(long value);

    public abstract void writeShort(short value);

    /**
     * Closes the sequence begun by beginWrite; none of the write methods declare exceptions, so
     * failures there can surface only as unchecked exceptions.
     */
    public abstract void endWrite();
}
