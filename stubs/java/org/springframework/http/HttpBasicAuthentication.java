// Stand-in for Spring for Android's org.springframework.http.HttpBasicAuthentication (2.x, not served): HTTP Basic.
package org.springframework.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpBasicAuthentication extends HttpAuthentication {
    private final String username;
    private final String password;

    public HttpBasicAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getHeaderValue() {
        return "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
