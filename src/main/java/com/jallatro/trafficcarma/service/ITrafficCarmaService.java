/*
 * Declares every call the app makes to the TrafficCarma server. Each method maps one HTTP verb and
 * path; a {name} part is filled from the argument of that name or from the @Path name, a @Body
 * argument is written by the form or JSON converter, and the reply is read as JSON into the return
 * type. @RequiresHeader names headers the client must already hold: client lookup, token, forgot
 * password, sign-up, the partner calls and the first terms call send the app version and user id
 * headers, and all the others send Authorization, so they work only once a token exists. Every
 * call goes through OKHttp3LoggingInterceptor.
 */
package com.jallatro.trafficcarma.service;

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

import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.MediaType;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * The TrafficCarma REST API; the root url is set at run time from the app's properties.
 */
@Rest(converters = {FormHttpMessageConverter.class, MappingJackson2HttpMessageConverter.class}, interceptors = {OKHttp3LoggingInterceptor.class})
@Accept(MediaType.APPLICATION_JSON)
public interface ITrafficCarmaService extends RestClientRootUrl, RestClientHeaders {

    // The user arrives inside a map keyed by string, so the caller has to take it out of the map.
    @Get("/v2/users/me?embed=points")
    @RequiresHeader("Authorization")
    Map<String, UserInformation> getLoggedInUser();

    @Get("/application-environment/decarta")
    @RequiresHeader("Authorization")
    ApplicationEnvironment getDecartApplicationEnvironment();

    // Usable before login, keyed on the app version and user id headers; the overload with
    // partnerId needs a token instead.
    @Get("/terms-and-conditions")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    TermsAndConditions getTermsAndConditions();

    @Get("/v2/terms-and-conditions/current?partner_id={partnerId}")
    @RequiresHeader("Authorization")
    TermsAndConditions getTermsAndConditions(int partnerId);

    // Reply is a map keyed by string; the id fills {id} in the path.
    @Get("/v2/partners/{id}?embed=markets")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    Map<String, Partner> getPartner(Integer id);

    @Get("/v2/partners?embed=markets")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    PartnerList getPartners();

