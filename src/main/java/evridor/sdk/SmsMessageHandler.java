/*
 * Receives SMS text on a worker task, checks its signature, splits the verified payload into
 * tokens and offers them in turn to registered EntryFilter handlers. The singleton registers
 * itself as the first handler and turns kind codes 2 to 5 into listener callbacks. Legacy mode
 * expects a 20-character tag before a base64 body split on '|'. Other modes expect ';'-separated
 * text ending in a tag, and tokens are split on ';'. Unverified or unhandled messages reach the
 * listener unchanged.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * Handler for SMS messages
 */
public class SmsMessageHandler extends ContextualFactory implements EntryFilter {

    private static SmsMessageHandler instance;

    private ActionCallback listener;

    // vector of handlers
    private Vector handlers;

    private static final int MIN_SIGNED_LENGTH = 36;

    private final static String EMPTY_STRING = "";

    /**
     * Gets singleton SMS handler.
     * 
     * @return SmsMessageHandler instance
     */
    public static SmsMessageHandler getInstance() {
        // Lazily created on first call with no synchronization, so callers should share one
        // thread.
        if (instance == null) {
            instance = new SmsMessageHandler();
        }
        return instance;
    }

    private SmsMessageHandler() {
        handlers = new Vector(1);
        // Being first in the list, this instance sees every verified message before any added
        // handler.
        handlers.addElement(this);
        // push us in
        setInstance(this);
    }

    private static void setInstance(SmsMessageHandler inst) {
        instance = inst;
    }

    public void setListener(ActionCallback callback) {
        listener = callback;
    }

    /**
     * Adds a message handler.
     * 
     * @param handler SMS handler
     */
    public void addHandler(EntryFilter handler) {
        handlers.addElement(handler);
    }

    @Override
    public boolean onMessage(TokenSpec s) {
        final int kind = s.getKindCode();
        // Any other kind returns false, so processSms moves on to the next handler.
        switch (kind) {
            case 2: {
                // web to mobile sync
                String numbers = s.getToken(2);
                // Token 2 holds a comma-separated list that is trimmed and split before it reaches
                // onList.
                String[] set = StringUtils2.splitTrimmed(numbers, ',', true);
                listener.onList(set);
                if (DebugConfig.networkEnabled) {
                    NavLogger.logSMS("Web Sync SMS");
                }
                return true;
            }
            case 3: {
                // place message
                handlePlaceMessage(s);
                return true;
            }
            case 4: {
                String ident = s.getToken(2);
                String xmlData = s.getToken(3);
                String code = s.getToken(0);
                // The boolean passed on is true when token 2 matches EMPTY_STRING, ignoring case.
                listener.onAction(code, ident.equalsIgnoreCase(EMPTY_STRING), xmlData);
                if (DebugConfig.networkEnabled) {
                    NavLogger.logSMS("Place Message Error SMS");
                }
                return true;
            }
            case 5: {
                String id = s.getToken(2);
                String value = s.getToken(3);
                String rev = s.getToken(4);
                listener.onConfirm(id.equalsIgnoreCase(EMPTY_STRING), value, rev);
                if (DebugConfig.networkEnabled) {
                    NavLogger.logSMS("POI Update SMS ");
                }
                return true;
            }
            default:
                return false;

        }
    }

    private void handlePlaceMessage(TokenSpec span) {
        PlaceRecord rec = new PlaceRecord();
        // The local named legacy is true outside legacy mode. There the state comes from token 0,
        // the name from token 3, and the rest from tokens 4 to 7. In legacy mode the state is
        // null, the name is token 0, and the later fields shift down one token. A non-numeric
        // field throws, and processSms's catch logs it without telling the listener.
        boolean legacy = !InternalManager.getInstance().isLegacyMode();
        rec.setState(legacy ? span.getToken(0) : null);
        rec.setName(span.getToken(legacy ? 3 : 0));
        rec.setCity(span.getToken(2));
        rec.setTime(Long.parseLong(span.getToken(legacy ? 4 : 3)));
        rec.setIndex(Integer.parseInt(span.getToken(legacy ? 5 : 4)));
        rec.setTimeMillis(Long.parseLong(span.getToken(legacy ? 6 : 5)));
        rec.setAddress(span.getToken(legacy ? 7 : 6));
        if (DebugConfig.networkEnabled) {
            NavLogger.logSMS("Place Message SMS");
        }
        listener.onItem(rec);
    }

