/*
 * Holds a flag, a store address and an offset, combines the address and the offset into a long
 * key, and compares keys by all three values.
 */
package evridor.sdk;

public class PackedKey {

    private int __flag;

    private int __storeAddress;

    private int __offset;

    public PackedKey(int flag, int offset, int storeAddress) {
        __flag = flag;
        __offset = offset;
        __storeAddress = storeAddress;
    }

    public int getFirst() {
        return __flag;
    }

    public Long toLong() {
        // The offset is added under the address shifted by 8 bits, and the flag is left out.
        // Example: address 3 and offset 5 give 3*256+5 = 773.
        long key = (__storeAddress << 8) + __offset;
        return new Long(key);
    }

    public boolean isFlagSet() {
        // True only when the bit of value 2 is set, since OR-ing in 2 then changes nothing.
        // Example: flag 6 gives true and flag 5 gives false.
        return (__flag | 2) == __flag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PackedKey other = (PackedKey) obj;
        if (__offset != other.__offset) {
            return false;
        }
        if (__flag != other.__flag) {
            return false;
        }
        if (__storeAddress != other.__storeAddress) {
            return false;
        }
        return true;
    }

    public void setFirst(int newFlag) {
        __flag = newFlag;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + __offset;
        result = prime * result + __flag;
        result = prime * result + __storeAddress;
        return result;
    }

}
