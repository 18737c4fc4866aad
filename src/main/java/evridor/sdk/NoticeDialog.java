package evridor.sdk;

import com.jalnetec.nb.data.EventLocation;

public class NoticeDialog extends AbstractNotice {
    /**
     * These values only order notices: CRITICAL 100 > HIGH 90 > ELEVATED 80 > LOW 70 > NORMAL 0.
     */
    private static final int PRIORITY_NORMAL = 0;
    private static final int PRIORITY_CRITICAL = 100;
    private static final int PRIORITY_HIGH = 90;
    private static final int PRIORITY_ELEVATED = 80;
    private static final int PRIORITY_LOW = 70;
    private boolean confirmed = false;
    private String category;
    
    /**
     * Sets the content to display upon accepting the dialog
     *
     * @param content
     *            the content to set
     */
    public void setAcceptContent(EventLocation content) {
        this.icon = content;
    }
    
    /**
     * Sets the call back method invoked after the user gets the dialog
     * and have entered into the choice
     *
     * @param callback Call back method upon validation
     */
    public void setCallback(NoticeAction callback){
        this.action = callback;
    }
    
    /**
     * Sets the type of the notice and derives its type code from it. Known
     * types are eula, motd, upgrade, subscription, license, probes_eula,
     * purchase, warning, auto_upgrade and push_notification.
     *
     * @param type
     *            the type
     */
    public void setType(String type) {
        this.messageType = type;
        // Matching ignores case, and unknown types get code 0 and normal priority; a null type
        // throws NullPointerException. Codes are not in list order (push_notification 8, warning
        // 9), and getPriority compares these exact numbers.
        this.type = type.equalsIgnoreCase("eula") ? (byte) 1
                : type.equalsIgnoreCase("motd") ? (byte) 2
                        : type.equalsIgnoreCase("upgrade") ? (byte) 3
                                : type.equalsIgnoreCase("subscription") ? (byte) 4
                                        : type.equalsIgnoreCase("license") ? (byte) 5
                                                : type.equalsIgnoreCase("probes_eula") ? (byte) 6
                                                        : type.equalsIgnoreCase("purchase") ? (byte) 7
                                                                : type.equalsIgnoreCase("warning") ? (byte) 9
                                                                        : type.equalsIgnoreCase("auto_upgrade") ? (byte) 10
                                                                                : type.equalsIgnoreCase("push_notification") ? (byte) 8
                                                                                        : (byte) 0;
    }

    /**
     * mark if this notice is shown again or not.
     * @param showAgain
     */
    public void setShowAgain(boolean showAgain){
        this.confirmationRequired = showAgain;
    }
    
    /**
     * Marks the notice as mandatory. A mandatory upgrade gets the highest priority.
     *
     * @param mandatory
     *            whether the notice is mandatory
     */
    public void setMandatory(boolean mandatory){
        this.exitOnDecline = mandatory;
    }
    
    /**
     * notify wakes one thread blocked in validate, which then reads confirmed.
     */
    void setConfirmed(boolean confirmed){
        this.confirmed = confirmed;
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Sets the content to display upon declining the dialog
     *
     * @param content
     *            the content to set
     */
    public void setDeclineContent(EventLocation content) {
        this.secondaryIcon = content;
    }
    
    /**
     * Sets the message to be shown by the dialog
     *
     * @param message
     *            the message
     */
    public void setMessage(String message) {
        this.acceptText = message;
    }
    
    /**
     * Sets the label to be displayed on the accept button
     *
     * @param label
     *            the label to use
     */
    public void setAcceptLabel(String label) {
        this.centerText = label;
    }
    
    /**
     * Sets the label to be displayed on the decline button
     *
     * @param label
     *            the label to set
     */
    public void setDeclineLabel(String label) {
        this.declineText = label;
    }
    
    void showDialogAsync(String msg) {
        new MessageConfirmRequest(this, msg).start();
    }
    
    /**
     * Sets the category of this notice
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }
    
    /**
     * Validate the acceptance of the notice. If confirmation is required and the
     * notice has not been confirmed yet, the dialog is presented and this call
     * waits for the user's choice.
     *
     * @param message the message to show
     * @return true if this notice is confirmed, false otherwise.
     */
    @Override
    public boolean validate(String message){
        // Nothing is shown when no confirmation is required or the notice is already confirmed.
        if (isConfirmationRequired() && !confirmed) {
            synchronized (this) {
                // The dialog starts while this lock is held. A setConfirmed from the dialog cannot
                // enter its synchronized block until wait releases the lock, so its notify cannot
                // be lost.
                showDialogAsync(message);
                try {
                    // An interrupt ends the wait early. validate then returns whatever confirmed
                    // holds at that moment.
                    this.wait();
                } catch (InterruptedException e) {
                    // interrupted: return the current confirmation state
                    Thread.currentThread().interrupt();
                }
            }
        }
        return confirmed;
    }
    
    /**
     * Only eula, motd and upgrade have their own priorities. A mandatory upgrade gets 100 and an
     * optional one 80.
     */
    int getPriority() {
        if (type == 1) {
            return PRIORITY_HIGH;
        } else if (type == 2) {
            return PRIORITY_LOW;
        } else if(type == 3) {
            if (this.exitOnDecline){
                return PRIORITY_CRITICAL;
            }
            return PRIORITY_ELEVATED;
        } else {
            return PRIORITY_NORMAL;
        }
    }
    
    /**
     * @param language
     *            the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }
}
