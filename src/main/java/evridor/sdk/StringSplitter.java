/*
 * Splits a string on a literal delimiter, keeps empty pieces, and returns the pieces as an array.
 */
package evridor.sdk;

import java.util.Vector;

public class StringSplitter
{

    public StringSplitter()
    {
    }

    /**
     * Finds each delimiter from left to right, adds the text before it, and finally adds the text
     * after the last one. For example, "a,,b" split on "," gives {"a", "", "b"}, and a string
     * without the delimiter gives a one-element array.
     */
    public static String[] split(String s, String delimiter)
    {
        Vector vParts = new Vector();
        int delimPos = s.indexOf(delimiter);
        int posAfterLastDelim = 0;
        for(; delimPos != -1; delimPos = s.indexOf(delimiter, posAfterLastDelim))
        {
            if(delimPos >= posAfterLastDelim)
                vParts.addElement(s.substring(posAfterLastDelim, delimPos));
            posAfterLastDelim = delimPos + delimiter.length();
        }

        vParts.addElement(s.substring(posAfterLastDelim, s.length()));
        String results[] = new String[vParts.size()];
        int i = 0;
        do
        {
            if(i >= vParts.size())
                break;
            results[i] = vParts.elementAt(i).toString();
            i++;
        } while(true);
        return results;
    }
}
