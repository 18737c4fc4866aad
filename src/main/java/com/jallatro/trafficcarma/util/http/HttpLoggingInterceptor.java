/*
 * Logs each Spring REST call after it has run: the request URI, the response status and the whole
 * response body. The request is executed first. The body stream is then read into a string and
 * logged before the response is returned. Since the body is consumed here, the caller can read it
 * again only when a buffering factory such as HttpLoggingRequestFactory created the request.
 */
package com.jallatro.trafficcarma.util.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class HttpLoggingInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingInterceptor.class);

    public HttpLoggingInterceptor() {}

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

        ClientHttpResponse response = execution.execute(request, body);
        String bodyString = new String(body);

        String responseBody = getStringFromInputStream(response.getBody());

        log.info(String.format("Intercepting call to %s", request.getURI().toString()));
        log.info(String.format("Response status code %s", response.getStatusCode().toString()));
        log.info(responseBody);

        return response;
    }

    // Reads the whole stream into one string, dropping line breaks.
    private static String getStringFromInputStream(InputStream stream) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            // The platform default charset is used. On a read error the trace is printed and
            // whatever was read so far is returned.
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine())  != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // br is null only if building the reader failed. Closing it also closes the underlying
            // stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

}
