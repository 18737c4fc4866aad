/*
 * Implements SHA-1, an HMAC built on it, base64 encoding and decoding, hex output and a
 * repeating-key XOR, all in plain Java. The static initializer fills the base64 character table
 * and its reverse table before any method runs. base64Encode and its wrappers read the character
 * table, while base64Decode and base64EncodeString look characters up in the alphabet string. sha1
 * takes one int per byte, so sha1Hex and hmacSha1Hex first widen bytes with & 0xff, and toHex
 * turns the 20-byte digest into 40 lowercase hex characters. hmacSha1Hex chains sha1, toHex and
 * hexToInts to build its outer hash.
 */
package evridor.sdk;

import java.io.UnsupportedEncodingException;

/**
 *  General-purpose encoding utilities for sha1, hmac-sha1, base64 and hex.
 *  
 *  1. sha1 and hmac-sha1 return an hex digest to a string
 *  2. base64 values are returned to a full buffer
 *
 */
public class CryptoUtil 
{
    private static final String BASE64_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Filled in the static initializer with the same 64 characters as BASE64_ALPHABET, in the same
     * order, so a 6-bit value indexes its character directly.
     */
    private static char[] BASE64_CHARS = new char[64];

    /**
     * Maps a 7-bit character code to its 6-bit value, or to -1 for characters outside the
     * alphabet; 128 entries cover every ASCII code.
     */
    private static byte[] BASE64_DECODE_TABLE;
    
    static
    {
        int i = 'A';
        int j = 0;
        // j runs across all three ranges without being reset: A-Z fill slots 0-25, a-z fill 26-51
        // and the digits fill 52-61, leaving 62 and 63 for '+' and '/'.
        for( ; i <= 'Z'; ++j, ++i )
        {
	        BASE64_CHARS[j] = (char) i;
        }
        for( i = 'a'; i <= 'z'; ++j, ++i )
        {
            BASE64_CHARS[j] = (char) i;
        }
        for( i = '0'; i <= '9'; ++j, ++i )
        {
            BASE64_CHARS[j] = (char) i;
        }
        BASE64_CHARS[j++] = '+';
        BASE64_CHARS[j] = '/';
        
        BASE64_DECODE_TABLE = new byte[128];
        for( i = 0; i < BASE64_DECODE_TABLE.length; ++i )
        {
            // Every entry is preset to -1 so that only the 64 alphabet characters get a real value
            // in the next loop.
            BASE64_DECODE_TABLE[i] = -1;
        }
        for( i = 0; i < 64; ++i )
        {
            BASE64_DECODE_TABLE[BASE64_CHARS[i]] = (byte) i;
        }
    }
    

    /**
     * Turns hex text into one int per character pair, e.g. "3f" gives 3*16+15 = 63. Anything below
     * 'a' (97) is treated as a decimal digit, so only digits and lowercase a-f map correctly; an
     * odd trailing character is dropped by length >> 1.
     */
    private static final int[] hexToInts(char[] hex)
    {
        int len = hex.length >> 1;
        int results[] = new int[len];
        int i, j, val1, val2;
        for(i = 0; i < results.length; i++){
            j = i * 2;
        val1 = (int)hex[j];
        val2 = (int)hex[j + 1];
        if(val1 < 97) {  // 0-9
            val1 -= 48;
        } else {
            val1 -= 97;
            val1 += 10;
        }
        if(val2 < 97) {
            val2 -= 48;
        } else {
            val2 -= 97;
            val2 += 10;
        }
        results[i] = val1 * 16 + val2;
    }

    return results;
}
   
    /**
     * 32-bit left rotation: with j = 1, 0x80000001 becomes 0x00000003. Callers in this class pass
     * j of 1, 5 or 30.
     */
    private static int rotateLeft(int i, int j)
    {
        return i << j | i >>> 32 - j;
    }

