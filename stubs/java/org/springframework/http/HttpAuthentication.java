// Stand-in for Spring for Android's org.springframework.http.HttpAuthentication (2.x, not served): the value of
// an Authorization header.
package org.springframework.http;

public abstract class HttpAuthentication {
    public abstract String getHeaderValue();

    @Override
    public String toString() { return getHeaderValue(); }
}
