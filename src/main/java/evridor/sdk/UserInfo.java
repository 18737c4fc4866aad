/*
 * Carries a client GUID and an MDN number and converts them between TPS nodes and an XML form.
 * fromAttributes builds an instance from a node, while toTpsObject and toXml write back only the
 * fields that are set. toXml encodes the GUID through the encoder of the current NavContext
 * session, so that session must be available before toXml is called on an instance with a GUID.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrWriter;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Hashtable;

public class UserInfo
{
    private static final Hashtable sCacheByName = new Hashtable(2);
    private static final Hashtable sCacheById = new Hashtable(2);

    public static UserInfo fromAttributes(TpsNode node)
    {
        // A null node gives null rather than an empty instance. Attributes that are absent leave
        // the matching field null, and the writers then skip that field.
        if (node == null)
            return null;

        UserInfo userInfo = new UserInfo();

        if (node.hasAttr("client-guid"))
        {
            userInfo.setClientGuid(node.getAttr("client-guid"));
        }
        if (node.hasAttr("mdn"))
        {
            userInfo.setMdn(new Long(TypedAttrReader.read(node, "mdn")));
        }
        return userInfo;
    }

    public Long getMdn()
    {
        return mdn;
    }

    public TpsElement toTpsObject()
    {
        TpsElement tpsNode = new TpsElement("user-info");
        if (clientGuid != null)
        {
            tpsNode.setAttr("client-guid", clientGuid);
        }
        if (mdn != null)
        {
            AttrWriter.write(tpsNode, "mdn", mdn);
        }
        return tpsNode;
    }

    public void setClientGuid(byte[] clientGuid)
    {
        this.clientGuid = clientGuid;
    }

    public void setMdn(Long mdn)
    {
        this.mdn = mdn;
    }

    private byte[] clientGuid;
    private Long mdn;

    public byte[] getClientGuid()
    {
        return clientGuid;
    }

    public String toXml()
    {
        StringBuffer retval = new StringBuffer();
        retval.append("<user-info attribute=\"false\">");
        if (clientGuid != null)
        {
            final String valueStr = NavContext.getInstance().getSession().getEncoder().encode(clientGuid);
            retval.append("<client-guid attribute=\"true\" type=\"binary\">");
            retval.append(valueStr);
            retval.append("</client-guid>");
        }
        if (mdn != null)
        {
            retval.append("<mdn attribute=\"true\" type=\"uint64\">");
            // The MDN is appended as a decimal number inside an element tagged uint64.
            retval.append(mdn.longValue());
            retval.append("</mdn>");
        }

        retval.append("</user-info>");
        return retval.toString();
    }

}
