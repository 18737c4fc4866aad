package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.DateRecord;

/**
 * FixedDate class holds a date together with a type string describing the kind of date.
 */
public class FixedDate implements LTKObject
{
    /**
     * This may be null, and every getter then falls back to 0 or an empty string.
     */
    private DateRecord internal;

    /**
     * Constructor of the class with the internal DateRecord Object.
     * 
     * @param object
     *            Input DateRecord object
     */
    public FixedDate(Object object)
    {
        // Null is accepted. A non-null argument must be a DateRecord, or this cast throws
        // ClassCastException.
        this.internal = (DateRecord) object;
    }

    /**
     * Returns the day of this date, or 0 if there is no internal record.
     * 
     * @return Day
     */
    public int getDay()
    {
        return this.internal != null ? this.internal.getDay() : 0;
    }

    /**
     * Returns this type of object that is used internally
     * 
     * @return Object
     */
    @Override
    public Object getInternalObject()
    {
        // This may return null when the object was built without a record.
        return this.internal;
    }

    /**
     * Returns the month of this date, or 0 if there is no internal record.
     * 
     * @return Month
     */
    public int getMonth()
    {
        return this.internal != null ? this.internal.getMonth() : 0;
    }

    /**
     * Returns the type of this date, or an empty string if there is no internal record.
     * 
     * @return String DateRecord Type
     */
    public String getType()
    {
        return this.internal != null ? this.internal.getType() : "";
    }

    /**
     * Returns the year of this date, or 0 if there is no internal record.
     * 
     * @return Year
     */
    public int getYear()
    {
        return this.internal != null ? this.internal.getYear() : 0;
    }
}
