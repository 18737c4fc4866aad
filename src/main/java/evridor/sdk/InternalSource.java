/*
 * Marker value with no fields. parse returns a new instance for any non-null node and null for
 * null. toTps emits an empty "internal-source" element, and toXmlString writes an empty element
 * pair with attribute set to "false".
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement1;
import com.jalnetec.tps.TpsNode;

public class InternalSource
{

	private static final int TAG_ID = 50;
	private static final int TAG_FLAGS = 0;
    public InternalSource()
    {
    }

    public static InternalSource parse(TpsNode elem)
    {
        if(elem == null)
        {
            return null;
        }
        return new InternalSource();
    }

    public TpsElement1 toTps()
    {
        return new TpsElement1("internal-source");
    }

    public String toXmlString()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<internal-source");
        xml.append(" attribute=");
        xml.append("\"false\"");
        xml.append(">");
        xml.append("</internal-source>");
        return xml.toString();
    }
}
