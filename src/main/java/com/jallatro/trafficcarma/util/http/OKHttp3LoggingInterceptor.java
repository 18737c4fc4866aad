/*
 * Sends each intercepted Spring request through a private OkHttpClient instead of Spring's
 * execution. The request is rebuilt for OkHttp, the client's logging interceptor records headers
 * and bodies, and the OkHttp response is wrapped back into a ClientHttpResponse. The execution
 * argument is never used, so no later interceptor in the chain runs. OkHttp's log lines arrive
 * through log and go to SLF4J at debug level.
 */
package com.jallatro.trafficcarma.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Executes Spring requests through OkHttp so that they are logged by OkHttp's logging interceptor.
 */
public class OKHttp3LoggingInterceptor implements ClientHttpRequestInterceptor, okhttp3.logging.HttpLoggingInterceptor.Logger {
    private static final Logger logger = LoggerFactory.getLogger(OKHttp3LoggingInterceptor.class);

    /**
     * Passes this object as the logger, so OkHttp's output is routed to log below.
     */
    private okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(this);
    private OkHttpClient client;
    public OKHttp3LoggingInterceptor() {
        // BODY level logs request and response lines, headers and bodies.
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        // One client is built per interceptor and reused for every call.
        client = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        OKHttpResponseToSpringResponse response = null;
        try {
            logger.info(String.format("***** Intercepting call to %s *****", request.getURI().toString()));
            Request okRequest = springRequestToOKHttpRequest(request, body);
            Call call = client.newCall(okRequest);
            Response okResponse = call.execute();
            logger.info(String.format("***** Response status code %d *****", okResponse.code()));
            response = new OKHttpResponseToSpringResponse(okResponse);
        } catch(Exception e) {
            logger.debug(e.getMessage(), e);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
        return response;
    }


    /**
     * Copies the URI, headers, method and body. Only one value of each header is kept, because
     * toSingleValueMap keeps one entry per name.
     */
    private Request springRequestToOKHttpRequest(HttpRequest request, byte[] body ) throws Exception {
        HttpHeaders headers = request.getHeaders();
        Request.Builder okRequest = new Request.Builder()
                .url(request.getURI().toURL());
        Set<String> keys = headers.keySet();
        Map<String, String> simpleHeaders = headers.toSingleValueMap();
        RequestBody requestBody = null;
        String contentType = null;
        for(String headerName : keys ) {
            okRequest.addHeader(headerName, simpleHeaders.get(headerName));
            // The header name is matched case-insensitively to choose the media type of the body.
            if ( headerName.equalsIgnoreCase("Content-Type")) {
                contentType = simpleHeaders.get(headerName);
            }
        }
        // body must be non-null. An empty body sends none, except for POST, PUT and PATCH, which
        // OkHttp requires to have a body.
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        if (body.length > 0 ) {
            requestBody = RequestBody.create(mediaType, body);
        }
        if ( requestBody == null && (request.getMethod() == HttpMethod.POST
                || request.getMethod() == HttpMethod.PUT || request.getMethod() == HttpMethod.PATCH) ) {
            requestBody  = RequestBody.create(mediaType, "");
        }
        // The method name comes from the HttpMethod constant, for example GET or DELETE.
        okRequest.method(request.getMethod().toString(), requestBody);
        return okRequest.build();
    }

    /**
     * Adapts an OkHttp Response to Spring's ClientHttpResponse, holding the response until close
     * is called.
     */
    private static class OKHttpResponseToSpringResponse implements ClientHttpResponse {
        Response response;

        public OKHttpResponseToSpringResponse( Response response) {
            this.response = response;
        }

        @Override
        public HttpStatus getStatusCode() throws IOException {
            logger.debug("HttpStatus: " + response.code());
            // HttpStatus.valueOf throws IllegalArgumentException for a code with no matching
            // constant, while getRawStatusCode returns the number unchanged.
            return HttpStatus.valueOf(response.code());
        }

        @Override
        public int getRawStatusCode() throws IOException {
            return response.code();
        }

        @Override
        public String getStatusText() throws IOException {
            return HttpStatus.valueOf(response.code()).getReasonPhrase();
        }

        @Override
        public void close() {
            response.close();
        }

        @Override
        public InputStream getBody() throws IOException {
            // Reads straight from the network stream, so the body can be consumed only once.
            return response.body().byteStream();
        }

        @Override
        public HttpHeaders getHeaders() {
            HttpHeaders springHeaders = new HttpHeaders();
            // One value per header name is copied, since header(name) returns only the last value.
            for ( String headerName : response.headers().names()) {
                springHeaders.add(headerName, response.header(headerName));
            }

            return springHeaders;
        }
    }


    /**
     * Receives each line produced by OkHttp's logging interceptor.
     */
    @Override
    public void log(String s) {
        logger.debug(s);
    }
}
