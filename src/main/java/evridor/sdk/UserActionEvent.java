/*
 * Wraps a single action-name string and converts it to and from a user-action-event TPS element,
 * and also renders it as XML. fromTps returns null for a null node and otherwise copies the
 * action-name attribute into a new instance.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class UserActionEvent
{

    private static final int ID_CODE = 107;

    private static final int VERSION_CODE = 1;

    private String actionName;

    public static UserActionEvent fromTps(TpsNode source)
    {
        if ( source == null )
            return null;

        UserActionEvent userActionEvent = new UserActionEvent();

        userActionEvent.setActionName(AttrStrings.getString(source, "action-name"));

        return userActionEvent;
    }

    public TpsElement toTps()
    {
        TpsElement e = new TpsElement("user-action-event");

        // With a null name the element is written with no attribute at all, so reading it back
        // with fromTps gives whatever getString returns for a missing attribute.
        if ( actionName != null )
            AttrStrings.setString(e, "action-name", actionName);

        return e;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public String toXml()
    {
        StringBuffer xmlbf = new StringBuffer();
        xmlbf.append("<user-action-event attribute=\"false\">");
        // action-name
        String actionName = this.actionName;
        // Unlike toTps, this element is always written. A null name yields an empty action-name
        // element between its opening and closing tags.
        xmlbf.append("<action-name attribute=\"true\" type=\"string\">");
        if ( actionName != null )
        {
            xmlbf.append(this.actionName);
        }
        else
        {
            xmlbf.append("");
        }
        xmlbf.append("</action-name>");
        xmlbf.append("</user-action-event>");
        return xmlbf.toString();
    }

}
