package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Holds the five optional string attributes of an "asr-event" element and converts them to and
 * from a TpsNode or TpsElement.
 */
public class AsrEvent
{

    private static final int TYPE_ID = 12;
    private static final int TYPE_FLAGS = 31;
    private String screen;
    private String text;
    private String providerSessionId;
    private String sessionId;
    private String userLang;

    public AsrEvent()
    {
    }

    /**
     * Returns null for a null node. Each attribute is stored exactly as AttrStrings.getString
     * returns it, so a missing attribute gives whatever that call yields for absence.
     */
    public static AsrEvent parse(TpsNode tpsnode)
    {
        if(tpsnode == null)
        {
            return null;
        } else
        {
            AsrEvent event = new AsrEvent();
            event.setScreen(AttrStrings.getString(tpsnode, "asr-screen"));
            event.setText(AttrStrings.getString(tpsnode, "asr-text"));
            event.setProviderSessionId(AttrStrings.getString(tpsnode, "provider-session-id"));
            event.setSessionId(AttrStrings.getString(tpsnode, "session-id"));
            event.setUserLang(AttrStrings.getString(tpsnode, "user-lang"));
            return event;
        }
    }

    /**
     * Null fields are left out, so a field set to null is absent from the element rather than
     * written as empty.
     */
    public TpsElement toElement()
    {
        TpsElement element = new TpsElement("asr-event");
        if(screen != null)
        {
            AttrStrings.putString(element, "asr-screen", screen);
        }
        if(text != null)
        {
            AttrStrings.putString(element, "asr-text", text);
        }
        if(providerSessionId != null)
        {
            AttrStrings.putString(element, "provider-session-id", providerSessionId);
        }
        if(sessionId != null)
        {
            AttrStrings.putString(element, "session-id", sessionId);
        }
        if(userLang != null)
        {
            AttrStrings.putString(element, "user-lang", userLang);
        }
        return element;
    }

    public String getProviderSessionId()
    {
        return providerSessionId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setScreen(String s)
    {
        screen = s;
    }

    public void setText(String s)
    {
        text = s;
    }

    public void setProviderSessionId(String s)
    {
        providerSessionId = s;
    }

    public void setSessionId(String s)
    {
        sessionId = s;
    }

    public void setUserLang(String s)
    {
        userLang = s;
    }

    public String getScreen()
    {
        return screen;
    }

    public String getText()
    {
        return text;
    }

    public String getUserLang()
    {
        return userLang;
    }

    /**
     * Unlike toElement, this always writes all five child elements. A null field becomes an empty
     * element, so null and "" look the same here.
     */
    public String toXmlString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // The boolean literal concatenates to the text "false", so the root carries
        // attribute="false" while every child carries attribute="true".
        stringbuffer.append("<asr-event" + " attribute=\"" + false + "\">");
        String s = screen;
        stringbuffer.append("<asr-screen" + " attribute=\"true\" type=\"string\">");
        if(s != null)
        {
            stringbuffer.append(escapeXml(screen));
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</asr-screen>");
        String s1 = text;
        stringbuffer.append("<asr-text" + " attribute=\"true\" type=\"string\">");
        if(s1 != null)
        {
            stringbuffer.append(escapeXml(text));
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</asr-text>");
        String s2 = providerSessionId;
        stringbuffer.append("<provider-session-id" + " attribute=\"true\" type=\"string\">");
        if(s2 != null)
        {
            stringbuffer.append(escapeXml(providerSessionId));
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</provider-session-id>");
        String s3 = sessionId;
        stringbuffer.append("<session-id" + " attribute=\"true\" type=\"string\">");
        if(s3 != null)
        {
            stringbuffer.append(escapeXml(sessionId));
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</session-id>");
        String s4 = userLang;
        stringbuffer.append("<user-lang" + " attribute=\"true\" type=\"string\">");
        if(s4 != null)
        {
            stringbuffer.append(escapeXml(userLang));
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</user-lang>");
        stringbuffer.append("</asr-event>");
        return stringbuffer.toString();
    }

    private static String escapeXml(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
