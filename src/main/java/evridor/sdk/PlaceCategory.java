/*
 * Holds a place category with a code, a name and an optional parent category, and converts it to
 * and from TPS nodes and XML text. Parents nest recursively: each level becomes a child category
 * element, so a chain of any depth is read and written by the same methods calling themselves.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class PlaceCategory
{
    private static final int MAX_CODE_LEN = 17;
    private static final int MIN_CODE_LEN = 3;
    private String code;
    private PlaceCategory parent;
    private String name;
    
    public static PlaceCategory fromTps(TpsNode node)
    {
        if (node == null)
        {
            return null;
        }
        
        // The recursive call returns null once no category child is found, which ends the parent
        // chain.
        PlaceCategory pc = new PlaceCategory();
        pc.setParent(fromTps(AttrChild.getChild(node, "category")));
        pc.setCode(AttrStrings.getString(node, "code"));
        pc.setName(AttrStrings.getString(node, "name"));
        return pc;
    }
    
    public TpsElement toTps()
    {
        TpsElement  pcNode = new TpsElement("category");
        
        // The parent element is added before the code and name strings, whereas toXml writes it
        // after them.
        if (parent != null)
        {
            pcNode.addChild(parent.toTps());
        }
        
        if (code != null)
            AttrStrings.addString(pcNode,"code",code);
        if (name != null)
            AttrStrings.addString(pcNode,"name",name);
        
        return pcNode;
    }
    
    public PlaceCategory()
    {
        
    }
    
    public PlaceCategory getParent()
    {
        return parent;
    }
    public void setParent(PlaceCategory parent)
    {
        this.parent = parent;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getCode()
    {
        return code;
    }
    public void setCode(String code)
    {
        this.code = code;
    }
    
    /**
     * Escapes only &, < and >; quotes pass unchanged. For example a&b becomes a&amp;b.
     */
    private static String escapeXml(String s)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '&')
                out.append("&amp;");
            else if (c == '<')
                out.append("&lt;");
            else if (c == '>')
                out.append("&gt;");
            else
                out.append(c);
        }
        return out.toString();
    }
    
    public String toXml() 
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<category attribute=\"false\">");
               
        String tempCode = code;        
        // code and name elements are always written, empty when the value is null, so a bare
        // category yields both tags with no text.
        xml.append("<code attribute=\"true\" type=\"string\">");
        if(tempCode != null) {
            xml.append(escapeXml(code));
        } else {
            xml.append("");
        }
        xml.append("</code>");                
        
        String tempName = name;
        xml.append("<name attribute=\"true\" type=\"string\">");
        if(tempName != null) {
            xml.append(escapeXml(name));
        } else {
            xml.append("");
        }  
        xml.append("</name>"); 
        
        // The parent's full XML, including its own parents, is nested after name.
        if(parent != null) {
            xml.append(parent.toXml());
        } 
        
        xml.append("</category>");
        return xml.toString();            
    }
}
