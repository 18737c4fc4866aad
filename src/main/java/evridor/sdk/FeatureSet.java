/*
 * Mutable holder pairing a feature Vector with a language string; both start null, and the setter
 * keeps the caller's Vector reference.
 */
package evridor.sdk;

import java.util.Vector;

public class FeatureSet {

	private Vector features = null;
	private String language = null;

	public FeatureSet() {
	}
	
	public void setFeatures(Vector f) {
		features = f;
	}

	public Vector getFeatures() {
		return features;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}
}