    public void removeHandler(EntryFilter handler) {
        handlers.removeElement(handler);
    }

    /**
     * Processes SMS message and calls handlers.
     * 
     * @param message SMS message text
     */
    private void processSms(String message) {
        try {
            boolean legacyMode = InternalManager.getInstance().isLegacyMode();
            if (DebugConfig.networkEnabled) {
                NavLogger.logSMS(message);
                NavLogger.logSMS(legacyMode + "");
            }
            final String payload;
            // The verifier depends on the mode, and so does the separator used for splitting
            // below.
            if (legacyMode) {
                payload = verifyAndDecodeSigned(message);
            } else {
                payload = verifyAndExtractPlain(message);
            }

            if (DebugConfig.networkEnabled) {
                NavLogger.logSMS(payload);
            }
            // A failed check still delivers the raw text, so the listener sees every incoming SMS
            // one way or another.
            if (payload == null) {
                // no verified payload fit to deliver
                listener.onMessage(message);
                return;
            }

            // split payload
            String[] rest = StringUtils2.splitTrimmed(payload, legacyMode ? '|' : ';', false);
            TokenSpec span = new TokenSpec(rest);
            // handle it
            int n = handlers.size();
            boolean handled = false;
            // Handlers are tried in insertion order, and the first one returning true stops the
            // loop.
            for (int i = 0; i < n && !handled; ++i) {
                EntryFilter handler = (EntryFilter)handlers.elementAt(i);
                handled = handler.onMessage(span);
            }
            if (!handled) {
                // not handled, deliver as normal
                listener.onMessage(message);
            }
        } catch (Exception e) {
            DebugLog2.logMessage("SMS Process exception " + e.getMessage(), 32768L, (byte) 1);
        }
    }

    private final String verifyAndExtractPlain(String message) {
        try {
            // The tag follows the last ';', the payload lies between the first and last ';', and
            // the signed text is everything before the last ';'. For example, "A;B;C;TAG" gives
            // tag "TAG", payload "B;C" and signed text "A;B;C". Text with no ';' makes substring
            // throw, and the method returns null.
            int semi = message.lastIndexOf(';');
            String hmac = message.substring(semi + 1);
            String payload = message.substring(message.indexOf(';') + 1, semi);
            String b64 = message.substring(0, semi);
            byte[] data = CryptoUtil.xorWithKey(b64, EMPTY_STRING);
            b64 = new String(CryptoUtil.base64Encode(data, data.length));
            // a tag shorter than the signed form's 20 hex digits (half the digest) would match too many digests
            if (hmac.length() >= 20 && CryptoUtil.hmacSha1Hex(b64, EMPTY_STRING).startsWith(hmac)) {
                return payload;
            } else {
                if (DebugConfig.networkEnabled) {
                    NavLogger.logSMS("Hmac mismatch");
                }
            }
        } catch (Exception e) {
            if (DebugConfig.networkEnabled) {
                NavLogger.logSMS(e.getMessage() + "");
            }
        }
        return null; // error or security violation
    }

    private final String verifyAndDecodeSigned(String message) {
        try {
            // A message needs at least 36 characters: a 20-character tag and a base64 body of 16
            // or more. The tag is matched against the HMAC of the still-encoded body, and only
            // then is the body decoded and XORed.
            if (message.length() >= MIN_SIGNED_LENGTH) {
                String tag = message.substring(0, 20);
                String payload = message.substring(20);
                if (CryptoUtil.hmacSha1Hex(payload, EMPTY_STRING).startsWith(tag)) {
                    return new String(CryptoUtil.xorWithKey(CryptoUtil.base64Decode(payload), EMPTY_STRING));
                }
                if (DebugConfig.networkEnabled) {
                    NavLogger.logSMS("Hmac mismatch");
                }
            }
        } catch (Exception e) {
            if (DebugConfig.networkEnabled) {
                NavLogger.logSMS(e.getMessage() + "");
            }
        }
        return null;
    }

    /**
     * SMS message received asynchronously.
     */
    @Override
    public void setLanguage(final String value) {
        // Without a worker the message is silently dropped; otherwise processing runs later on
        // that worker, not on the caller's thread.
        if (InternalManager.getInstance().getWorker() != null) {
            InternalManager.postEventSimple(new Task() {
                @Override
                public void execute() {
                    processSms(value);
                }
            });
        }
    }
}
