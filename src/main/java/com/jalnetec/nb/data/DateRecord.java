package com.jalnetec.nb.data;

/**
 * Stores a single date record.
 *
 */
public class DateRecord {
    private String type;
    private int day;
    private int month;
    private int year;

    // ---- constructors

    /**
     * DateRecord() is a class constructor. It creates an empty data record.
     */
    public DateRecord() {
        // An empty record has an empty type and zero day, month and year. Zero is not a valid
        // calendar value, so it can serve to tell an unset record apart.
        type = "";
        day = 0;
        month = 0;
        year = 0;
    }

    /**
     * DateRecord() is a class constructor. It creates a data record based on the parameters supplied with the call.
     *
     * @param type String value which will be used to initialize the type field of the date record.
     * @param day int value which will be used to initialize the day field of the date record.
     * @param month int value which will be used to initialize the month field of the date record.
     * @param year int value which will be used to initialize the year field of the date record.
     */
    public DateRecord(String type, int day, int month, int year) {
        // The type is stored as given, so unlike with the no-argument constructor it may be null.
        this.type = type;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    // ---- methods

    /**
     * Sets the type of the date record.
     *
     * @param type String value, which will be used as the value for the type field of the date record.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * equals() overrides the method of the same name in <code>java.lang.Object</code>. This method tests an object for
     * equality (contents identical).
     *
     * @param o Object, which will be compared against this DateRecord object. The implementation requires that o be of
     *        the type DateRecord.
     * @return boolean true if all fields are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so an instance of a subclass is never equal to a plain
        // DateRecord, even with the same fields.
        if (o != null && o.getClass().equals(getClass())) {
            DateRecord that = (DateRecord) o;
            if (this.year != that.year) {
                return false;
            }
            if (this.month != that.month) {
                return false;
            }
            if (this.day != that.day) {
                return false;
            }
            // Two null types compare as equal. A null type against a non-null one is unequal in
            // both directions, because this check and the equals call below cover each case.
            if (this.type == null && that.type != null) {
                return false;
            }
            if (this.type != null && !this.type.equals(that.type)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * getDay() retrieves the value supplied for the day field of the date record.
     *
     * @return int value of the day field
     */
    public int getDay() {
        return day;
    }

    /**
     * getMonth() retrieves the value supplied for the month field of the date record.
     *
     * @return int value of the month field
     */
    public int getMonth() {
        return month;
    }

    /**
     * Retrieves the value supplied for the type field of the date record.
     *
     * @return String value of the type field
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the value supplied for the year field of the date record.
     *
     * @return int value of the year field
     */
    public int getYear() {
        return year;
    }

    /**
     * Sets the value supplied for the day field of the date record.
     *
     * @param day int value which will be used to initialize the day field of the date record.
     */
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Sets the value supplied for the month field of the date record.
     *
     * @param month int value which will be used to initialize the month field of the date record.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Sets the value supplied for the year field of the date record.
     *
     * @param year int value which will be used to initialize the year field of the date record.
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Creates a copy of calling DateRecord.
     *
     * @return DateRecord copy of this DateRecord.
     */
    synchronized public DateRecord copy() {
        // Day, month and year are primitives, so the copy is independent of the original. The type
        // String is shared.
        DateRecord dr = new DateRecord();
        dr.type = this.type;
        dr.year = this.year;
        dr.month = this.month;
        dr.day = this.day;
        return dr;
    }
}