    /**
     * Returns a zero-filled array of length i that starts with inBytes; i must be at least
     * inBytes.length or arraycopy throws.
     */
    private static byte[] padBytes(int i, byte inBytes[])
    {
        byte[] outBytes = new byte[i];
        System.arraycopy(inBytes, 0, outBytes, 0, inBytes.length);
        return outBytes;
    }
    
   
    /**
     *  Encodes the first len bytes of the given byte array as base64 chars.
     *  
     *  @param inBytes byte value
     *  @param len input array length
     *  @return Character array representing base64 output
     */
    public static char[] base64Encode(byte inBytes[], int len)
    {
    	 // determine resulting size and allocate buffer
        int outLen = (len * 4 + 2) / 3;
        // The output length is always a multiple of four. For 5 input bytes it is (5+2)/3*4 = 8
        // chars, while outLen = (5*4+2)/3 = 7 counts the meaningful ones, so the last slot becomes
        // '='.
        char result[] = new char[((len + 2) / 3) * 4];

        // encode bytes to characters
        
        int inPtr = 0;
        int outPtr = 0;
        while( inPtr < len )
        {
            int b = inBytes[inPtr++] & 0xFF;
            
            // find the next three input bytes
            int b1,b2;
            // Missing trailing bytes count as zero so the last group can still be split into four
            // 6-bit values; the outLen checks below replace what they produce with '='.
            if( inPtr < len )
            {
	            b1 = inBytes[inPtr++] & 0xFF;
            } else
            {
                b1 = 0;
            }
            if( inPtr < len )
            {
	            b2 = inBytes[inPtr++] & 0xFF;
            } else
            {
                b2 = 0;
            }
            
            // convert to six-bit characters
            int c0 = b >>> 2;
            // c1 takes the low 2 bits of b and the high 4 of b1, c2 takes the low 4 of b1 and the
            // high 2 of b2, and c3 takes the low 6 of b2.
            int c1 = ((b & 3) << 4) | (b1 >>> 4);
            int c2 = ((b1 & 0xF) << 2) | (b2 >>> 6);
            int c3 = b2 & 63;
            
            // append the six-bit characters
            result[outPtr++] = BASE64_CHARS[c0];
            result[outPtr++] = BASE64_CHARS[c1];
            // Positions at or past outLen hold only padding bits. With 1 input byte outLen is 2,
            // so slots 2 and 3 become '='; with 2 bytes outLen is 3 and only slot 3 does.
            result[outPtr] = (outPtr < outLen) ? BASE64_CHARS[c2] : '=';
            outPtr++;
            result[outPtr] = (outPtr < outLen) ? BASE64_CHARS[c3] : '=';
            outPtr++;
        }
        
        return result;
    }
    
