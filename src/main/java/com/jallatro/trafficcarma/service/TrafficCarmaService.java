/*
 * Runs the app's REST calls through one shared client and wraps each call in an RxJava Single or
 * Completable that runs on the io scheduler. On success the wrapper logs the call. On failure it
 * records the last error with the diagnostic service, and a 401 for the current token is also
 * passed to the registered unauthorized observers. Most results reach the subscriber on the
 * Android main thread, while key routes, user states and nearby incidents stay on the background
 * thread. Session values (access token, user id, app version, root URL) are kept in fields and
 * copied into headers on the client, so requests sent after a change carry them. afterInject must
 * run once, after properties, rootContext and service are set and before any call.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.AccessTokenParams;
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
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessageCodeDatabase;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessageCodesKt;
import com.jallatro.trafficcarma.data.forcedupgrade.ForcedUpgradeParams;
import com.jallatro.trafficcarma.data.forcedupgrade.ForcedUpgradeStatus;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.data.iface.IUnauthorizedObserver;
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
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.error.ApplicationException;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class TrafficCarmaService {

    private static Logger log = LoggerFactory.getLogger(TrafficCarmaService.class);

    protected Context rootContext;

    /**
     * REST client used by every method here; the setters below write its headers, so a header
     * change applies to the requests sent after it, including ones from Singles already built but
     * not yet subscribed.
     */
    protected ITrafficCarmaService service;

    protected ApplicationProperties properties;

    private String appVersion;
    private String partnerId;
    private String rootUrl;
    /**
     * Read by the wrappers when a request starts, so checkAndLogFailure can tell a 401 for this
     * token from one for a token replaced since. The comparison is by reference, so a new
     * AccessToken object with equal values counts as a different token.
     */
    private AccessToken accessToken;
    private String userId;
    private UserClient userClient;
    /**
     * Locked on itself for add, remove and copy; notification walks a copy, so observers may add
     * or remove themselves while being notified.
     */
    private ArrayList<IUnauthorizedObserver> observers = new ArrayList<>();

    private void logSuccess(String methodName) {
        log.info(String.format("Successful rest call: %s", methodName));
    }

    /**
     * Interruptions return early, so they are neither recorded as the last error nor passed to
     * observers. Only an HttpClientErrorException with status 401 reaches the observers; a wrapped
     * 401 does not, nor one for a call sent under another token than the current one (or none).
     */
    private void checkAndLogFailure(String methodName, Throwable throwable, AccessToken sent) {
        if (ApplicationException.isInterruption(throwable)) {
            log.info(String.format("Interrupted REST call: %s", methodName));
            return;
        }
        log.error(String.format("Failed REST call: %s", methodName), throwable);
        ApplicationException applicationException = new ApplicationException(rootContext, throwable);
        // Recorded before the 401 check, so every failure that is not an interruption becomes the
        // last error, unauthorized ones included.
        DiagnosticService_.getInstance_(rootContext).setLastError(methodName, applicationException);
        if (throwable instanceof HttpClientErrorException) {
            HttpClientErrorException hceException = (HttpClientErrorException) throwable;
            hceException.getResponseBodyAsString();
            // a 401 for the token in use: something is wrong, so lets notify the outside world. One for
            // a call sent before a login or refresh is stale: a refresh then would revoke the token
            // that the calls after it carry.
            if (hceException.getStatusCode() == HttpStatus.UNAUTHORIZED && sent == accessToken) {
                List<IUnauthorizedObserver> snapshot;
                synchronized (observers) {
                    snapshot = new ArrayList<>(observers);
                }
                // Runs outside the lock on the thread that saw the error; for the Rx wrappers that
                // is the io thread, because doOnError comes before observeOn, and for refreshToken
                // it is the caller's thread.
                for (IUnauthorizedObserver observer : snapshot) {
                    observer.onUnauthorized();
                }
            }
        }
    }

    /**
     * The token is read inside the callable, on the io thread when the request actually starts,
     * not when the Single is built, so a login that happens between building and subscribing is
     * what gets recorded. Logging and observer callbacks run on the io thread; only the subscriber
     * moves to the main thread. The callable is raw and its result is cast to T without a check.
     */
    private <T> Single<T> callInBackground(String methodName, Callable callable) {
        // One-element array so the lambda can store the token it read; being local, each Single
        // built here has its own slot.
        AccessToken[] sent = {null};
        return Single.fromCallable(() -> { sent[0] = accessToken; return (T) callable.call(); })
                .subscribeOn(Schedulers.io())
                .doOnSuccess(x -> logSuccess(methodName))
                .doOnError(x -> checkAndLogFailure(methodName, x, sent[0]))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same token capture and failure handling as callInBackground, for calls with no result;
     * success is logged on completion.
     */
    private Completable completeInBackground(String methodName, Runnable runnable) {
        AccessToken[] sent = {null};
        return Completable.fromRunnable(() -> { sent[0] = accessToken; runnable.run(); })
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> logSuccess(methodName))
                .doOnError(x -> checkAndLogFailure(methodName, x, sent[0]))
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Like callInBackground, but results are delivered on the background thread
    private <T> Single<T> callInBackgroundObserveInBackground(String methodName, Callable callable) {
        AccessToken[] sent = {null};
        return Single.fromCallable(() -> { sent[0] = accessToken; return (T) callable.call(); })
                .subscribeOn(Schedulers.io())
                .doOnSuccess(x -> logSuccess(methodName))
                .doOnError(x -> checkAndLogFailure(methodName, x, sent[0]));
    }

    /**
     * rootContext must be an ITrafficCarmaApplication or the cast throws ClassCastException;
     * TrafficCarmaService_ passes the application context. Both auth headers start as empty
     * strings, the same logged-out state that setAccessToken(null) produces.
     */
    void afterInject() {
        partnerId = ((ITrafficCarmaApplication) rootContext).getPartnerId();
        rootUrl = properties.getProperty("trafficCarmaApiBaseUrl");
        // Goes through setRootUrl so the client gets the URL and it is logged.
        setRootUrl(rootUrl);
        service.setHeader("Authorization", "");
        service.setHeader("Carma-User-Id", "");
    }

    void setRootUrl(String rootUrl) {
        log.info(String.format("Setting root url to %s", rootUrl));
        this.rootUrl = rootUrl;
        service.setRootUrl(this.rootUrl);
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public UserClient getUserClient() {
        return userClient;
    }

    public void setUserClient(UserClient userClient) {
        this.userClient = userClient;
    }

    public AccessToken getAccessToken() {
        return this.accessToken;
    }

    /**
     * Clearing the token also blanks Carma-User-Id, but setting one leaves that header as it was;
     * setUserId sets it separately. For example, a token whose accessToken is abc gives the header
     * Bearer abc.
     */
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
        if (this.accessToken == null) {
            service.setHeader("Authorization", "");
            service.setHeader("Carma-User-Id", "");
        } else {
            service.setHeader("Authorization", String.format("Bearer %s", this.accessToken.accessToken));
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        service.setHeader("Android-App-Version", this.appVersion);
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
        // don't set carma-user-id to null
        service.setHeader("Carma-User-Id", (userId == null) ? "" : userId);
    }

    /**
     * Duplicates are kept, so an observer added twice is notified twice;
     * removeUnauthorizedObserver drops only the first occurrence.
     */
    public void addUnauthorizedObserver(IUnauthorizedObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void removeUnauthorizedObserver(IUnauthorizedObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public Single<ApplicationEnvironment> getDecartaApplicationEnvironment() {
        return callInBackground("getDecartaApplicationEnvironment", () -> service.getDecartApplicationEnvironment());
    }

    public Single<UserInformation> getLoggedInUser() {
        // The response is a map and its data entry is cast; if the entry is missing the callable
        // returns null, which RxJava 2 fromCallable turns into a NullPointerException error.
        return callInBackground("getLoggedInUser", () -> (UserInformation) service.getLoggedInUser().get("data"));
    }

    public Single<UserClient> getUserClient(Credentials credentials) {
        return callInBackground("getUserClient", () -> service.getUserClient(credentials));
    }

    public Single<AccessToken> getAccessToken(AccessTokenParams params) {
        return callInBackground("getAccessToken", () -> {
            // Form fields for a password grant; the email goes in the username field.
            MultiValueMap<String, String> loginParams = new LinkedMultiValueMap<>();
            loginParams.add("username", params.email);
            loginParams.add("password", params.password);
            loginParams.add("client_id", params.clientId);
            loginParams.add("client_secret", params.clientSecret);
            loginParams.add("grant_type", params.grantType);
            return service.getAccessToken(loginParams);
        });
    }

    /**
     * Refresh the expired access token.
     *
     * @return a new access token
     */
    public AccessToken refreshToken() {
        // Runs synchronously on the caller's thread, unlike the Rx methods. userClient and
        // accessToken must be set, or reading their fields throws NullPointerException before any
        // request. The new token is only returned, not stored; setAccessToken has to be called
        // with it for later requests to use it.
        MultiValueMap<String, String> loginParams = new LinkedMultiValueMap<>();
        loginParams.add("client_id", userClient.clientId);
        loginParams.add("client_secret", userClient.clientSecret);
        loginParams.add("grant_type", "refresh_token");
        loginParams.add("refresh_token", accessToken.refreshToken);

        String methodName = "refreshToken";
        Boolean succeeded = new Boolean(false);
        try {
            AccessToken accessToken = service.getAccessToken(loginParams);
            succeeded = true;
            logSuccess(methodName);
            return accessToken;
        } catch (Exception ex) {
            // Passes the token current at failure time as the sent one, so a 401 from the refresh
            // itself reaches the unauthorized observers.
            checkAndLogFailure(methodName, ex, this.accessToken);
            // Rethrown after logging, so the caller sees the original exception.
            throw ex;
        }

    }

    public Single<StatusMessage> sendForgotPasswordEmail(PasswordResetParams params) {
        return callInBackground("sendForgotPasswordEmail", () -> service.sendForgotPasswordEmail(params));
    }

    public Single<TermsAndConditions> getTermsAndConditions() {
        return callInBackground("getTermsAndConditions", () -> service.getTermsAndConditions());
    }

    public Single<TermsAndConditions> getTermsAndConditions(Integer version) {
        // A null version is sent as 0, so getTermsAndConditions(null) requests version 0.
        int lversion = (version == null) ? 0 : version.intValue();
        return callInBackground("getTermsAndConditions", () -> service.getTermsAndConditions(lversion));
    }

    public Completable acceptTermsAndConditions(Integer version) {
        // Null is sent as 0 here as well.
        int lversion = (version == null) ? 0 : version.intValue();
        return completeInBackground("acceptTermsAndConditions", () -> {
            service.acceptTermsAndConditions(lversion);
        });
    }

    public Single<TemporaryClient> createTemporaryClient() {
        return callInBackground("createTemporaryClient", () -> {
            CreateTemporaryAccountParams params = new CreateTemporaryAccountParams();
            params.acceptedTermsAndConditions = 1;
            // Parsed inside the callable, so a non-numeric partner id fails the Single with
            // NumberFormatException, logged like a failed request, instead of throwing from
            // createTemporaryClient.
            params.originPartnerId = Integer.parseInt(partnerId);
            return service.createTemporaryClient(params);
        });
    }

    public Single<UserClient> createClient(CreateAccountParams params) {
        return callInBackground("createClient", () -> service.createClient(params));
    }

    public Completable updateAccount(UpdateAccount account) {
        // All three overloads log under the name updateUser, so the recorded last error does not
        // show which one failed.
        return completeInBackground("updateUser", () -> service.updateUser(account));
    }

    public Completable updateAccount(CreateAccountParams params) {
        return completeInBackground("updateUser", () -> service.updateUser(params));
    }

    public Completable updateAccount(UpdateChannelId channelId) {
        return completeInBackground("updateUser", () -> service.updateUser(channelId));
    }

    public Single<Partner> getPartner(Integer partnerId) {
        return callInBackground("getPartner", () -> (Partner) service.getPartner(partnerId).get("data"));
    }

    public Single<PartnerList> getPartners() {
        return callInBackground("getPartners", () -> service.getPartners());
    }

    public Single<IdentityList<Integer, MyRoute>> getMyRoutes(int startPlaceId, int endPlaceId, int viaPlaceId, boolean withGeometry) {
        return callInBackground("getMyRoutes(startPlaceId,endPlaceId)", () -> {
            // With geometry, viaPlaceId is ignored. Without geometry, -1 means no via place: (3,
            // 8, -1, false) calls getMyRoutesWithoutGeometry(3, 8), while (3, 8, 5, false) adds 5
            // as the via place.
            if (withGeometry) {
                return service.getMyRoutes(startPlaceId, endPlaceId).data;
            } else {
                if (viaPlaceId != -1)
                    return service.getMyRoutesWithoutGeometry(startPlaceId, endPlaceId, viaPlaceId).data;
                else
                    return service.getMyRoutesWithoutGeometry(startPlaceId, endPlaceId).data;
            }
        });

    }

    public Single<IdentityList<Integer, MyRoute>> getFreshStartMyRoutes(double latitude, double longitude, float bearing, int endPlaceId, boolean withGeometry) {
        return callInBackground("getFreshStartMyRoutes(latidude,longitude,bearing,endPlaceId)", () -> {
            if (withGeometry) {
                return service.getFreshStartMyRoutes(latitude, longitude, bearing, endPlaceId).data;
            } else {
                return service.getFreshStartMyRoutesWithoutGeometry(latitude, longitude, bearing, endPlaceId).data;
            }
        });
    }

    public Completable deleteMyRoute(Integer myRouteId) {
        return completeInBackground("deleteMyRoute", () -> service.deleteMyRoute(myRouteId));
    }

    public Completable updateMyRoute(Integer myRouteId, String name) {
        return completeInBackground("updateMyRoute", () -> service.updateMyRoute(myRouteId, new SimpleName(name)));
    }

    public Single<MyRoute> createMyRoute(CreateMyRoute route) {
        return callInBackground("createMyRoute", () -> (MyRoute) service.createMyRoute(route).get("data"));
    }

    public Completable prepareMyRoutes(int startPlaceId, int endPlaceId) {
        return completeInBackground("prepareMyRoutes(startPlaceId,endPlaceId)", () -> service.prepareMyRoutes(startPlaceId, endPlaceId));
    }

    public Single<SaveLastRouteResponse> saveLastRoute(String name, Long ttl) {
        return callInBackground("saveLastRoute", () -> service.saveLastRoute(new SaveLastRoute(name, ttl)));
    }

    public Single<Boolean> saveRouteAvailable(Long ttl) {
        // Builds its own chain instead of using callInBackground. Only a status code equal to 200
        // gives true; any other code, or a null one, gives false. A null response becomes a
        // NullPointerException in fromCallable, which is neither logged as a failure nor rethrown
        // but turns into false. Any other error is logged and then rethrown wrapped in a plain
        // Exception.
        return Single.fromCallable(() -> service.saveRouteAvailable(new SaveLastRoute(ttl))).map(new Function<SaveRouteStatus, Boolean>() {
            @Override
            public Boolean apply(@NonNull SaveRouteStatus saveRouteStatus) throws Exception {
                if (saveRouteStatus.code != null && saveRouteStatus.code.equals(200)) {
                    return new Boolean(true);
                }
                return new Boolean(false);
            }
        }).subscribeOn(Schedulers.io())
                .doOnSuccess(x -> logSuccess("saveRouteAvailable"))
                .doOnError(x -> {
                    if (!(x instanceof NullPointerException)) {
                        // Uses the token current when the error is seen rather than one captured
                        // at start, so a 401 here reaches the observers even if the token changed
                        // while the request was running.
                        checkAndLogFailure("saveRouteAvailable", x, accessToken);
                    }
                })
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Throwable throwable) throws Exception {
                        if (throwable instanceof NullPointerException) {
                            return new Boolean(false);
                        }
                        // Subscribers receive a plain Exception whose cause is the original error,
                        // not the error itself.
                        throw new Exception(throwable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable dropBreadCrumb(BreadCrumb breadCrumb) {
        // Bypasses the wrappers: success and failure are not logged or recorded, a 401 does not
        // reach the observers, and completion is delivered on the io thread.
        return Completable.fromRunnable(() -> service.dropBreadCrumb(breadCrumb)).subscribeOn(Schedulers.io());
    }

    public Single<IdentityList<Integer, KeyRoute>> getKeyRoutes(Integer myRouteId, boolean withGeometry) {

        // Both branches deliver on the io thread; the data entry is cast to a raw IdentityList.
        if (withGeometry) {
            return callInBackgroundObserveInBackground("getKeyRoutes",
                    () -> (IdentityList) service.getKeyRoutes(myRouteId).get("data"));
        } else {
            return callInBackgroundObserveInBackground("getKeyRoutes",
                    () -> (IdentityList) service.getKeyRoutesWithoutGeometry(myRouteId).get("data"));
        }
    }

    public Single<IdentityList<Integer, UserState>> getUserStates() {
        return callInBackgroundObserveInBackground("getUserStates",
                () -> (IdentityList) service.getUserStates().get("data"));
    }

    public Single<UserState> createUserState(UserState state) {
        return callInBackground("createUserState", () -> (UserState) service.createUserState(state).get("data"));
    }

    public Completable deleteUserState(Integer userStateId) {
        return completeInBackground("deleteUserState", () -> service.deleteUserState(userStateId));
    }

    public Single<IdentityList<Integer, Market>> getMarkets() {
        return callInBackground("getMarkets", () -> {
            IdentityList<Integer, Market> list = service.getMarkets();
            // Sorts the returned list in place by name using String.compareTo, which is
            // case-sensitive, so Austin comes before austin.
            list.sort((market, otherMarket) -> market.name.compareTo(otherMarket.name));
            return list;
        });
    }

    public Single<Incident> createIncident(Incident incident) {
        return callInBackground("createIncident", () -> {
            // Built as a multipart form of strings and files. type, market_id, direction, latitude
            // and longitude are always added, so marketId, direction and the coordinates must be
            // non-null for their toString calls. The other fields are added only when they are
            // set.
            MultiValueMap<String, Object> formpost = new LinkedMultiValueMap<>();
            formpost.add("type", incident.type);
            if (incident.modifier != null)
                formpost.add("modifier", incident.modifier.toValue());
            if (incident.lanes != null)
                formpost.add("lanes_affected", incident.lanes.toValue());
            formpost.add("market_id", incident.marketId.toString());
            if (incident.speed != null)
                formpost.add("speed", incident.speed.toString());
            if (incident.severity != null)
                formpost.add("severity", incident.severity.toValue());
            formpost.add("direction", incident.direction.toString());
            if (incident.otherSide != null)
                formpost.add("other_side", incident.otherSide.toString());
            formpost.add("latitude", incident.getLatitude().toString());
            formpost.add("longitude", incident.getLongitude().toString());
            if (incident.note != null)
                formpost.add("note", incident.note);
            // Media parts keep their slot index, so empty or null slots leave gaps: localMedia
            // {"", "a.jpg"} sends only media[1]. localMedia itself must not be null.
            for (int i = 0; i < incident.localMedia.length; i++) {
                String path = incident.localMedia[i];
                if (path != null && !path.isEmpty()) {
                    String name = String.format("media[%d]", i);
                    // A FileSystemResource part makes Spring's form converter send the file
                    // contents as a file upload.
                    FileSystemResource file = new FileSystemResource(path);
                    formpost.add(name, file);
                }
            }
            return service.createIncident(formpost).get("data");
        });
    }

    public Completable voteForIncident(Integer incidentId, Vote vote) {
        return completeInBackground("voteForIncident", () -> service.voteForIncident(incidentId, vote));
    }

    public Single<IdentityList<Integer, Incident>> getIncidentsByLocation(double latitude, double longitude, double radius) {
        // Results arrive on the io thread, unlike getIncidentByID.
        return callInBackgroundObserveInBackground("getIncidentsByLocation",
                () -> service.getIncidentsByLocation(latitude, longitude, radius));
    }

    public Single<Incident> getIncidentByID(int id) {
        return callInBackground("getIncidentByID", () -> service.getIncidentByID(id));
    }

    // Places
    public Single<Place> createPlace(Place me) {
        return callInBackground("createPlace", () -> (Place) service.createPlace(me).get("data"));
    }

    public Completable updatePlace(int placeId, Place place) {
        return completeInBackground("updatePlace", () -> service.updatePlace(placeId, place));
    }

    public Single<IdentityList<Integer, Place>> getPlaces() {
        return callInBackground("getPlaces", () -> (IdentityList) service.getPlaces().data);
    }

    public Completable deletePlace(int placeId) {
        return completeInBackground("deletePlace", () -> service.deletePlace(placeId));
    }

    public Single<Place> getHere(double latitude, double longitude) {
        return callInBackground("getHere", () -> (Place) service.getHere(latitude, longitude).get("data"));
    }

    public Completable updatePlaceOrder(PlaceOrderUpdate update) {
        return completeInBackground("updatePlaceOrder", () -> service.updatePlaceOrder(update));
    }

    // Icons
    public Single<IdentityList<Integer, Icon>> getIcons() {
        return callInBackground("getIcons", () -> (IdentityList) service.getIcons().get("data"));
    }

    // Signal Intersections
    public Single<IdentityList<Integer, SignalIntersection>> getSignalIntersections(double latitude, double longitude, double radius) {
        return callInBackground("getSignalIntersections", () -> {
            // A null data field becomes an empty list after TimeStamper logs the count (0 in that
            // case) and the coordinates to four decimals. For example, 12 results at 41.87812,
            // -87.62979 log found 12 lat:41.8781 lon:-87.6298.
            IdentityList<Integer, SignalIntersection> data = (IdentityList) service.getSignalIntersections(latitude, longitude, radius).data;
            int found = 0;
            if (data != null)
                found = data.size();
            TimeStamper.mark("TrafficCarmaService", String.format("getSignalIntersections found %d lat:%.4f lon:%.4f", found, latitude, longitude));
            if (data != null) {
                return data;
            }
            return new IdentityList<Integer, SignalIntersection>();
        });
    }
    // get the enabled TIMS messages by the lat, lon, and radius.
    //
    public Single<IdentityList<Integer, TIMSMessage>> getTIMSMessage(double latitude, double longitude, double radius) {
        return callInBackground("getTIMSMessage", () -> {
            IdentityList<Integer, TIMSMessage> list = new IdentityList<>();
            List<TIMSMessage> messages = service.getTIMSMessagesByLocation(latitude, longitude, radius);
            if (messages != null) {
                // Keeps only messages whose enabled flag is true; a null response gives an empty
                // list rather than an error.
                list.addAll(messages.stream().filter(msg -> msg.getEnabled()).collect(Collectors.toList()));
            }
            return list;
        });
    }
    // get the TIMS messages based on the current location. This call issues a Single request for the current location
    // and then searches around its lat lon within the given radius.
    //
    public Single<IdentityList<Integer, TIMSMessage>> getTIMSMessageByCurrentLocation(double searchRadius) {
        // A failed location request fails this Single directly, without the failure logging. The
        // TIMS request is built only once a location arrives, and it goes through the normal
        // wrapper.
        return LocationService_.getInstance_(rootContext).getCurrentLocation()
                .flatMap(location -> {
                    return getTIMSMessage(location.getLatitude(), location.getLongitude(), searchRadius);
                });
    }

    // Get the TIMS Message Lookup table
    //
    public Single<Optional<Hashtable<Integer, String>>> getTIMSMessageCodes() {
        return callInBackground("getTIMSMessageCodes", () -> {
            List<TIMSMessageCode> timsMessageCodes = service.getTIMSMessageCodes();
            Hashtable<Integer, String> timsMessagesTable = new Hashtable<Integer, String>();
            // A null response gives Optional.empty(), while an empty list gives an Optional
            // holding an empty table. When two entries share a code, the later name wins because
            // put overwrites. Hashtable rejects a null code or name with NullPointerException,
            // which fails the call.
            Optional<Hashtable<Integer, String>> result = Optional.empty();
            if (timsMessageCodes != null) {
                timsMessageCodes.forEach((msgCode) -> {
                    timsMessagesTable.put(msgCode.getCode(), msgCode.getName());
                });
                result = Optional.of(timsMessagesTable);
            }

            return result;
        });
    }

    // Grab the TIMS Message codes from the RESTFul request and then store them into the local database
    //
    public Completable storeTIMSMessageCodesToDatabase() {
        return completeInBackground("storeTIMSMessageCodesToDatabase", () -> {
            List<TIMSMessageCode> timsMessageCodes = service.getTIMSMessageCodes();
            TIMSMessageCodeDatabase timsMessageCodeDb = TIMSMessageCodesKt.getTIMSMessageCodeDatabase(rootContext);
            // Each code is inserted by its own insertAll call, so codes inserted before a failing
            // one are not undone here.
            timsMessageCodes.forEach((msgCode) -> {
                timsMessageCodeDb.getTimsMessageCodeDao().insertAll(msgCode);
            });
        });
    }

    // Verify if the current application version requires a forced upgrade for the client
    //
    public Single<ForcedUpgradeStatus> getForcedUpgradeStatus(ForcedUpgradeParams params) {
        // Passes five fields of params as separate arguments; params is read on the io thread when
        // the Single is subscribed.
        return callInBackground("getForcedUpgradeStatus", () -> service.getForcedUpgradeStatus(params.getPlatform(), params.getOsVersion(),
                params.getAppVersion(), params.getBuild(), params.getPartner_id()));
    }

}
