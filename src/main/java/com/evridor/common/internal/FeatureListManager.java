/*
 * Turns the authorization response into the app's list of enabled features and sends that list to
 * a subscription provider and to status listeners. The constructor registers an NbComponent on the
 * context's LogBase, and that component's start, like onSubscriptionUpdate, runs refreshFeatures.
 * refreshFeatures sends a license request through a MapTileSession, and the answer arrives in
 * onAuth. onAuth rebuilds activeFeatures, merges in the defaults, and posts the merged list to the
 * provider and to each listener on the main loop. isSupported answers from the defaults plus the
 * last server list, so its answer changes after each onAuth.
 */
package com.evridor.common.internal;

import com.evridor.common.FeatureManager.FeatureCode;
import com.evridor.common.FeatureStatusListener;
import com.evridor.common.LTKContext;
import com.evridor.common.SubscriptionProvider;
import com.evridor.common.SubscriptionProvider.SubscriptionListener;
import com.evridor.connector.dispatch.MainLoopPosting;
import com.jalnetec.nb.NavEvent;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import evridor.sdk.AuthListener2;
import evridor.sdk.AuthResult;
import evridor.sdk.ContentDescriptor;
import evridor.sdk.LicenseRequest3;
import evridor.sdk.MapTileSession;

/**
 * Acts as the subscription provider's listener, so a subscription change starts a new feature
 * query.
 */
public class FeatureListManager implements SubscriptionListener {
    /**
     * Features treated as enabled even without a server answer; it is replaced only by a non-empty
     * list from setDefaultFeatureList.
     */
    private List<FeatureCode> defaultFeatures = new ArrayList<FeatureCode>();
    /**
     * Only the features the last server answer named and parseFeatureCode recognized; defaults are
     * never copied in here.
     */
    private List<FeatureCode> activeFeatures = new ArrayList<FeatureCode>();
    private NbComponent navListener;
    private LTKContext context;
    /**
     * Stays null until setSubscriptionProvider runs; until then pushFeatureList drops each list.
     */
    private SubscriptionProvider subscriptionProvider = null;
    private final List<FeatureStatusListener> statusListeners = new ArrayList<FeatureStatusListener>();

    /**
     * The context's internal object must be an NBIContextImpl, or the cast throws
     * ClassCastException.
     */
    public FeatureListManager(LTKContext context) {
        this.context = context;
        registerNavListener(((NBIContextImpl) context.getInternalObject())
            .getLogBase());
    }

    /**
     * Works asynchronously: this method only builds the session and sends the request, and the
     * result is handled later in onAuth.
     */
    private void refreshFeatures() {
        NBIContextImpl ctxImpl = (NBIContextImpl) context.getInternalObject();
        MapTileSession session = MapTileSession.create(new AuthListener2() {
            // Posts one Runnable per listener, so each listener is called on the main loop rather
            // than on the thread that delivered onAuth.
            void notifyFeaturesUpdated(final List<FeatureCode> features) {
                for (final FeatureStatusListener listener : statusListeners) {
                    MainLoopPosting.getInstance().post(new Runnable() {
                        public void run() {
                            listener.onFeaturesUpdated(features);
                        }

                    });
                }
            }

            public void onAuth(AuthResult result, MapTileSession session) {
                // Cleared before the result is checked, so an empty or null answer leaves no
                // server features active and isSupported falls back to the defaults only.
                activeFeatures.clear();
                List<FeatureCode> updatedList = null;
                if (result != null && result.getFeatures() != null
                    && result.getFeatures().size() != 0) {
                    Vector features = result.getFeatures();
                    updatedList = new ArrayList<FeatureCode>();
                    // Known server features first, then any defaults not yet listed
                    for (int i = 0; i < features.size(); i++) {
                        ContentDescriptor feature = (ContentDescriptor) features
                            .get(i);
                        String name = feature.getName();
                        FeatureCode code = parseFeatureCode(name);
                        if (code != null) {
                            updatedList.add(code);
                            activeFeatures.add(code);
                        }
                    }
                    for (int i = 0; i < defaultFeatures.size(); i++) {
                        FeatureCode code = defaultFeatures.get(i);
                        if (!updatedList.contains(code)) {
                            updatedList.add(code);
                        }
                    }
                    pushFeatureList(updatedList);
                } else {
                    // With no usable server list, the defaults list object itself is sent, not a
                    // copy.
                    pushFeatureList(defaultFeatures);
                    updatedList = defaultFeatures;
                }
                notifyFeaturesUpdated(updatedList);
            }

            public void onRequestError(NBException e, NBRequest request) {
            }

            public void onRequestTimedOut(NBRequest request) {
            }

            public void onRequestCancelled(NBRequest request) {
            }

            public void onRequestStart(NBRequest request) {
            }

            public void onRequestProgress(int percentage, NBRequest request) {
            }

            public void onRequestComplete(NBRequest request) {
            }

        }, ctxImpl.getLogBase());
        // The request language comes from the context's locale.
        LicenseRequest3 ticketRequest3 = new LicenseRequest3((byte) 2);
        ticketRequest3.setLanguage(ctxImpl.getLocale());
        session.handle(ticketRequest3);
    }

