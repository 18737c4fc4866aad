/*
 * Holds a recipient address and an optional display name, normalizing the address once when the
 * object is constructed.
 */
package evridor.sdk;

public class SocialRecipient {

    public static final String FACEBOOK = "facebook";
    
    private String recipient;

    private String name;

    /**
     * The name stays null with this constructor.
     */
    public SocialRecipient(String recipient) {
        this.recipient = normalize(recipient);
    }

    public SocialRecipient(String recipient, String name) {
        this.recipient = normalize(recipient);
        this.name = name;
    }

    /**
     * The original must not be null, since indexOf is called on it. Values that contain "@" or
     * equal "facebook" exactly are returned unchanged. Any other value goes through
     * StringUtils2.replaceAll2 four times, with "(", ")", "-" and " " in that order and an empty
     * replacement each time, and the result is then trimmed.
     */
    private String normalize(String original) {
        return (original.indexOf("@") == -1 && !original.equals(FACEBOOK)) ? StringUtils2
                .replaceAll2(
                StringUtils2.replaceAll2(
                        StringUtils2.replaceAll2(
                                StringUtils2.replaceAll2(original, "(", ""), ")", ""),
                        "-", ""),
                " ", "").trim() : original;
    }

    public String getRecipient() {
        return recipient;
    }
    
    public String getName(){
        return name;
    }
}
