// Stand-in for ua.naiksoftware.stomp.dto.StompMessage (not served): a STOMP 1.2 frame, its text form and parsing.
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {
    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() { return command; }

    public List<StompHeader> getStompHeaders() { return headers; }

    public String getPayload() { return payload; }

    public String findHeader(String key) {
        for (StompHeader h : headers) if (h.getKey().equals(key)) return h.getValue();
        return null;
    }

    /** The frame as sent: command, headers (escaped except in CONNECT), blank line, body, NUL. */
    public String compile() {
        boolean escape = !command.equals("CONNECT");
        StringBuilder b = new StringBuilder(command).append('\n');
        for (StompHeader h : headers) b.append(escape ? escape(h.getKey()) : h.getKey()).append(':').append(escape ? escape(h.getValue()) : h.getValue()).append('\n');
        return b.append('\n').append(payload != null ? payload : "").append('\0').toString();
    }

    /** Parses one frame; null for a heart-beat (an empty line). */
    public static StompMessage from(String data) {
        int end = data.indexOf('\0');
        if (end >= 0) data = data.substring(0, end);
        data = data.replaceFirst("^[\r\n]+", "");
        // For an empty or blank frame the library returns a message with command UNKNOWN and the
        // data as payload. This stub returns null instead, which StompClient's onMessage skips as
        // a heart-beat.
        if (data.isEmpty()) return null;
        int split = data.indexOf("\n\n");
        int crlf = data.indexOf("\r\n\r\n");
        int bodyAt = crlf >= 0 && (split < 0 || crlf < split) ? crlf + 4 : split >= 0 ? split + 2 : data.length();
        String[] lines = data.substring(0, Math.min(bodyAt, data.length())).trim().split("\r?\n");
        boolean unescape = !lines[0].equals("CONNECTED");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) continue;
            String k = lines[i].substring(0, colon), v = lines[i].substring(colon + 1);
            headers.add(new StompHeader(unescape ? unescape(k) : k, unescape ? unescape(v) : v));
        }
        return new StompMessage(lines[0], headers, bodyAt < data.length() ? data.substring(bodyAt) : "");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { b.append(c); continue; }
            char n = s.charAt(++i);
            b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
        }
        return b.toString();
    }
}
