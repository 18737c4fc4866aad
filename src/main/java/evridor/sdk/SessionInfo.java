/*
 * Holds the two session fields, a binary active session and an optional numeric client session. It
 * can read them from a TPS node and write them back as a TPS element or as hand-built XML. An
 * absent field is null and is left out of both outputs.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrWriter;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class SessionInfo
{
	private static final int SHIFT = 3;
	private static final int MASK = 91;

	/**
	 * Returns null for a null node. Otherwise it returns an object with only the attributes that
	 * are present, so a node with neither gives both fields null.
	 */
	public static SessionInfo fromTps(TpsNode tpsNode)
	{
		SessionInfo sessionInfo = null;

		if (tpsNode != null)
		{
			sessionInfo = new SessionInfo();

			if (tpsNode.hasAttr("active-session"))
			{
				sessionInfo.setActiveSession(tpsNode.getAttr("active-session"));
			}

			if (tpsNode.hasAttr("client-session"))
			{
				// The value is boxed so that null can stay apart from a real zero client session.
				Long l = new Long(TypedAttrReader.readLong(tpsNode, "client-session"));
				sessionInfo.setClientSession(l);
			}
		}
		return sessionInfo;
	}

	private byte[] activeSession;
	private Long clientSession;

	public void setActiveSession(byte[] activeSession)
	{
		this.activeSession = activeSession;
	}

	public byte[] getActiveSession()
	{
		return activeSession;
	}

	public Long getClientSession()
	{
		return clientSession;
	}

	/**
	 * The element is named session-info and holds only the attributes whose fields are non-null.
	 */
	public TpsElement toTps()
	{
		TpsElement sessionTps = new TpsElement("session-info");
		if (activeSession != null)
		{
			sessionTps.setAttr("active-session", activeSession);
		}

		if (clientSession != null)
		{
			AttrWriter.setLongAttr(sessionTps, "client-session", clientSession);
		}
		return sessionTps;
	}

	public void setClientSession(Long clientSession)
	{
		this.clientSession = clientSession;
	}

	/**
	 * Escaping is done by hand. The binary active session is encoded with the encoder of the
	 * current NavContext session, so that session must be available when active session is set.
	 */
	public String toXml()
	{
		StringBuffer sessionXml = new StringBuffer();
		sessionXml.append("<session-info attribute=\"false\">");
		
		if (activeSession != null)
		{
			String s = NavContext.getInstance().getSession().getEncoder().encode(activeSession);
			sessionXml.append("<active-session attribute=\"true\" type=\"binary\">");
			sessionXml.append(s);
			sessionXml.append("</active-session>");
		}

		if (clientSession != null)
		{
			sessionXml.append("<client-session attribute=\"true\" type=\"uint64\">");
			// The number is written as decimal digits in a uint64-typed element, so a negative
			// long would still appear with its sign.
			sessionXml.append(clientSession.longValue());
			sessionXml.append("</client-session>");
		}
		
		sessionXml.append("</session-info>");
		return sessionXml.toString();
	}
}
