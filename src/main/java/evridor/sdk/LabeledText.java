/*
 * Exposes a label string and a detail string through two getters.
 */
package evridor.sdk;

public interface LabeledText {
    String getLabel();

    String getDetail();
}
