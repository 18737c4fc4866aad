/*
 * Holds five optional string fields of an asr event and converts them to and from the Tps format.
 * parse fills each field from a TpsNode attribute. toElement writes back only the fields that are
 * set, while toXmlString renders all five as child elements whether set or not. The setters and
 * getters give plain access between these conversions, and no value is checked or normalised on
 * the way.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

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
     * Returns null for a null node. Otherwise each field is read from the attribute with the
     * matching Tps name, so screen comes from asr-screen, text from asr-text and so on. Whatever
     * AttrStrings.getString yields for an absent attribute is stored as it is.
     */
    public static AsrEvent parse(TpsNode node)
    {
        if(node == null)
        {
            return null;
        } else
        {
            AsrEvent event = new AsrEvent();
            event.setScreen(AttrStrings.getString(node, "asr-screen"));
            event.setText(AttrStrings.getString(node, "asr-text"));
            event.setProviderSessionId(AttrStrings.getString(node, "provider-session-id"));
            event.setSessionId(AttrStrings.getString(node, "session-id"));
            event.setUserLang(AttrStrings.getString(node, "user-lang"));
            return event;
        }
    }

    /**
     * Each null field is skipped, so an event with nothing set yields a bare asr-event element
     * with no attributes.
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

    public void setScreen(String value)
    {
        screen = value;
    }

    public void setText(String value)
    {
        text = value;
    }

    public void setProviderSessionId(String value)
    {
        providerSessionId = value;
    }

    public void setSessionId(String value)
    {
        sessionId = value;
    }

    public void setUserLang(String value)
    {
        userLang = value;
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
     * Unlike toElement, this writes every field, and a null field becomes an empty element. For
     * text a<b with nothing else set, the output holds <asr-text attribute="true"
     * type="string">a&lt;b</asr-text> and four empty siblings. All of them sit inside <asr-event
     * attribute="false">, where the boolean false is concatenated in as text.
     */
    public String toXmlString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<asr-event" + " attribute=\"" + false + "\">");
        String screenValue = screen;
        buffer.append("<asr-screen" + " attribute=\"true\" type=\"string\">");
        if(screenValue != null)
        {
            buffer.append(escapeXml(screen));
        } else
        {
            buffer.append("");
        }
        buffer.append("</asr-screen>");
        String textValue = text;
        buffer.append("<asr-text" + " attribute=\"true\" type=\"string\">");
        if(textValue != null)
        {
            buffer.append(escapeXml(text));
        } else
        {
            buffer.append("");
        }
        buffer.append("</asr-text>");
        String providerSessionIdValue = providerSessionId;
        buffer.append("<provider-session-id" + " attribute=\"true\" type=\"string\">");
        if(providerSessionIdValue != null)
        {
            buffer.append(escapeXml(providerSessionId));
        } else
        {
            buffer.append("");
        }
        buffer.append("</provider-session-id>");
        String sessionIdValue = sessionId;
        buffer.append("<session-id" + " attribute=\"true\" type=\"string\">");
        if(sessionIdValue != null)
        {
            buffer.append(escapeXml(sessionId));
        } else
        {
            buffer.append("");
        }
        buffer.append("</session-id>");
        String userLangValue = userLang;
        buffer.append("<user-lang" + " attribute=\"true\" type=\"string\">");
        if(userLangValue != null)
        {
            buffer.append(escapeXml(userLang));
        } else
        {
            buffer.append("");
        }
        buffer.append("</user-lang>");
        buffer.append("</asr-event>");
        return buffer.toString();
    }

    /**
     * Replaces the five XML special characters with entities and copies every other char
     * unchanged, so & becomes &amp; and ' becomes &apos;. The argument must not be null because
     * length() is called first, and toXmlString checks each field before calling. The buffer
     * starts at the input length and grows when entities lengthen the text.
     */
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