     /**
      * Computes the SHA-1 digest of the given byte values.
      * 
      * @param i byte values, one per element
      * @return 20-byte digest
      */
    public static byte[] sha1(int i[])
    {
        // Number of 16-word blocks. The message, the 0x80 marker and the 8-byte length must fit:
        // for 55 bytes (55+8)>>6 = 0 gives one block, while for 56 bytes it is 1, giving two
        // blocks.
        int j = (((i.length + 8 >> 6) + 1) * 16);
        int k[] = new int[j];
        
        int l;
        for(l = 0; l < i.length; l++)
        {
            // Packs four input values big-endian into each word, so byte 0 lands in bits 24-31 and
            // byte 3 in bits 0-7. Each element must be in 0-255, which sha1Hex and hmacSha1Hex
            // ensure with & 0xff.
            k[l >> 2] |= i[l] << (24 - (l % 4) * 8);
        }

        // l now equals the input length, so the 0x80 terminator goes right after the last byte.
        k[l >> 2] |= 128 << (24 - (l % 4) * 8);

        // The bit length goes into the last word; the word before it, the high half of the 64-bit
        // length field, stays zero.
        k[k.length - 1] = i.length * 8;
        
        int pQ[] = new int[80];
        // Standard SHA-1 initial chaining values H0 to H4, written as signed ints.
        int aa = 1732584193;
        int bb = -271733879;
        int cc = -1732584194;
        int dd = 271733878;
        int ee = -1009589776;
        // Each 16-word (512-bit) block updates aa to ee, which carry over into the next block.
        for(int kk = 0; kk < k.length; kk += 16)
        {
            int a = aa;
            int b = bb;
            int c = cc;
            int d = dd;
            int e = ee;
            
            for(int t = 0; t < 80; t++)
            {
                if(t < 16)
                {
                    pQ[t] = k[kk + t];
                } else
                {
                    // Words 16-79 of the schedule are the XOR of four earlier words rotated left
                    // by one. pQ can be reused across blocks because words 0-15 are overwritten
                    // before any later word reads them.
                    pQ[t] = rotateLeft((((pQ[t - 3] ^ pQ[t - 8]) ^ pQ[t - 14]) ^ pQ[t - 16]), 1);
                }

                int newA;
                int w;
                // Rounds 0-19 use the choose function, 20-39 and 60-79 use parity, and 40-59 use
                // majority. Each range has its own round constant, held in newA until the sum
                // below.
                if(t < 20)
                {
                    w = b & c | ~b & d;
                    newA = 0x5a827999;
                } else
                {
                    if(t < 40)
                    {
                        w = b ^ c ^ d;
                        newA = 0x6ed9eba1;
                    } else
                    {
                        if(t < 60)
                        {
                            w = b & c | b & d | c & d;
                            newA = 0x8f1bbcdc;
                        } else
                        {
                            w = b ^ c ^ d;
                            newA = 0xca62c1d6;
                        }
                    }
                }
                // newA must be computed before the registers shift, because it reads the old a and
                // e.
                newA = rotateLeft(a, 5) + w + e + newA + pQ[t];
                e = d;
                d = c;
                c = rotateLeft(b, 30);
                b = a;
                a = newA;
            }

            // Adds the block result into the chaining values; int overflow yields the sum mod 2^32
            // that SHA-1 requires.
            aa += a;
            bb += b;
            cc += c;
            dd += d;
            ee += e;
        }

        int ret[] = {
            aa, bb, cc, dd, ee
        };
        
        byte sha[] = new byte[20];
        // Writes each of the five words big-endian into bytes 4s through 4s+3.
        for(int s = 0; s < ret.length; s++)
        {
            int idx = s << 2;
            sha[idx] = (byte)(ret[s] >> 24 & 0xff);
            sha[idx + 1] = (byte)(ret[s] >> 16 & 0xff);
            sha[idx + 2] = (byte)(ret[s] >> 8 & 0xff);
            sha[idx + 3] = (byte)(ret[s] >> 0 & 0xff);
        }
        
        return sha;
    }
    
    /**
     * Returns the SHA-1 hex digest of the given string.
     * 
     * @param s String value
     * @return String value representing the hex digest
     */
    public static final String sha1Hex(String s)
    {
         // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
         // it.
         byte[] b1 = s.getBytes();
         int[] i1 = new int[b1.length];
         
         for (int i = 0; i < b1.length; i++)
         {
             i1[i] = b1[i] & 0xff;
         }
         return toHex(sha1(i1));
    }


    
    /**
     * Decodes a base64 string into a string of 7-bit characters.
     * 
     * @param b64data The base64-encoded data
     */
    public static final String base64Decode(String b64data)
    {
        String padding = "";
        // An empty string makes charAt throw StringIndexOutOfBoundsException.
        char last = b64data.charAt(b64data.length() - 1);

        if (last == '=')
        {
               if (b64data.charAt(b64data.length() - 2) == '=')
                   padding = "AA";
               else
                   padding = "A";
        }
        
        // Each trailing '=' is replaced by 'A' (value 0) so every group decodes to three
        // characters; "QQ==" becomes "QQAA".
        b64data = b64data.substring(0, b64data.length() - padding.length()) + padding;
        
        int codeAlphabet[] = new int[b64data.length()];

        for (int i = 0; i < b64data.length(); i++)
          codeAlphabet[i] = BASE64_ALPHABET.indexOf(b64data.charAt(i));
        
        StringBuffer res = new StringBuffer();
        // Each group of four 6-bit values forms a 24-bit k; a trailing group of fewer than four
        // characters is ignored.
        for(int i = 0; i < codeAlphabet.length >> 2; i++)
        {
          int j = i << 2;
          int k =
                 (codeAlphabet[j] << 18) + (codeAlphabet[j + 1] << 12)
                 + (codeAlphabet[j + 2] << 6) + (codeAlphabet[j + 3] << 0);

          // Masking with 0x7f keeps only the low 7 bits of each decoded byte.
          res.append((char)(((k >>> 16) & 0x7f)) );
          res.append((char)((k >>> 8) & 0x7f));
          res.append((char)((k >>> 0) & 0x7f));
        }

        // Drops one output character per padding character, namely those decoded from the inserted
        // 'A's.
        res.delete(res.length() - padding.length(), res.length());
        return res.toString();
     }

