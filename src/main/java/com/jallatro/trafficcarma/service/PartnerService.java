/*
 * Loads the partner record for the application's partner id and uses it to set the API root URL of
 * trafficCarmaService. forceGet fetches the partner and applies its URL. updateRootUrl applies the
 * URL again from the cached partner, or starts a fetch, and runs again whenever the
 * diagnostic-mode preference changes. The full partner list is kept in a field after its first
 * successful load.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.data.partner.Partner;
import com.jallatro.trafficcarma.data.partner.PartnerList;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.StringUtils;

import io.reactivex.Single;

import java.util.Optional;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerService extends ApplicationService<Partner> {
    private Logger log = LoggerFactory.getLogger(PartnerService.class);
    private static final String persistenceName = "partner";
    private PartnerList partnerList = null;

    protected TrafficCarmaService trafficCarmaService;
    protected Context context;
    private String partnerId;
    protected ApplicationPreferences preferences;
    protected ApplicationProperties properties;
    /**
     * Kept in a field because Android's SharedPreferences holds registered listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            (sharedPreferences, key) -> {
                if(key.equals(preferences.PREF_IN_DIAGNOSTIC_MODE))
                    updateRootUrl();
            };

    protected void afterInject() {
        // The context must be an ITrafficCarmaApplication; PartnerService_ passes the application
        // context.
        partnerId = ((ITrafficCarmaApplication)context).getPartnerId();

        // PersistenceType.NONE keeps the partner in memory only, so each process fetches it again.
        cache.initialize(
                this,
                persistenceName,
                Cache.PersistenceType.NONE);

        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public void updateRootUrl() {
        Partner partner = getCurrent();
        if(partner == null) {
            // With no cached partner a fetch is started, and forceGet applies the URL when it
            // succeeds; a failure is only logged.
            forceGet().subscribe(p -> {}, t -> log.debug(t.getMessage(), t));
            return;
        }
        applyRootUrl(partner);
    }

    /**
     * Order of choice: the debug URL when in diagnostic mode and set, else the partner's API URL
     * when set, else the trafficCarmaApiBaseUrl property. Example: empty apiBaseUrl, diagnostic
     * mode on, debug URL set gives the debug URL.
     */
    private void applyRootUrl(Partner partner) {
        String baseUrl = properties.getProperty("trafficCarmaApiBaseUrl");

        baseUrl = !StringUtils.isNullOrEmpty(partner.apiBaseUrl) ?
                partner.apiBaseUrl : baseUrl;

        baseUrl = preferences.inDiagnosticMode() &&
                !StringUtils.isNullOrEmpty(partner.apiDebugBaseUrl) ?
                partner.apiDebugBaseUrl : baseUrl;

        trafficCarmaService.setRootUrl(baseUrl);
    }

    @Override
    public Single<Partner> forceGet() {
        // partnerId must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException.
        Assert.assertNotNull(partnerId);
        return trafficCarmaService.getPartner(Integer.parseInt(partnerId))
            .doOnSuccess(p -> {
                applyRootUrl(p);
            });
    }

    /**
     * Only a successful result is kept, so a failed load is tried again on the next call.
     */
    public Single<PartnerList> getPartnerList() {
        if(partnerList != null) {
            return Single.just(partnerList);
        } else {
            return trafficCarmaService.getPartners()
                .doOnError(t -> {
                    log.debug(t.getMessage(), t);
                })
                .doOnSuccess(p -> partnerList = p);
        }
    }

    /**
     * The Optional is never empty, and a partner fetched here is not stored in the cache.
     */
    public Single<Optional<Partner>> getPartner() {
        Partner partner = getCurrent();
        if(partner == null) {
            return trafficCarmaService.getPartner(Integer.parseInt(partnerId))
                .map(p -> Optional.of(p));
        } else {
            return Single.just(Optional.of(partner));
        }
    }

    /**
     * Walks the partner list for the entry whose id equals partnerId and returns an empty Optional
     * when none matches.
     */
    public Single<Optional<Partner>> getPartnerFromList() {
        return getPartnerList().map((p) -> {
            Partner partner = null;
            for(Partner p2 : p.getList()) {
                if(p2.id.intValue() == Integer.parseInt(partnerId)) {
                    partner = p2;
                    break;
                }
            }

            return Optional.ofNullable(partner);
        });
    }
}
