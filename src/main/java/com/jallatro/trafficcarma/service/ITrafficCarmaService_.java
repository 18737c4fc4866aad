/*
 * Turns each call on the ITrafficCarmaService interface into one synchronous HTTP exchange on a
 * single Spring RestTemplate, under a root URL that the caller sets. Before making requests,
 * callers set the root URL and, through setHeader, the header values that the request methods copy
 * out of a shared map. Most calls send an Authorization header. The account, partner and
 * unversioned terms calls send Android-App-Version and Carma-User-Id instead. Every method builds
 * fresh headers and a fresh map of URI variables, and lets RestTemplate expand the {name}
 * placeholders and pick the form or Jackson converter for the body. It then returns the decoded
 * body or discards it, and error statuses reach the caller as the exceptions RestTemplate's
 * default error handler throws.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.WrappedResponse;
import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.ApplicationEnvironment;
import com.jallatro.trafficcarma.data.account.CreateAccountParams;
import com.jallatro.trafficcarma.data.account.CreateTemporaryAccountParams;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.data.account.PasswordResetParams;
import com.jallatro.trafficcarma.data.account.StatusMessage;
import com.jallatro.trafficcarma.data.account.TemporaryClient;
import com.jallatro.trafficcarma.data.account.TermsAndConditions;
import com.jallatro.trafficcarma.data.account.UpdateAccount;
import com.jallatro.trafficcarma.data.account.UpdateChannelId;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.data.dsrc.SignalIntersection;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessageCode;
import com.jallatro.trafficcarma.data.forcedupgrade.ForcedUpgradeStatus;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.incident.Vote;
import com.jallatro.trafficcarma.data.market.Market;
import com.jallatro.trafficcarma.data.partner.Partner;
import com.jallatro.trafficcarma.data.partner.PartnerList;
import com.jallatro.trafficcarma.data.place.Icon;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.place.PlaceOrderUpdate;
import com.jallatro.trafficcarma.data.route.BreadCrumb;
import com.jallatro.trafficcarma.data.route.CreateMyRoute;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.MyRoute;
import com.jallatro.trafficcarma.data.route.SaveLastRoute;
import com.jallatro.trafficcarma.data.route.SaveLastRouteResponse;
import com.jallatro.trafficcarma.data.route.SaveRouteStatus;
import com.jallatro.trafficcarma.data.route.SimpleName;
import com.jallatro.trafficcarma.data.route.UserState;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.http.OKHttp3LoggingInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class ITrafficCarmaService_ implements ITrafficCarmaService {
    /**
     * Holds whichever authentication was set last by setHttpBasicAuth, setBearerAuth or
     * setAuthentication. Each of those calls replaces the previous value outright rather than
     * combining with it.
     */
    private HttpAuthentication authentication;

    /**
     * Cookie values keyed by exact name. setCookie writes them and getCookie reads them, and a
     * name that was never set reads back as null.
     */
    private HashMap<String, String> availableCookies = new HashMap();

    /**
     * Header values keyed by exact, case-sensitive name, filled through setHeader. The request
     * methods look up Authorization, or Android-App-Version and Carma-User-Id, here on every call,
     * so a changed value takes effect on the next request without rebuilding the client.
     */
    private HashMap<String, String> availableHeaders = new HashMap();

    /**
     * Base that every request path is appended to with String.concat. It starts empty, so
     * setRootUrl must run before the first request. Every path below begins with a slash, so a
     * root that already ends in one produces a double slash before each path.
     */
    private String rootUrl = "";

    /**
     * The single client that every request method shares. Its converters and interceptors are
     * fixed once in the constructor and never changed afterwards.
     */
    private RestTemplate restTemplate;

    /**
     * Replaces RestTemplate's default converters with exactly two and installs a logging
     * interceptor. RestTemplate asks the converters in list order, so a MultiValueMap body is
     * taken by the form converter before Jackson is asked. Every other request object is written
     * as JSON, and JSON replies are read by Jackson.
     */
    public ITrafficCarmaService_(Context context) {
        restTemplate = new RestTemplate();
        // Clearing first leaves only the two converters added below. A reply in a format neither
        // form nor JSON then has no matching reader, and RestTemplate fails to extract its body.
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // A new list is installed before adding, so the OKHttp3LoggingInterceptor is the only
        // interceptor in the chain. Every exchange below passes through it.
        this.restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new OKHttp3LoggingInterceptor());
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * Every request method reads rootUrl when it builds its URL, so a new value applies from the
     * next call onward.
     */
    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Replaces any bearer or custom authentication set earlier with basic credentials built from
     * the two strings.
     */
    @Override
    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    /**
     * The anonymous HttpAuthentication captures token and prefixes it with "Bearer ". For a token
     * of abc123, getHeaderValue returns "Bearer abc123". A later call to any of the three setters
     * discards this object.
     */
    @Override
    public void setBearerAuth(final String token) {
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

    /**
     * Plain map lookup, so this returns null for a name that was never stored.
     */
    @Override
    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    /**
     * Reads back what setHeader stored, or null if the name was never set. The match is exact and
     * case-sensitive.
     */
    @Override
    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    /**
     * A second call with the same name overwrites the earlier value. Passing a null value stores
     * null under that name.
     */
    @Override
    public void setCookie(String cookieName, String value) {
        availableCookies.put(cookieName, value);
    }

    /**
     * This is the only source of the header values the request methods send. For example,
     * setHeader("Authorization", "Bearer abc123") makes every Authorization-carrying call below
     * send that value until it is set again. The names must be spelled exactly as the request
     * methods use them.
     */
    @Override
    public void setHeader(String headerName, String value) {
        availableHeaders.put(headerName, value);
    }

    /**
     * Authorized GET of the current user with points embedded. The top-level JSON object is read
     * as a map from property name to UserInformation, so the caller takes the user out of the
     * returned map by its wrapper key.
     */
    @Override
    public Map<String, UserInformation> getLoggedInUser() {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Asks the server for JSON, which the Jackson converter registered in the constructor can
        // decode.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // Copies the stored Authorization value at call time. If setHeader was never called for
        // that name, the map lookup yields null rather than a token.
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        // The anonymous ParameterizedTypeReference subclass keeps the generic Map type at runtime.
        // Jackson can then build UserInformation values instead of plain nested maps.
        ResponseEntity<Map<String, UserInformation>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/users/me?embed=points"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, UserInformation>>() {});
        // getBody is null when the response carries no body, and that null is handed to the caller
        // unchanged.
        Map<String, UserInformation> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET decoded straight into ApplicationEnvironment. A plain Class token is enough
     * here because the target type has no generic parameters.
     */
    @Override
    public ApplicationEnvironment getDecartApplicationEnvironment() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<ApplicationEnvironment> responseEntity = restTemplate
                .exchange(rootUrl.concat("/application-environment/decarta"),
                        HttpMethod.GET,
                        requestEntity,
                        ApplicationEnvironment.class);
        ApplicationEnvironment responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Unlike the partner-specific overload below, this sends the app version and user id headers
     * rather than Authorization. It reads the unversioned terms path.
     */
    @Override
    public TermsAndConditions getTermsAndConditions() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<TermsAndConditions> responseEntity = restTemplate
                .exchange(rootUrl.concat("/terms-and-conditions"),
                        HttpMethod.GET,
                        requestEntity,
                        TermsAndConditions.class);
        TermsAndConditions responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET for one partner's current terms. partnerId fills the {partnerId} placeholder,
     * so a partnerId of 7 produces partner_id=7 in the query string.
     */
    @Override
    public TermsAndConditions getTermsAndConditions(int partnerId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        // Keys in this map must match the placeholder names in the URL string. RestTemplate looks
        // each placeholder up by name, so the order of the put calls does not matter.
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("partnerId", partnerId);
        ResponseEntity<TermsAndConditions> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/terms-and-conditions/current?partner_id={partnerId}"),
                        HttpMethod.GET,
                        requestEntity,
                        TermsAndConditions.class,
                        uriVariables);
        TermsAndConditions responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * GET of one partner with its markets embedded, sent with the version and user id headers
     * instead of Authorization. The reply is read as a map from wrapper key to Partner.
     */
    @Override
    public Map<String, Partner> getPartner(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        // An id of 12 expands the path to /v2/partners/12 before the fixed embed=markets query.
        uriVariables.put("id", id);
        ResponseEntity<Map<String, Partner>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/partners/{id}?embed=markets"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, Partner>>() {},
                        uriVariables);
        Map<String, Partner> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Uses the same headers and embed as getPartner, but for the whole collection. PartnerList is
     * a plain class, so no type reference is needed.
     */
    @Override
    public PartnerList getPartners() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<PartnerList> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/partners?embed=markets"),
                        HttpMethod.GET,
                        requestEntity,
                        PartnerList.class);
        PartnerList responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET of candidate routes between two saved places, with segment incidents and
     * geometry embedded. A startPlaceId of 3 and an endPlaceId of 9 expand to
     * start_place_id=3&end_place_id=9.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutes(int
            startPlaceId,
            int endPlaceId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("startPlaceId", startPlaceId);
        uriVariables.put("endPlaceId", endPlaceId);
        ResponseEntity<WrappedResponse<IdentityList<Integer, MyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/places/go?embed=segments.incidents,geometry&start_place_id={startPlaceId}&end_place_id={endPlaceId}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, MyRoute>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, MyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Same request as getMyRoutes, except the embed list names only segments.incidents and so
     * leaves geometry out.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutesWithoutGeometry(int
            startPlaceId,
            int endPlaceId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("startPlaceId", startPlaceId);
        uriVariables.put("endPlaceId", endPlaceId);
        ResponseEntity<WrappedResponse<IdentityList<Integer, MyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/places/go?embed=segments.incidents&start_place_id={startPlaceId}&end_place_id={endPlaceId}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, MyRoute>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, MyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Adds route={myRouteId} to the geometry-free request, so the query names one saved route
     * besides the two places. A myRouteId of 5 appends route=5.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutesWithoutGeometry(int
            startPlaceId,
            int endPlaceId,
            int
            myRouteId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("startPlaceId", startPlaceId);
        uriVariables.put("myRouteId", myRouteId);
        uriVariables.put("endPlaceId", endPlaceId);
        ResponseEntity<WrappedResponse<IdentityList<Integer, MyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/places/go?embed=segments.incidents&start_place_id={startPlaceId}&end_place_id={endPlaceId}&route={myRouteId}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, MyRoute>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, MyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Asks the go-on endpoint for routes from a raw position and heading rather than from a saved
     * start place. Placeholders expand through each value's string form, so a float bearing of 90
     * is sent as direction=90.0 and a latitude of 40.5 as latitude=40.5.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, MyRoute>> getFreshStartMyRoutes(double
            latitude,
            double
            longitude,
            float
            bearing,
            int
            endPlaceId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("bearing", bearing);
        uriVariables.put("endPlaceId", endPlaceId);
        uriVariables.put("longitude", longitude);
        ResponseEntity<WrappedResponse<IdentityList<Integer, MyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/places/go-on?embed=segments.incidents,geometry&latitude={latitude}&longitude={longitude}&direction={bearing}&end_place_id={endPlaceId}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, MyRoute>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, MyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Identical to getFreshStartMyRoutes except that geometry is dropped from the embed list.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, MyRoute>>
    getFreshStartMyRoutesWithoutGeometry(double
                                                 latitude,
                                         double
                                                 longitude,
                                         float
                                                 bearing,
                                         int
                                                 endPlaceId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("bearing", bearing);
        uriVariables.put("endPlaceId", endPlaceId);
        uriVariables.put("longitude", longitude);
        ResponseEntity<WrappedResponse<IdentityList<Integer, MyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/places/go-on?embed=segments.incidents&latitude={latitude}&longitude={longitude}&direction={bearing}&end_place_id={endPlaceId}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, MyRoute>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, MyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Calls the go endpoint with only the two place ids and no embed list. The null response type
     * means RestTemplate extracts no body and nothing is returned. Only an error status reaches
     * the caller, as an exception.
     */
    @Override
    public void prepareMyRoutes(int startPlaceId, int endPlaceId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("startPlaceId", startPlaceId);
        uriVariables.put("endPlaceId", endPlaceId);
        // The (Class) null cast selects the Class-typed exchange overload. A bare null would match
        // both the Class and the ParameterizedTypeReference overloads, and the compiler would
        // reject the call as ambiguous.
        restTemplate
                .exchange(rootUrl.concat("/v3/places/go?start_place_id={startPlaceId}&end_place_id={endPlaceId}"),
                        HttpMethod.GET,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }

    /**
     * Authorized GET of the user's states, read as a map from wrapper key to IdentityList.
     * createUserState posts to this same path, and deleteUserState removes single entries under
     * it.
     */
    @Override
    public Map<String, IdentityList<Integer, UserState>> getUserStates() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<Map<String, IdentityList<Integer, UserState>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/me/states"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, IdentityList<Integer, UserState>>>() {});
        Map<String, IdentityList<Integer, UserState>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Routes of the market given by id, with segment incidents embedded. The result arrives as a
     * map from wrapper key to IdentityList of KeyRoute.
     */
    @Override
    public Map<String, IdentityList<Integer, KeyRoute>> getKeyRoutes(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        ResponseEntity<Map<String, IdentityList<Integer, KeyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/markets/{id}/routes?embed=segments.incidents"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, IdentityList<Integer, KeyRoute>>>() {},
                        uriVariables);
        Map<String, IdentityList<Integer, KeyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Identical to getKeyRoutes apart from the extra hideGeometry=true query flag, which the
     * server receives as given.
     */
    @Override
    public Map<String, IdentityList<Integer, KeyRoute>> getKeyRoutesWithoutGeometry(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        ResponseEntity<Map<String, IdentityList<Integer, KeyRoute>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/markets/{id}/routes?embed=segments.incidents&hideGeometry=true"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, IdentityList<Integer, KeyRoute>>>() {},
                        uriVariables);
        Map<String, IdentityList<Integer, KeyRoute>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET of every market. The body is decoded directly as an IdentityList rather than
     * through a String-keyed map as in the v2 calls.
     */
    @Override
    public IdentityList<Integer, Market> getMarkets() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<IdentityList<Integer, Market>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/markets/all"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<IdentityList<Integer, Market>>() {});
        IdentityList<Integer, Market> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * The latitude and longitude arguments fill the lat and lon query names. For example, 40.5 and
     * -74.25 expand to lat=40.5&lon=-74.25.
     */
    @Override
    public IdentityList<Integer, Market> getNearbyMarkets(double latitude, double longitude) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("longitude", longitude);
        ResponseEntity<IdentityList<Integer, Market>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/markets/nearby?lat={latitude}&lon={longitude}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<IdentityList<Integer, Market>>() {},
                        uriVariables);
        IdentityList<Integer, Market> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Incidents for the market given by id, read as a map from wrapper key to IdentityList of
     * Incident.
     */
    @Override
    public Map<String, IdentityList<Integer, Incident>> getMarketIncidents(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        ResponseEntity<Map<String, IdentityList<Integer, Incident>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/markets/{id}/incidents"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, IdentityList<Integer, Incident>>>() {},
                        uriVariables);
        Map<String, IdentityList<Integer, Incident>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Sends position and radius as doubles through their string forms, so a radius of 500 goes out
     * as radius=500.0. The result is the list itself, not a wrapped map.
     */
    @Override
    public IdentityList<Integer, Incident> getIncidentsByLocation(double latitude, double longitude, double radius) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("radius", radius);
        uriVariables.put("longitude", longitude);
        ResponseEntity<IdentityList<Integer, Incident>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/incidentsByRadius?lat={latitude}&lon={longitude}&radius={radius}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<IdentityList<Integer, Incident>>() {},
                        uriVariables);
        IdentityList<Integer, Incident> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Looks the incident up by query parameter rather than by path segment, so an incidentId of 42
     * becomes id=42. The map key incidentID must match the placeholder's capitalisation exactly.
     */
    @Override
    public Incident getIncidentByID(int incidentId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("incidentID", incidentId);
        ResponseEntity<Incident> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/incidentById?id={incidentID}"),
                        HttpMethod.GET,
                        requestEntity,
                        Incident.class,
                        uriVariables);
        Incident responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET of the user's saved places, decoded into a WrappedResponse around an
     * IdentityList of Place.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, Place>> getPlaces() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<WrappedResponse<IdentityList<Integer, Place>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/me/places"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, Place>>>() {});
        WrappedResponse<IdentityList<Integer, Place>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Sends the coordinates under their full names latitude and longitude, unlike the lat and lon
     * used by the v3 location calls. The reply is read as a map from wrapper key to Place.
     */
    @Override
    public Map<String, Place> getHere(double latitude, double longitude) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("longitude", longitude);
        ResponseEntity<Map<String, Place>> responseEntity = restTemplate
                .exchange(rootUrl
                                .concat("/places/here?latitude={latitude}&longitude={longitude}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, Place>>() {},
                        uriVariables);
        Map<String, Place> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET of the icon set, with no URI variables, read as a map from wrapper key to
     * IdentityList of Icon.
     */
    @Override
    public Map<String, IdentityList<Integer, Icon>> getIcons() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<Map<String, IdentityList<Integer, Icon>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/icons"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, IdentityList<Integer, Icon>>>() {});
        Map<String, IdentityList<Integer, Icon>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Signal intersections within radius of the given point. All three doubles go out under their
     * own names and are expanded through their string forms.
     */
    @Override
    public WrappedResponse<IdentityList<Integer, SignalIntersection>> getSignalIntersections(double
                                                                                                     latitude,
                                                                                             double
                                                                                                     longitude,
                                                                                             double
                                                                                                     radius) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("latitude", latitude);
        uriVariables.put("radius", radius);
        uriVariables.put("longitude", longitude);
        ResponseEntity<WrappedResponse<IdentityList<Integer, SignalIntersection>>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/signals/intersections?latitude={latitude}&longitude={longitude}&radius={radius}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<WrappedResponse<IdentityList<Integer, SignalIntersection>>>() {},
                        uriVariables);
        WrappedResponse<IdentityList<Integer, SignalIntersection>> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Unlike most location calls here, the parameters are already named lat and lon. The result is
     * a plain List, decoded through a type reference so its elements become TIMSMessage objects.
     */
    @Override
    public List<TIMSMessage> getTIMSMessagesByLocation(double lat, double lon, double radius) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("lon", lon);
        uriVariables.put("radius", radius);
        uriVariables.put("lat", lat);
        ResponseEntity<List<TIMSMessage>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/signals/tim_message/by/location?lat={lat}&lon={lon}&radius={radius}"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<List<TIMSMessage>>() {},
                        uriVariables);
        List<TIMSMessage> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Authorized GET with no parameters, returning the code list decoded through a type reference
     * into TIMSMessageCode elements.
     */
    @Override
    public List<TIMSMessageCode> getTIMSMessageCodes() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        ResponseEntity<List<TIMSMessageCode>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/signals/itis"),
                        HttpMethod.GET,
                        requestEntity,
                        new ParameterizedTypeReference<List<TIMSMessageCode>>() {});
        List<TIMSMessageCode> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * All five arguments fill query placeholders. String values are URI-encoded during expansion,
     * so an appVersion of "4.2 beta" is sent as 4.2%20beta, while partnerId goes out as its
     * decimal form.
     */
    @Override
    public ForcedUpgradeStatus getForcedUpgradeStatus(String platform,
                                                      String osVersion,
                                                      String appVersion,
                                                      String build,
                                                      int partnerId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("partner_id", partnerId);
        uriVariables.put("app_version", appVersion);
        uriVariables.put("build", build);
        uriVariables.put("os_version", osVersion);
        uriVariables.put("platform", platform);
        ResponseEntity<ForcedUpgradeStatus> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v3/forced_upgrade?platform={platform}&os_version={os_version}&app_version={app_version}&build={build}&partner_id={partner_id}"),
                        HttpMethod.GET,
                        requestEntity,
                        ForcedUpgradeStatus.class,
                        uriVariables);
        ForcedUpgradeStatus responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the Credentials object as JSON, written by Jackson because it is not a MultiValueMap.
     * Like the other account calls, it sends the version and user id headers rather than
     * Authorization.
     */
    @Override
    public UserClient getUserClient(Credentials credentials) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        // The two-argument HttpEntity constructor carries the body alongside the headers. The GET
        // methods use the headers-only form.
        HttpEntity<?> requestEntity = new HttpEntity(credentials, httpHeaders);
        ResponseEntity<UserClient> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/retreive-client"),
                        HttpMethod.POST,
                        requestEntity,
                        UserClient.class);
        UserClient responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * The raw MultiValueMap body is written by the FormHttpMessageConverter, which comes first in
     * the converter list. When every value is a String it goes out as
     * application/x-www-form-urlencoded, and the JSON reply is read into AccessToken.
     */
    @Override
    public AccessToken getAccessToken(MultiValueMap tokenRequest) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(tokenRequest, httpHeaders);
        ResponseEntity<AccessToken> responseEntity = restTemplate
                .exchange(rootUrl.concat("/oauth/access_token"),
                        HttpMethod.POST,
                        requestEntity,
                        AccessToken.class);
        AccessToken responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the reset parameters as JSON with the version and user id headers, and reads back a
     * StatusMessage.
     */
    @Override
    public StatusMessage sendForgotPasswordEmail(PasswordResetParams passwordResetParams) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(passwordResetParams, httpHeaders);
        ResponseEntity<StatusMessage> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/forgot"),
                        HttpMethod.POST,
                        requestEntity,
                        StatusMessage.class);
        StatusMessage responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the temporary-account parameters as JSON without Authorization, and decodes the reply
     * into TemporaryClient.
     */
    @Override
    public TemporaryClient createTemporaryClient(CreateTemporaryAccountParams temporaryAccountParams) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(temporaryAccountParams, httpHeaders);
        ResponseEntity<TemporaryClient> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/create-temporary-client"),
                        HttpMethod.POST,
                        requestEntity,
                        TemporaryClient.class);
        TemporaryClient responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the account parameters as JSON to the v2 create path. The reply shares the UserClient
     * type that getUserClient returns.
     */
    @Override
    public UserClient createClient(CreateAccountParams accountParams) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Android-App-Version", availableHeaders.get("Android-App-Version"));
        httpHeaders.set("Carma-User-Id", availableHeaders.get("Carma-User-Id"));
        HttpEntity<?> requestEntity = new HttpEntity(accountParams, httpHeaders);
        ResponseEntity<UserClient> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/users/create-client"),
                        HttpMethod.POST,
                        requestEntity,
                        UserClient.class);
        UserClient responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * The terms id travels only in the path. The empty LinkedMultiValueMap is written by the form
     * converter as a form with no fields, so the POST still carries a form body.
     */
    @Override
    public TermsAndConditions acceptTermsAndConditions(int termsAndConditionsId) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        MultiValueMap<String, String> postBody = new LinkedMultiValueMap<>();
        HttpEntity<?> requestEntity = new HttpEntity(postBody, httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("termsAndConditionsId", termsAndConditionsId);
        ResponseEntity<TermsAndConditions> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/terms-and-conditions/accept/{termsAndConditionsId}"),
                        HttpMethod.POST,
                        requestEntity,
                        TermsAndConditions.class,
                        uriVariables);
        TermsAndConditions responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the new route as JSON and reads the reply as a map from wrapper key to the created
     * MyRoute.
     */
    @Override
    public Map<String, MyRoute> createMyRoute(CreateMyRoute body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<Map<String, MyRoute>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/my-routes"),
                        HttpMethod.POST,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, MyRoute>>() {});
        Map<String, MyRoute> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the drive details as JSON and reads back a SaveLastRouteResponse.
     */
    @Override
    public SaveLastRouteResponse saveLastRoute(SaveLastRoute body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<SaveLastRouteResponse> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/me/save-drive/see"),
                        HttpMethod.POST,
                        requestEntity,
                        SaveLastRouteResponse.class);
        SaveLastRouteResponse responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Posts the same SaveLastRoute type as saveLastRoute, but to the available endpoint, and
     * decodes a SaveRouteStatus instead.
     */
    @Override
    public SaveRouteStatus saveRouteAvailable(SaveLastRoute body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<SaveRouteStatus> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/me/save-drive/available"),
                        HttpMethod.POST,
                        requestEntity,
                        SaveRouteStatus.class);
        SaveRouteStatus responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Synchronous POST of one crumb as JSON. The reply body is never read, and the method returns
     * once the exchange completes.
     */
    @Override
    public void dropBreadCrumb(BreadCrumb body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        restTemplate
                .exchange(rootUrl.concat("/crumbs"), HttpMethod.POST, requestEntity, (Class) null);
    }

    /**
     * POSTs to the same path that getUserStates reads. The reply is a map from wrapper key to the
     * single stored UserState.
     */
    @Override
    public Map<String, UserState> createUserState(UserState body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<Map<String, UserState>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/users/me/states"),
                        HttpMethod.POST,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, UserState>>() {});
        Map<String, UserState> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * Takes a raw MultiValueMap, so the form converter encodes it. If any value is not a String,
     * that converter switches from a URL-encoded form to multipart/form-data.
     */
    @Override
    public Map<String, Incident> createIncident(MultiValueMap body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<Map<String, Incident>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/v2/incidents/pending"),
                        HttpMethod.POST,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, Incident>>() {});
        Map<String, Incident> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the vote as JSON to the incident's votes path. An id of 42 gives
     * /v2/incidents/42/votes, and no response body is read.
     */
    @Override
    public void voteForIncident(Integer id, Vote body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/v2/incidents/{id}/votes"),
                        HttpMethod.POST,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }

    /**
     * POSTs the place as JSON and reads the reply as a map from wrapper key to the stored Place.
     */
    @Override
    public Map<String, Place> createPlace(Place body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        ResponseEntity<Map<String, Place>> responseEntity = restTemplate
                .exchange(rootUrl.concat("/places"),
                        HttpMethod.POST,
                        requestEntity,
                        new ParameterizedTypeReference<Map<String, Place>>() {});
        Map<String, Place> responseObject = responseEntity.getBody();
        return responseObject;
    }

    /**
     * POSTs the new ordering as JSON. Nothing is returned, so only an error status is visible to
     * the caller.
     */
    @Override
    public void updatePlaceOrder(PlaceOrderUpdate body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        restTemplate
                .exchange(rootUrl.concat("/places/order"), HttpMethod.POST, requestEntity, (Class) null);
    }

    /**
     * The three updateUser overloads all PUT to the same path and differ only in the body type
     * Jackson serializes. The compiler picks one by the argument's static type, so a variable
     * declared as a supertype would not compile against them.
     */
    @Override
    public void updateUser(UpdateAccount body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        restTemplate
                .exchange(rootUrl.concat("/v2/users/me"), HttpMethod.PUT, requestEntity, (Class) null);
    }

    /**
     * PUTs the account parameters as JSON to the current user's path, discarding any reply body.
     */
    @Override
    public void updateUser(CreateAccountParams body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        restTemplate
                .exchange(rootUrl.concat("/v2/users/me"), HttpMethod.PUT, requestEntity, (Class) null);
    }

    /**
     * PUTs the channel id update as JSON to the same path as the other two overloads.
     */
    @Override
    public void updateUser(UpdateChannelId body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        restTemplate
                .exchange(rootUrl.concat("/v2/users/me"), HttpMethod.PUT, requestEntity, (Class) null);
    }

    /**
     * PUT of a SimpleName body to the route's path. An id of 5 gives /v2/my-routes/5, the same
     * path deleteMyRoute removes.
     */
    @Override
    public void updateMyRoute(Integer id, SimpleName body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/v2/my-routes/{id}"),
                        HttpMethod.PUT,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }

    /**
     * Takes a primitive int id, unlike the Integer ids of the route methods. The place is sent as
     * JSON to /places/{id}.
     */
    @Override
    public void updatePlace(int id, Place body) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(body, httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/places/{id}"), HttpMethod.PUT, requestEntity, (Class) null, uriVariables);
    }

    /**
     * DELETE with headers only and no body, built through the headers-only HttpEntity constructor.
     * Nothing is read back.
     */
    @Override
    public void deleteMyRoute(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/v2/my-routes/{id}"),
                        HttpMethod.DELETE,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }

    /**
     * Removes one state under the path that getUserStates lists. The id fills the final path
     * segment.
     */
    @Override
    public void deleteUserState(Integer id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/users/me/states/{id}"),
                        HttpMethod.DELETE,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }

    /**
     * DELETE of one place at the path that updatePlace writes to. An error status comes back as an
     * exception, since no body is read.
     */
    @Override
    public void deletePlace(int id) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        httpHeaders.set("Authorization", availableHeaders.get("Authorization"));
        HttpEntity<?> requestEntity = new HttpEntity(httpHeaders);
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("id", id);
        restTemplate
                .exchange(rootUrl.concat("/places/{id}"),
                        HttpMethod.DELETE,
                        requestEntity,
                        (Class) null,
                        uriVariables);
    }
}
