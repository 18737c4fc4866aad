/*
 * Keeps its text in the description2 field of a ClippingRecord. Both constructors create that
 * record, so getText and setText never meet a null record.
 */
package evridor.sdk;

public class TextValue extends IterationRequest {

    ClippingRecord text;

    public TextValue() {
        text = new ClippingRecord();
    }

    public TextValue(String t) {
        text = new ClippingRecord();
        text.setDescription2(t);
    }

    public void setText(String text) {
        this.text.setDescription2(text);
    }

    public String getText() {
        return this.text.getDescription2();
    }
}
