/*
 * Holds an ordered Vector of ExternalApp templates and converts it to and from a TpsElement tree
 * or XML text. fromElement passes each "extapp" child of a node to ExternalApp.parse, and
 * toTpsElement and toXml write the templates back in insertion order under an
 * extapp-templates-content root.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

public class ExtAppTemplates
{

    private Vector templates = new Vector();

    public ExtAppTemplates()
    {
    }

    public static ExtAppTemplates fromElement(com.jalnetec.tps.TpsNode node)
    {
        // A null node yields null rather than an empty collection.
        if(node == null)
            return null;
        ExtAppTemplates appTemplates = new ExtAppTemplates();
        for(Enumeration apps = node.findChild("extapp"); apps.hasMoreElements();)
        {
            ExternalApp app = ExternalApp.parse((com.jalnetec.tps.TpsNode)apps.nextElement());
            appTemplates.addTemplate(app);
        }

        return appTemplates;
    }

    public com.jalnetec.tps.TpsElement toTpsElement()
    {
        com.jalnetec.tps.TpsElement element = new com.jalnetec.tps.TpsElement("extapp-templates-content");
        for(int i = 0; i < templates.size(); i++)
            element.addChild(((ExternalApp)templates.elementAt(i)).toElement());

        return element;
    }

    /**
     * Returns the field itself, so changes made through it alter this object's templates.
     */
    public Vector getTemplates()
    {
        return templates;
    }

    /**
     * Appends with no duplicate check.
     */
    public void addTemplate(ExternalApp app)
    {
        templates.addElement(app);
    }

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<extapp-templates-content attribute=\"false\">");
        for(int i = 0; i < templates.size(); i++)
            xml.append(((ExternalApp)templates.elementAt(i)).toXml());

        xml.append("</extapp-templates-content>");
        return xml.toString();
    }
}