 /**
  * Encodes the UTF-8 bytes of data as base64, with a CRLF after every 76 characters. Input is
  * zero-padded to a multiple of three, and padCount is the number of trailing characters replaced
  * by '=': for a 5-byte input it is (3 - 2) % 3 = 1. Trimming removes the final CRLF but keeps the
  * inner ones.
  */
 public static String base64EncodeString(String data)
 {
         byte inBytes[];

         try
         {
                 // The platform charset is used only if UTF-8 is refused, and every conforming JVM
                 // supports UTF-8.
                 inBytes = data.getBytes("UTF-8");
         }
         catch(Exception e)
         {
                 inBytes = data.getBytes();
         }

         int origLen = inBytes.length;

         int padCount = (3 - (origLen % 3)) % 3;
         byte outBytes[] = padBytes(inBytes.length + padCount, inBytes);

         String outString = "";
         for(int i = 0; i < outBytes.length; i += 3)
         {
                 int k = ((outBytes[i] & 0xff) << 16) + ((outBytes[i + 1] & 0xff) << 8) + (outBytes[i + 2] & 0xff);
                 outString += BASE64_ALPHABET.charAt((k >> 18) & 63);
                 outString += BASE64_ALPHABET.charAt((k >> 12) & 63);
                 outString += BASE64_ALPHABET.charAt((k >> 6) & 63);
                 outString += BASE64_ALPHABET.charAt((k >> 0) & 63);
         }

         outString = outString.substring(0, outString.length() - padCount) + "=="
                         .substring(0, padCount);
         outString = wrapLines(outString);
         return outString.trim();
 }
 
 /**
  * Splits the text into 76-character lines, each followed by CRLF, including the last one; empty
  * input gives an empty string.
  */
 private static String wrapLines(String in)
 {
     int charsPerLine = 76;
     String out = "";
     for (int i = 0; i < in.length(); i += charsPerLine) out += in.substring(i, Math.min(in.length(), i + charsPerLine)) + "\r\n";
     return out;
}


    /**
     *   Encodes a String as base64 in String form without line breaks.
     * 
     * @param data The String to encode
     * @return The base64-encoded data
     */
    public static String base64EncodeRaw(String data)
    {
    	// Uses the platform default charset and base64Encode, so unlike base64EncodeString no line
    	// breaks are added.
    	char[] result = toBase64Chars(data.getBytes());
    	return new String(result);
    }
     
