/*
 * Holds an ordered list of key-value Pair filters plus an optional result style, and converts both
 * to and from bytes. Key lookups scan the Vector from the start and act on the first pair whose
 * key matches. setFilter, setName and setSource replace that first match, while addFilter,
 * setBrand and setCategory append, so brand and category keys can repeat. serialize and
 * deserialize must keep the same order: the pair list first, then the optional result style
 * string.
 */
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

public abstract class SearchFilter
    implements Serializable
{
    private static final long serialVersionUID = 3663217413715702305L;
    protected String resultStyle;
    protected Vector searchFilters = new Vector();

    /**
     * Any exception from close is swallowed; a null argument is ignored.
     */
    private void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try
            {
                closeable.close();
                return;
            }
            catch (Exception e) {}
        }
    }

    public void addFilter(Pair filter)
    {
        this.searchFilters.addElement(filter);
    }

    public void addFilters(SearchFilter other)
    {
        // The count is read once before the loop, so addFilters(this) on a list of 2 appends those
        // 2 pairs again and stops at 4 instead of looping forever.
        int i = other.getFilterCount();
        int j = 0;
        while (j < i)
        {
            addFilter(other.getFilter(j));
            j += 1;
        }
    }

    public void clearAll()
    {
        this.searchFilters.removeAllElements();
    }

    public void clearBrands()
    {
        // Each removeByKey call drops only the first brand pair, so the loop repeats until none is
        // left; three brand pairs take four calls, the last returning false.
        while (removeByKey("brand")) {}
    }

    public void clearCategories()
    {
        while (removeByKey("category")) {}
    }

    public void deserialize(DataInputStream input)
        throws IOException
    {
        // Replaces the whole list instead of merging into it.
        this.searchFilters = RecordSerializer.readPairList(input);
        this.resultStyle = RecordSerializer.readOptionalString(input);
    }

    public void deserialize(byte[] data)
        throws IOException
    {
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bytes);
        try
        {
            // A read failure still propagates; the finally block only closes the streams.
            deserialize(input);
            return;
        }
        finally
        {
            closeQuietly(bytes);
            closeQuietly(input);
        }
    }

    public Pair getFilter(int index)
        throws IndexOutOfBoundsException
    {
        return (Pair)this.searchFilters.elementAt(index);
    }

    public int getFilterCount()
    {
        return this.searchFilters.size();
    }

    public String getResultStyle()
    {
        return this.resultStyle;
    }

    public String getValue(String key)
    {
        // Every stored pair must have a non-null key, since getKey().equals is called on it, and
        // the same holds for indexOf, removeByKey and removeFilter; returns null when no key
        // matches.
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            Pair filter = (Pair)this.searchFilters.elementAt(i);
            if (filter.getKey().equals(key)) {
                return filter.getValue();
            }
            i += 1;
        }
        return null;
    }

    protected int indexOf(String key)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            if (((Pair)this.searchFilters.elementAt(i)).getKey().equals(key)) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    protected boolean removeByKey(String key)
    {
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            if (((Pair)this.searchFilters.elementAt(i)).getKey().equals(key))
            {
                this.searchFilters.removeElementAt(i);
                return true;
            }
            i += 1;
        }
        return false;
    }

    protected boolean removeFilter(Pair filter)
    {
        // A pair is removed only if both its key and its value equal the given ones, and only the
        // first such pair is removed.
        int i = 0;
        int j = this.searchFilters.size();
        while (i < j)
        {
            if ((((Pair)this.searchFilters.elementAt(i)).getKey().equals(filter.getKey())) &&
                    (((Pair)this.searchFilters.elementAt(i)).getValue().equals(filter.getValue())))
            {
                this.searchFilters.removeElementAt(i);
                return true;
            }
            i += 1;
        }
        return false;
    }

    public void serialize(DataOutputStream output)
        throws IOException
    {
        RecordSerializer.writePairList(output, this.searchFilters);
        RecordSerializer.writeOptionalString(output, getResultStyle());
    }

    public void setBrand(String brand)
    {
        addFilter(new Pair("brand", brand));
    }

    public void setBrandWithValue(String brand, String value)
    {
        Pair filter = new Pair("brand", brand);
        // Brand values go in attribute slot 2, while setCategoryWithValue uses slot 1.
        filter.setAttribute(2, value);
        addFilter(filter);
    }

    public void setCategory(String category)
    {
        addFilter(new Pair("category", category));
    }

    public void setCategoryWithValue(String category, String value)
    {
        Pair filter = new Pair("category", category);
        filter.setAttribute(1, value);
        addFilter(filter);
    }

    /** Replaces the filter with the same key, or adds it if none exists. */
    public void setFilter(Pair filter)
    {
        // Only the first pair with this key is replaced; any later duplicates stay.
        int i = indexOf(filter.getKey());
        if (i == -1)
        {
            addFilter(filter);
            return;
        }
        this.searchFilters.setElementAt(filter, i);
    }

    public void setName(String name)
    {
        setFilter(new Pair("name", name));
    }

    public void setResultStyle(String resultStyle)
    {
        this.resultStyle = resultStyle;
    }

    public void setSource(byte source)
    {
        // Byte 0 maps to user, 1 to carousel, and any other value, for example 2 or 7, to
        // navigation.
        String sourceName = source == 0 ? "user" : source == 1 ? "carousel" : "navigation";
        setFilter(new Pair("source", sourceName));
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try
        {
            serialize(output);
        }
        finally
        {
            closeQuietly(bytes);
            closeQuietly(output);
        }
        // Reading after close works because closing a ByteArrayOutputStream has no effect and
        // DataOutputStream writes straight through to it.
        return bytes.toByteArray();
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < this.searchFilters.size())
        {
            builder.append(((Pair)this.searchFilters.elementAt(i)).toString());
            builder.append(", ");
            i += 1;
        }
        // Each pair is followed by a comma and a space, so two filters give A, B, ResultStyle: and
        // then the style, which prints as null when unset.
        builder.append("ResultStyle: ").append(this.resultStyle);
        return builder.toString();
    }
}