    // Reply comes inside a WrappedResponse holding routes listed by integer id.
    @Get("/v3/places/go?embed=segments.incidents,geometry&start_place_id={startPlaceId}&end_place_id={endPlaceId}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutes(int startPlaceId, int endPlaceId);

    // Same query as getMyRoutes with geometry left out of embed.
    @Get("/v3/places/go?embed=segments.incidents&start_place_id={startPlaceId}&end_place_id={endPlaceId}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutesWithoutGeometry(int startPlaceId, int endPlaceId);

    // Like the two-argument form, with the extra argument sent as route={myRouteId}.
    @Get("/v3/places/go?embed=segments.incidents&start_place_id={startPlaceId}&end_place_id={endPlaceId}&route={myRouteId}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, MyRoute>> getMyRoutesWithoutGeometry(int startPlaceId, int endPlaceId, int myRouteId);

    // Starts from a position instead of a saved place; the bearing argument is sent as direction.
    @Get("/v3/places/go-on?embed=segments.incidents,geometry&latitude={latitude}&longitude={longitude}&direction={bearing}&end_place_id={endPlaceId}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, MyRoute>> getFreshStartMyRoutes(double latitude, double longitude, float bearing, int endPlaceId);

    // Same as getFreshStartMyRoutes with geometry left out of embed.
    @Get("/v3/places/go-on?embed=segments.incidents&latitude={latitude}&longitude={longitude}&direction={bearing}&end_place_id={endPlaceId}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, MyRoute>> getFreshStartMyRoutesWithoutGeometry(double latitude, double longitude, float bearing, int endPlaceId);

    // Same path as getMyRoutes without embed; void, so the reply body is not read.
    @Get("/v3/places/go?start_place_id={startPlaceId}&end_place_id={endPlaceId}")
    @RequiresHeader("Authorization")
    void prepareMyRoutes(int startPlaceId, int endPlaceId);

    @Get("/users/me/states")
    @RequiresHeader("Authorization")
    Map<String, IdentityList<Integer, UserState>> getUserStates();

    @Get("/v2/markets/{id}/routes?embed=segments.incidents")
    @RequiresHeader("Authorization")
    Map<String, IdentityList<Integer, KeyRoute>> getKeyRoutes(Integer id);

    // Same as getKeyRoutes with hideGeometry=true added to the query.
    @Get("/v2/markets/{id}/routes?embed=segments.incidents&hideGeometry=true")
    @RequiresHeader("Authorization")
    Map<String, IdentityList<Integer, KeyRoute>> getKeyRoutesWithoutGeometry(Integer id);

    @Get("/v3/markets/all")
    @RequiresHeader("Authorization")
    IdentityList<Integer, Market> getMarkets();

    // Reply is a bare IdentityList, unlike the market calls that wrap their reply in a map.
    @Get("/v3/markets/nearby?lat={latitude}&lon={longitude}")
    @RequiresHeader("Authorization")
    IdentityList<Integer, Market> getNearbyMarkets(double latitude, double longitude);

    @Get("/v2/markets/{id}/incidents")
    @RequiresHeader("Authorization")
    Map<String, IdentityList<Integer, Incident>> getMarketIncidents(Integer id);

    @Get("/v3/incidentsByRadius?lat={latitude}&lon={longitude}&radius={radius}")
    @RequiresHeader("Authorization")
    IdentityList<Integer, Incident> getIncidentsByLocation(double latitude, double longitude, double radius);

    // @Path ties the argument incidentId to the {incidentID} placeholder, whose case differs.
    @Get("/v3/incidentById?id={incidentID}")
    @RequiresHeader("Authorization")
    Incident getIncidentByID(@Path("incidentID") int incidentId);

    @Get("/users/me/places")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, Place>> getPlaces();

    // Sends a position and reads back a place inside a map keyed by string.
    @Get("/places/here?latitude={latitude}&longitude={longitude}")
    @RequiresHeader("Authorization")
    Map<String, Place> getHere(double latitude, double longitude);

    @Get("/icons")
    @RequiresHeader("Authorization")
    Map<String, IdentityList<Integer, Icon>> getIcons();

    @Get("/v3/signals/intersections?latitude={latitude}&longitude={longitude}&radius={radius}")
    @RequiresHeader("Authorization")
    WrappedResponse<IdentityList<Integer, SignalIntersection>> getSignalIntersections(double latitude, double longitude, double radius);

    // The placeholders here are lat and lon, so the argument names have to match them rather than
    // latitude and longitude.
    @Get("/v3/signals/tim_message/by/location?lat={lat}&lon={lon}&radius={radius}")
    @RequiresHeader("Authorization")
    List<TIMSMessage> getTIMSMessagesByLocation(double lat, double lon, double radius);

    // Read as a plain JSON list of codes, with no wrapper.
    @Get("/v3/signals/itis")
    @RequiresHeader("Authorization")
    List<TIMSMessageCode> getTIMSMessageCodes();

    // @Path ties the camelCase arguments to snake_case placeholders; platform and build match by
    // name alone.
    @Get("/v3/forced_upgrade?platform={platform}&os_version={os_version}&app_version={app_version}&build={build}&partner_id={partner_id}")
    @RequiresHeader("Authorization")
    ForcedUpgradeStatus getForcedUpgradeStatus(String platform, @Path("os_version") String osVersion, @Path("app_version") String appVersion, String build, @Path("partner_id") int partnerId);

    // The credentials are posted as JSON and the reply is read as a UserClient.
    @Post("/users/retreive-client")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    UserClient getUserClient(@Body Credentials credentials);

    // A MultiValueMap body goes through FormHttpMessageConverter, so the caller supplies the token
    // request fields as form data.
    @Post("/oauth/access_token")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    AccessToken getAccessToken(@Body MultiValueMap tokenRequest);

    @Post("/users/forgot")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    StatusMessage sendForgotPasswordEmail(@Body PasswordResetParams passwordResetParams);

    // Posts the temporary account params as JSON and reads back a TemporaryClient.
    @Post("/users/create-temporary-client")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    TemporaryClient createTemporaryClient(@Body CreateTemporaryAccountParams temporaryAccountParams);

    @Post("/v2/users/create-client")
    @RequiresHeader({"Android-App-Version", "Carma-User-Id"})
    UserClient createClient(@Body CreateAccountParams accountParams);

    // POST with no body; the id is only in the path.
    @Post("/v2/terms-and-conditions/accept/{termsAndConditionsId}")
    @RequiresHeader("Authorization")
    TermsAndConditions acceptTermsAndConditions(int termsAndConditionsId);

    @Post("/v2/my-routes")
    @RequiresHeader("Authorization")
    Map<String, MyRoute> createMyRoute(@Body CreateMyRoute body);

    // Both save-drive calls post the same SaveLastRoute body and differ only in path and reply
    // type.
    @Post("/users/me/save-drive/see")
    @RequiresHeader("Authorization")
    SaveLastRouteResponse saveLastRoute(@Body SaveLastRoute body);

    @Post("/users/me/save-drive/available")
    @RequiresHeader("Authorization")
    SaveRouteStatus saveRouteAvailable(@Body SaveLastRoute body);

    // void, so only a failing reply is noticed by the caller.
    @Post("/crumbs")
    @RequiresHeader("Authorization")
    void dropBreadCrumb(@Body BreadCrumb body);

    @Post("/users/me/states")
    @RequiresHeader("Authorization")
    Map<String, UserState> createUserState(@Body UserState body);

    // Sent as form data like the token request, and the new incident comes back inside a map keyed
    // by string.
    @Post("/v2/incidents/pending")
    @RequiresHeader("Authorization")
    Map<String, Incident> createIncident(@Body MultiValueMap body);

    // id fills the path and the Vote is sent as JSON.
    @Post("/v2/incidents/{id}/votes")
    @RequiresHeader("Authorization")
    void voteForIncident(Integer id, @Body Vote body);

    @Post("/places")
    @RequiresHeader("Authorization")
    Map<String, Place> createPlace(@Body Place body);

    @Post("/places/order")
    @RequiresHeader("Authorization")
    void updatePlaceOrder(@Body PlaceOrderUpdate body);

    // Three overloads share PUT /v2/users/me; the declared type of the argument alone picks the
    // overload and so which JSON body is sent.
    @Put("/v2/users/me")
    @RequiresHeader("Authorization")
    void updateUser(@Body UpdateAccount body);

    @Put("/v2/users/me")
    @RequiresHeader("Authorization")
    void updateUser(@Body CreateAccountParams body);

    @Put("/v2/users/me")
    @RequiresHeader("Authorization")
    void updateUser(@Body UpdateChannelId body);

    // id fills the path; only the name in SimpleName is sent as the body.
    @Put("/v2/my-routes/{id}")
    @RequiresHeader("Authorization")
    void updateMyRoute(Integer id, @Body SimpleName body);

    @Put("/places/{id}")
    @RequiresHeader("Authorization")
    void updatePlace(int id, @Body Place body);

    // Each delete sends only the id in the path and reads no reply.
    @Delete("/v2/my-routes/{id}")
    @RequiresHeader("Authorization")
    void deleteMyRoute(Integer id);

    @Delete("/users/me/states/{id}")
    @RequiresHeader("Authorization")
    void deleteUserState(Integer id);

    @Delete("/places/{id}")
    @RequiresHeader("Authorization")
    void deletePlace(int id);
}