    /**
     * The anonymous component does nothing except in start, which triggers a feature refresh. The
     * field keeps a reference to it after it is added to the LogBase.
     */
    private void registerNavListener(LogBase manager) {
        navListener = new NbComponent() {
            public void stop() {
            }

            public void logMessage(String s) {
            }

            public void onNotification(NavEvent event) {
            }

            public void start() {
                refreshFeatures();
            }

            public void onError(Throwable throwable) {
            }
        };
        manager.addListener(navListener);
    }

    /**
     * The provider is read when the posted Runnable runs, not when it is posted.
     */
    private void pushFeatureList(final List<FeatureCode> features) {
        if (subscriptionProvider == null) {
            return;
        }
        MainLoopPosting.getInstance().post(new Runnable() {
            public void run() {
                subscriptionProvider.updateFeatureList(features);
            }
        });
    }

    /**
     * The argument must be non-null, because the next line calls into it. Registering this object
     * lets later subscription updates run refreshFeatures.
     */
    public void setSubscriptionProvider(SubscriptionProvider subscriptionProvider) {
        this.subscriptionProvider = subscriptionProvider;
        this.subscriptionProvider.setSubscriptionListener(this);
    }

    /**
     * A null or empty list is ignored and the previous defaults stay. Otherwise the caller's list
     * is stored as given, so later changes to it by the caller show up here.
     */
    public void setDefaultFeatureList(List<FeatureCode> features) {
        if (features == null || features.size() == 0) {
            return;
        }
        defaultFeatures = features;
    }

