package evridor.sdk;

public class CellId extends SignalReading {
    private int mcc; // Mobile Country Code

    private int mnc; // Mobile Network Code

    private int lac; // Location Area Code

    private int cid; // Cell ID

    /**
     * Null unless the array constructor was used. The array is stored and returned by reference,
     * not copied.
     */
    private int[] codes; // network codes; the first one is used as mnc

    /**
     * CellId
     * Constructor.
     * 
     * @param mcc - Mobile Country Code
     * @param mnc - Mobile Network Code
     * @param lac - Location Area Code
     * @param cid - Cell ID
     * @param age - The age of the cellid measurement
     */
    public CellId(int mcc, int mnc, int lac, int cid, int age) {
        // The age goes to SignalReading; this class keeps only the four codes.
        super(age);

        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    } // end method CellId

    /**
     * CellId
     * Constructor.
     * 
     * @param mcc - Mobile Country Code
     * @param codes - network codes; the first one is used as the Mobile Network Code
     * @param lac - Location Area Code
     * @param cid - Cell ID
     * @param age - The age of the cellid measurement
     */
    public CellId(int mcc, int codes[], int lac, int cid, int age) {
        // codes[0] is read before anything is stored. A null array therefore throws
        // NullPointerException, and an empty one throws ArrayIndexOutOfBoundsException.
        this(mcc, codes[0], lac, cid, age);
        this.codes = codes;
    } // end method CellId

    /**
     * Returns the CellId.
     * 
     * @return The CellId.
     */
    public int getCid() {
        return this.cid;
    }

    /**
     * Returns the Mobile Country Code.
     * 
     * @return The Mobile Country code.
     */
    public int getMcc() {
        return this.mcc;
    }

    /**
     * Returns the Mobile Network Code.
     * 
     * @return The Mobile Network Code.
     */
    public int getMnc() {
        return this.mnc;
    }

    /**
     * Returns the Location Area Code.
     * 
     * @return The Location Area Code.
     */
    public int getLac() {
        return this.lac;
    }

    /**
     * Returns the network code array.
     * 
     * @return The network code array, or null if none was given.
     */
    public int[] getCodes() {
        return this.codes;
    }
} // end class CellId