     /**
      * Encodes data with a key using hmac_sha1 and returns the hex digest.
      * 
      * @param data String of data
      * @param key String to encode data with
      * @return String of encoded data
      */
     public static final String hmacSha1Hex(String data, String key)
     {
              byte[] data1 = data.getBytes();
              byte[] key1 = key.getBytes();
              // Keys longer than 64 bytes are replaced by their 20-byte SHA-1 digest; shorter keys
              // are padded with zeros by the loop below.
              if (key1.length > 64)
              {
                      int[] k1 = new int[key1.length];
                      for (int i = 0; i < key1.length; i++)
                      {
                              k1[i] = key1[i] & 0xff;
                      }
                      key1 = sha1(k1);
              }
            
              byte[] ipad = new byte[64];
              byte[] opad = new byte[64];
            
              // Past the end of the key, each pad byte is 0 XOR the pad constant, which is the
              // constant itself.
              for(int i = 0; i < 64; i++)
              {
                      if(i < key1.length)
                      {
                              ipad[i] = (byte) (key1[i] ^ (byte) 0x36);
                              opad[i] = (byte) (key1[i] ^ (byte) 0x5c);
                      }
                      else
                      {
                              ipad[i] = (byte) 0x36;
                              opad[i] = (byte) 0x5c;
                      }
              }
            
              // The inner message is the 64 ipad bytes followed by the data bytes, each widened to
              // 0-255 for sha1.
              int[] i1 = new int[ipad.length + data1.length];
              for (int i = 0; i < ipad.length; i++)
              {
                      i1[i] = ipad[i] & 0xff;
              }
            
              for (int i = ipad.length; i < ipad.length + data1.length; i++)
              {
                      i1[i] = data1[i-ipad.length] & 0xff;
              }
            
              byte[] k = sha1(i1);
              byte[] b = new byte[opad.length + k.length];
              System.arraycopy(opad, 0 , b, 0, opad.length);
              System.arraycopy(k, 0, b, opad.length, k.length);
              // The outer message (64 opad bytes plus the 20-byte inner digest) goes to hex and
              // back into 84 ints through hexToInts; the round trip holds because toHex writes
              // only lowercase hex.
              String s = toHex(b);
              return toHex(sha1(hexToInts(s.toCharArray())));
     }
     
     /**
      * Encodes a byte array with a key using xor and returns the array of bytes.
      * 
      * @param data A string value to be encoded.
      * @param key A string value representing encoding key.
      */
     public static final byte[] xorWithKey(String data, String key)
     {
              byte[] bdata;
              try
              {
                      bdata = data.getBytes("UTF-8");
              }
              catch(UnsupportedEncodingException e)
              {
                      bdata = data.getBytes();
              }
              // The key is taken in the platform charset, while data was taken as UTF-8.
              byte[] bkey = key.getBytes();
            
              // j cycles through the key: with a 3-byte key, data bytes 0, 1, 2 and 3 use key
              // bytes 0, 1, 2 and 0. The data array is changed in place and returned. An empty key
              // with non-empty data throws ArrayIndexOutOfBoundsException.
              for(int i = 0, j = 0; i < bdata.length; i++)
              {
                      bdata[i] = (byte) (bdata[i] ^ bkey[j]);
                      j = (j + 1 == bkey.length ? 0 : j + 1);
              }
              return bdata;
     }
            
 
     /**
      * Writes two lowercase hex characters per byte, high nibble first, so byte 0x3A gives "3a".
      * The do-while runs exactly twice: first with the high nibble, then with j reloaded from the
      * low nibble.
      */
     public static final String toHex(byte[] buf)
    {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++)
        {
          // The byte is sign-extended first, but & 15 still leaves just the high nibble:
          // (byte)0xF0 gives 15.
          int j = (buf[i] >>> 4) & 15;      
          int k = 0;
          do // write high-order hexadecimal digit
          {
            if (j >= 0 && j <= 9)
              strbuf.append((char) (j + '0'));
            else
              strbuf.append((char) (j - 10 + 'a'));
            j = (buf[i] & 15);                          // write low-order hex digit
          } while (k++ < 1);
        }
        return strbuf.toString();
    }

    /**
     *  Encodes a byte array to base64 chars.
     *  
     *  @param instring byte array value
     *  @return Character array value representing base64 encoded string.
     */
    public static char[] toBase64Chars(byte[] instring)
    {
        // Encodes the whole array without line breaks.
        return base64Encode(instring, instring.length);
    }
}
