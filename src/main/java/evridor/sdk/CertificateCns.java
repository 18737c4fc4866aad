package evridor.sdk;

import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.StringTokenizer;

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
		// Every comma-separated part of the subject string is checked on its own, so a subject
		// with several CN parts yields several values.
		LinkedList vector = new LinkedList();
		String subjectDN = x509Certificates.getSubjectX500Principal().toString();
		StringTokenizer st = new StringTokenizer(subjectDN, ","); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			// CN= is matched anywhere in the part, and the value is the text after its first
			// occurrence.
			int index = key.indexOf("CN="); //$NON-NLS-1$ check if key has "CN"
			if (index >= 0) {
				index += "CN=".length(); //$NON-NLS-1$
				vector.add(key.substring(index));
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
