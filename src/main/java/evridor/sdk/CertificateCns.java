package evridor.sdk;

import java.security.cert.X509Certificate;
import java.util.LinkedList;
import javax.security.auth.x500.X500Principal;

/**
 * The utility methods of getting an array of Certificate CNs string.
 * 
 * <p>It holds methods of getting certificate CNs string from a X509Certificate.
 */
public class CertificateCns {

    /**
     * Get CNs From a X509Certificate.
     * 
     * @param x509Certificates The X509Certificate
     * @return The CN values of the certificate subject, or null if there are none
     */
	public static String[] getCNs(X509Certificate x509Certificates) {
		// Every unescaped comma- or plus-separated part of the subject string is checked on its
		// own, so a subject with several CN parts yields several values.
		LinkedList vector = new LinkedList();
		String subjectDN = x509Certificates.getSubjectX500Principal().getName(X500Principal.RFC2253);
		StringBuffer key = new StringBuffer();
		for (int i = 0; i <= subjectDN.length(); i++) {
			char c = i < subjectDN.length() ? subjectDN.charAt(i) : ',';
			if (c == '\\' && i + 1 < subjectDN.length()) {
				key.append(subjectDN.charAt(++i));
			} else if (c == ',' || c == '+') {
				// Only a part whose attribute type is CN is taken, and the value is the rest of it.
				if (key.toString().startsWith("CN=")) { //$NON-NLS-1$
					vector.add(key.substring("CN=".length())); //$NON-NLS-1$
				}
				key.setLength(0);
			} else {
				key.append(c);
			}
		}
		if (!vector.isEmpty()) {
			String[] cns = new String[vector.size()];
			vector.toArray(cns);
			return cns;
		}
		// Callers get null, not an empty array, when the subject holds no CN.
		return null;
	}

}
