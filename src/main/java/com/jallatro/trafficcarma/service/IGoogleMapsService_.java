/*
 * Implements IGoogleMapsService with a Spring RestTemplate that reads JSON only. Each lookup
 * builds a GET with an Accept header, fills the url template from its arguments and from the
 * stored region and key cookies, and returns the reply body. rootUrl starts empty and is put in
 * front of each path, so setRootUrl has to be called before any lookup. Cookies and headers live
 * in per-instance maps, shared by all calls on the same instance.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class IGoogleMapsService_ implements IGoogleMapsService {
    private HttpAuthentication authentication;
    /**
     * Cookie values by name; region and key are read again on every call, and a missing one is
     * passed as null into the url.
     */
    private HashMap<String, String> availableCookies = new HashMap();
    private HashMap<String, String> availableHeaders = new HashMap();
    /**
     * Empty until setRootUrl, so until then the request url is the relative path alone.
     */
    private String rootUrl = "";
    private RestTemplate restTemplate;

    public IGoogleMapsService_(Context context) {
        restTemplate = new RestTemplate();
        // The default converters are removed so that every reply is read by Jackson.
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    @Override
    public void setBearerAuth(final String token) {
        // The token is captured at call time; the header value is "Bearer " followed by it.
        this.authentication = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + token;
            }
        };
    }

    @Override
    public void setAuthentication(HttpAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    @Override
    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    @Override
    public void setCookie(String cookieName, String value) {
        availableCookies.put(cookieName, value);
    }

    @Override
    public void setHeader(String headerName, String value) {
        availableHeaders.put(headerName, value);
    }

    @Override
    public AddressList getAddressListFromLocationName(String name) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // An entity with no body that carries only the Accept header.
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        // RestTemplate expands and encodes each {name} from this map, so spaces or & in the
        // address text stay inside the address parameter.
        uriVariables.put("name", name);
        uriVariables.put("region", availableCookies.get("region"));
        uriVariables.put("key", availableCookies.get("key"));
        // With the default error handler exchange throws on transport errors and on 4xx or 5xx
        // replies, so this method returns normally only for a successful reply, whose body may
        // still be null.
        ResponseEntity<AddressList> responseEntity = restTemplate
                .exchange(rootUrl.concat("/json?address={name}&region={region}&key={key}"),
                        HttpMethod.GET,
                        requestEntity,
                        AddressList.class,
                        uriVariables);
        AddressList responseObject = responseEntity.getBody();
        return responseObject;
    }

    @Override
    public AddressList getAddressListFromLocation(double latitude, double longitude) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        // The doubles are turned to text when the template is expanded; for example 52.5 and 13.4
        // give latlng=52.5,13.4.
        uriVariables.put("latitude", latitude);
        uriVariables.put("longitude", longitude);
        uriVariables.put("region", availableCookies.get("region"));
        uriVariables.put("key", availableCookies.get("key"));
        ResponseEntity<AddressList> responseEntity = restTemplate
                .exchange(rootUrl.concat("/json?latlng={latitude},{longitude}&region={region}&key={key}"),
                        HttpMethod.GET,
                        requestEntity,
                        AddressList.class,
                        uriVariables);
        AddressList responseObject = responseEntity.getBody();
        return responseObject;
    }
}