    /**
     * Exact, case-sensitive string matches. Order does not matter, since each test is whole-string
     * equality. Null or any unlisted name gives null, which onAuth skips.
     */
    private FeatureCode parseFeatureCode(String name) {
        if (name == null) {
            return null;
        }
        if ("MOV".equals(name)) {
            return FeatureCode.FEATURE_CODE_MOVIE;
        } else if ("EVT".equals(name)) {
            return FeatureCode.FEATURE_CODE_EVENT;
        } else if ("WTHR".equals(name)) {
            return FeatureCode.FEATURE_CODE_WEATHER;
        } else if ("SYNC".equals(name)) {
            return FeatureCode.FEATURE_CODE_SYNC;
        } else if ("NAV".equals(name)) {
            return FeatureCode.FEATURE_CODE_NAVIGATION;
        } else if ("NMAP".equals(name)) {
            return FeatureCode.FEATURE_CODE_NAVIGATION_MAP;
        } else if ("SHR".equals(name)) {
            return FeatureCode.FEATURE_CODE_SHARE;
        } else if ("B3D".equals(name)) {
            return FeatureCode.FEATURE_CODE_B3D;
        } else if ("LM3D".equals(name)) {
            return FeatureCode.FEATURE_CODE_LM3D;
        } else if ("PMAP".equals(name)) {
            return FeatureCode.FEATURE_CODE_PEDESTRIAN_MAP;
        } else if ("TRFALT".equals(name)) {
            return FeatureCode.FEATURE_CODE_TRAFFIC_ALERT;
        } else if ("TRF".equals(name)) {
            return FeatureCode.FEATURE_CODE_TRAFFIC;
        } else if ("SLM".equals(name)) {
            return FeatureCode.FEATURE_CODE_SLIDING_MAP;
        } else if ("ASR".equals(name)) {
            return FeatureCode.FEATURE_CODE_ASR;
        } else if ("WSN".equals(name)) {
            return FeatureCode.FEATURE_CODE_WEB_SYNC;
        } else if ("MCL".equals(name)) {
            return FeatureCode.FEATURE_CODE_MASTER_CLEAR;
        } else if ("FSN".equals(name)) {
            return FeatureCode.FEATURE_CODE_FILE_SYNC;
        } else if ("FMP".equals(name)) {
            return FeatureCode.FEATURE_CODE_FOLLOWME_MAP;
        } else if ("CAROSL".equals(name)) {
            return FeatureCode.FEATURE_CODE_CAROUSEL;
        } else if ("NAVITRF"
            .equals(name)) {
            return FeatureCode.FEATURE_CODE_NAVIGATION_TRAFFIC;
        } else if ("MAPMD".equals(name)) {
            return FeatureCode.FEATURE_CODE_MAP_MODE;
        } else if ("TFOVR".equals(name)) {
            return FeatureCode.FEATURE_CODE_TRAFFIC_OVERLAY;
        } else if ("LOCSRCH".equals(name)) {
            return FeatureCode.FEATURE_CODE_LOCAL_SEARCH;
        } else if ("CPOI".equals(name)) {
            return FeatureCode.FEATURE_CODE_CUSTOM_POI;
        } else if ("STDIR"
            .equals(name)) {
            return FeatureCode.FEATURE_CODE_STATIC_DIRECTION;
        } else if ("EDASH"
            .equals(name)) {
            return FeatureCode.FEATURE_CODE_ENHANCED_DASHBOARD;
        } else if ("TRFPRB".equals(name)) {
            return FeatureCode.FEATURE_CODE_TRAFFIC_PROBE;
        } else if ("DTRF".equals(name)) {
            return FeatureCode.FEATURE_CODE_DETOUR;
        } else if ("SCCP".equals(name)) {
            return FeatureCode.FEATURE_CODE_SCCP;
        } else if ("SPDL".equals(name)) {
            return FeatureCode.FEATURE_CODE_SPDL;
        } else if ("NGBASE".equals(name)) {
            return FeatureCode.FEATURE_CODE_NATURAL_GUIDANCE;
        } else if ("NGEXTD"
            .equals(name)) {
            return FeatureCode.FEATURE_CODE_ENHANCED_NATURAL_GUIDANCE;
        } else if ("LNGD".equals(name)) {
            return FeatureCode.FEATURE_CODE_LANE_GUIDANCE;
        } else if ("HSAPP".equals(name)) {
            return FeatureCode.FEATURE_CODE_HOP_STOP;
        } else if ("ADCP".equals(name)) {
            return FeatureCode.FEATURE_CODE_AD_CAPABLE;
        } else if ("RSA".equals(name)) {
            return FeatureCode.FEATURE_CODE_ROAD_SIDE_ASSIST;
        } else if ("411MSG"
            .equals(name)) {
            return FeatureCode.FEATURE_CODE_411_PLACE_MESSAGE;
        } else if ("SRAD".equals(name)) {
            return FeatureCode.FEATURE_CODE_SEARCH_AD;
        } else if ("ATA".equals(name)) {
            return FeatureCode.FEATURE_CODE_APP2APP;
        } else if ("WTA".equals(name)) {
            return FeatureCode.FEATURE_CODE_WEB2APP;
        } else if ("GLBL".equals(name)) {
            return FeatureCode.FEATURE_CODE_HAS_GLOBAL;
        } else if ("GCAP".equals(name)) {
            return FeatureCode.FEATURE_CODE_GLOBAL_CAPABLE;
        } else if ("MCM".equals(name)) {
            return FeatureCode.FEATURE_CODE_GLOBAL_MAP;
        } else if ("GBPOI".equals(name)) {
            return FeatureCode.FEATURE_CODE_GLOBAL_POI;
        } else if ("GBCRL".equals(name)) {
            return FeatureCode.FEATURE_CODE_GLOBAL_CONTENT;
        } else if ("CNCL".equals(name)) {
            return FeatureCode.FEATURE_CODE_CANCELLABLE;
        } else if ("LYFT_DISPLAY".equals(name)) {
            return FeatureCode.FEATURE_CODE_LYFT_DISPLAY;
        } else if ("LYFT_TRANSACT".equals(name)) {
            return FeatureCode.FEATURE_CODE_LYFT_TRANSACT;
        } else if ("ENT_DISPLAY".equals(name)) {
            return FeatureCode.FEATURE_CODE_ENT_DISPLAY;
        } else if ("ENT_TRANSACT".equals(name)) {
            return FeatureCode.FEATURE_CODE_ENT_TRANSACT;
        }

        return null;
    }

    /**
     * Duplicates are detected with contains, that is by equals, so adding the same listener twice
     * registers it once.
     */
    public void addFeatureStatusListener(FeatureStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Defaults count as supported even when the last server answer left them out.
     */
    public boolean isSupported(FeatureCode code) {
        if (defaultFeatures.contains(code)) {
            return true;
        }
        return activeFeatures.contains(code);
    }

    /**
     * Each subscription change sends a fresh license request, and its result replaces
     * activeFeatures.
     */
    public void onSubscriptionUpdate() {
        refreshFeatures();
    }

    /**
     * The next notification uses the current list, but Runnables already posted still reach a
     * listener removed after they were posted.
     */
    public void removeFeatureStatusListener(FeatureStatusListener listener) {
        statusListeners.remove(listener);
    }
}
