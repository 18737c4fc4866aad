/*
 * Keeps an owner and a label inside a ClippingRecord, where the owner maps to its rect and the
 * label to its name2. The no-argument form leaves both unset until the setters run.
 */
package evridor.sdk;

/**
 * Search filter holder delegating to a ClippingRecord.
 */
public class DelegatingRoute extends SearchFilterHolder {

    ClippingRecord delegate;

    public DelegatingRoute() {
        delegate = new ClippingRecord();
    }

    public DelegatingRoute(PhoneContact owner, String label) {
        delegate = new ClippingRecord();
        delegate.setRect(owner);
        delegate.setName2(label);
    }

    public void setOwner(PhoneContact owner) {
        delegate.setRect(owner);
    }

    public void setLabel(String label) {
        delegate.setName2(label);
    }

    public PhoneContact getOwner() {
        return delegate.getRect();
    }

    public String getLabel() {
        return delegate.getName2();
    }
}
