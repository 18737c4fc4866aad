package com.jalnetec.nb.search;

import com.jalnetec.nb.data.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import evridor.sdk.RecordSerializer;

/**
 * The filter list and result style are persisted through both Serializable and the explicit
 * serialize/deserialize pair. The byte format is the pair list followed by the optional style
 * string.
 */
public abstract class SearchFilter
    implements Serializable
{
    /**
     * This is pinned so Java serialization stays compatible across builds. Changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3663217413715702305L;
    protected String resultStyle;
    protected Vector searchFilters = new Vector();

    /**
     * Swallows any exception from close, so cleanup in a finally block cannot replace the result
     * or exception of the main step.
     */
    private void closeQuietly(Closeable paramCloseable)
    {
        if (paramCloseable != null) {
            try
            {
                paramCloseable.close();
                return;
            }
            catch (Exception localException) {}
        }
    }

    public void addFilter(Pair paramPair)
    {
        this.searchFilters.addElement(paramPair);
    }

    /**
     * The count is read once before the loop. Passing this filter to itself therefore doubles the
     * list rather than looping forever. Entries are appended, so duplicate keys are kept.
     */
    public void addFilters(SearchFilter paramSearchFilter)
    {
        int i = paramSearchFilter.getFilterCount();
        int j = 0;
        while (j < i)
        {
            addFilter(paramSearchFilter.getFilter(j));
            j += 1;
        }
    }

    public void clearAll()
    {
        this.searchFilters.removeAllElements();
    }

    public void clearBrands()
    {
        // removeByKey drops only the first match, so this loops until no "brand" pair is left.
        while (removeByKey("brand")) {}
    }

    public void clearCategories()
    {
        while (removeByKey("category")) {}
    }

    public void deserialize(DataInputStream paramDataInputStream)
        throws IOException
    {
        // Replaces the whole list. The read order must stay the same as the write order in
        // serialize().
        this.searchFilters = RecordSerializer.readPairList(paramDataInputStream);
        this.resultStyle = RecordSerializer.readOptionalString(paramDataInputStream);
    }

    public void deserialize(byte[] paramArrayOfByte)
        throws IOException
    {
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        try
        {
            deserialize(localDataInputStream);
            return;
        }
        finally
        {
            closeQuietly(localByteArrayInputStream);
            closeQuietly(localDataInputStream);
        }
    }

    public Pair getFilter(int paramInt)
        throws IndexOutOfBoundsException
    {
        return (Pair)this.searchFilters.elementAt(paramInt);
    }

    public int getFilterCount()
    {
        return this.searchFilters.size();
    }

    public String getResultStyle()
    {
        return this.resultStyle;
    }

    /**
     * Returns the value of the first pair with this key, or null if none matches. A pair whose key
     * is null makes equals throw NullPointerException.
     */
    public String getValue(String paramString)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            Pair localPair = (Pair)this.searchFilters.elementAt(i);
            if (localPair.getKey().equals(paramString)) {
                return localPair.getValue();
            }
            i += 1;
        }
        return null;
    }

    protected int indexOf(String paramString)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            if (((Pair)this.searchFilters.elementAt(i)).getKey().equals(paramString)) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    protected boolean removeByKey(String paramString)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            if (((Pair)this.searchFilters.elementAt(i)).getKey().equals(paramString))
            {
                this.searchFilters.removeElementAt(i);
                return true;
            }
            i += 1;
        }
        return false;
    }

    protected boolean removeFilter(Pair paramPair)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            // Both key and value must match. Only the first such pair is removed.
            if ((((Pair)this.searchFilters.elementAt(i)).getKey().equals(paramPair.getKey())) &&
                    (((Pair)this.searchFilters.elementAt(i)).getValue().equals(paramPair.getValue())))
            {
                this.searchFilters.removeElementAt(i);
                return true;
            }
            i += 1;
        }
        return false;
    }

    public void serialize(DataOutputStream paramDataOutputStream)
        throws IOException
    {
        // Pairs first, then the style. deserialize() reads in this same order.
        RecordSerializer.writePairList(paramDataOutputStream, this.searchFilters);
        RecordSerializer.writeOptionalString(paramDataOutputStream, getResultStyle());
    }

    /**
     * Appends, so several brands can coexist. setName and setSource replace instead, through
     * setFilter.
     */
    public void setBrand(String paramString)
    {
        addFilter(new Pair("brand", paramString));
    }

    public void setBrandWithValue(String paramString1, String paramString2)
    {
        Pair localPair = new Pair("brand", paramString1);
        // Brands put the extra value in attribute slot 2, while categories use slot 1. Keep each
        // in step with the code that reads them.
        localPair.setAttribute(2, paramString2);
        addFilter(localPair);
    }

    public void setCategory(String paramString)
    {
        addFilter(new Pair("category", paramString));
    }

    public void setCategoryWithValue(String paramString1, String paramString2)
    {
        Pair localPair = new Pair("category", paramString1);
        localPair.setAttribute(1, paramString2);
        addFilter(localPair);
    }

    /** Replaces the filter with the same key, or adds it if none exists. */
    public void setFilter(Pair paramPair)
    {
        int i = indexOf(paramPair.getKey());
        if (i == -1)
        {
            addFilter(paramPair);
            return;
        }
        this.searchFilters.setElementAt(paramPair, i);
    }

    public void setName(String paramString)
    {
        setFilter(new Pair("name", paramString));
    }

    public void setResultStyle(String paramString)
    {
        this.resultStyle = paramString;
    }

    public void setSource(byte paramByte)
    {
        // 0 maps to "user" and 1 to "carousel". Every other byte, negatives included, maps to
        // "navigation".
        String str = paramByte == 0 ? "user" : paramByte == 1 ? "carousel" : "navigation";
        setFilter(new Pair("source", str));
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
        try
        {
            serialize(localDataOutputStream);
        }
        finally
        {
            closeQuietly(localByteArrayOutputStream);
            closeQuietly(localDataOutputStream);
        }
        // This runs after both streams are closed. Closing a ByteArrayOutputStream has no effect,
        // so its bytes are still available here.
        return localByteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        int i = 0;
        // Every filter is followed by ", ", and then the style is appended. A missing style prints
        // as "ResultStyle: null".
        while (i < this.searchFilters.size())
        {
            localStringBuilder.append(((Pair)this.searchFilters.elementAt(i)).toString());
            localStringBuilder.append(", ");
            i += 1;
        }
        localStringBuilder.append("ResultStyle: ").append(this.resultStyle);
        return localStringBuilder.toString();
    }
}
