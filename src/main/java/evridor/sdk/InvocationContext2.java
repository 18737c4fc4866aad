/*
 * Holds where and how an action was invoked: a point plus input source, invocation method, screen
 * id and source module strings. It converts this to and from TPS nodes and to an XML string. parse
 * reads each attribute and the point child from a node and returns null for a null node. toNode
 * writes only the fields that are set. toXmlString always emits the four string elements, empty
 * when unset, and appends the point only when present.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class InvocationContext2
{
	private static final int CONTEXT_CODE = 0x33;
    private static final int CONTEXT_VERSION = 0xf;
	private GeoPoint point;
    private String screenId;
    private String inputSource;
    private String invocationMethod;
    private String sourceModule;
    
    public static InvocationContext2 parse(TpsNode node)
    {
        if(node == null)
            return null;
        InvocationContext2 context = new InvocationContext2();
        context.setInputSource(AttrStrings.getString(node, "input-source"));
        context.setInvocationMethod(AttrStrings.getString(node, "invocation-method"));
        // A missing point child is passed to GeoPoint.fromElement as is; that method's handling of
        // the case decides the point value.
        context.setPoint(GeoPoint.fromElement(AttrChild.getChild(node, "point")));
        context.setScreenId(AttrStrings.getString(node, "screen-id"));
        context.setSourceModule(AttrStrings.getString(node, "source-module"));
        return context;
    }

    public GeoPoint getPoint()
    {
        return point;
    }
    
    public TpsElement toNode()
    {
        // Strings go out as attributes and the point as a child element, under the same names
        // parse reads back.
        TpsElement node = new TpsElement("invocation-context");
        if(inputSource != null)
            AttrStrings.setString(node, "input-source", inputSource);
        if(invocationMethod != null)
            AttrStrings.setString(node, "invocation-method", invocationMethod);
        if(point != null)
            node.addChild(point.toElement());
        if(screenId != null)
            AttrStrings.setString(node, "screen-id", screenId);
        if(sourceModule != null)
            AttrStrings.setString(node, "source-module", sourceModule);
        return node;
    }

    public void setPoint(GeoPoint point)
    {
        this.point = point;
    }

	public String getInputSource()
	{
		return inputSource;
	}

	public String getInvocationMethod()
	{
		return invocationMethod;
	}

	public String getScreenId()
	{
		return screenId;
	}

	public String getSourceModule()
	{
		return sourceModule;
	}

	/**
	 * Built by hand rather than from toNode: every string becomes a child element with attribute
	 * and type markers, and a null string becomes an empty element, so the output does not tell
	 * null from empty.
	 */
	public String toXmlString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("<invocation-context attribute=\"false\">");
		String prop = inputSource;
		buff.append("<input-source attribute=\"true\" type=\"string\">");
		if(prop != null)
			buff.append(inputSource);
		else
		{
			// Appending the empty string adds nothing; the element is left empty.
			buff.append("");
		}
		buff.append("</input-source>");
		prop = invocationMethod;
		buff.append("<invocation-method attribute=\"true\" type=\"string\">");
		if(prop != null)
			buff.append(invocationMethod);
		else
		{
			buff.append("");
		}
		buff.append("</invocation-method>");
		prop = screenId;
		buff.append("<screen-id attribute=\"true\" type=\"string\">");
		if(prop != null)
			buff.append(screenId);
		else
		{
			buff.append("");
		}
		buff.append("</screen-id>");
		prop = sourceModule;
		buff.append("<source-module attribute=\"true\" type=\"string\">");
		if(prop != null)
			buff.append(sourceModule);
		else
		{
			buff.append("");
		}
		buff.append("</source-module>");
		// The point's XML comes last, after the four string elements.
		if(point != null)
			buff.append(point.toXml());
		buff.append("</invocation-context>");
		return buff.toString();
	}

	public void setInputSource(String s)
	{
		inputSource = s;
	}

	public void setInvocationMethod(String s)
	{
		invocationMethod = s;
	}

	public void setScreenId(String s)
	{
		screenId = s;
	}

	public void setSourceModule(String s)
	{
		sourceModule = s;
	}
}
