package com.jallatro.trafficcarma.service;

import android.graphics.Bitmap;

import com.jallatro.trafficcarma.data.place.Icon;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Single;

/**
 * The place icons the server offers, and their images.
 */
public class IconService extends ApplicationService<IdentityList<Integer, Icon>> {
    private static final String persistenceName = "icons";

    protected CachedImageService cachedImageService;
    protected ApplicationProperties properties;
    private Single<IdentityList<Integer, Icon>> fetch;

    protected void afterInject() {
        cache.initialize(this, persistenceName, Cache.PersistenceType.CACHE_STORAGE, new IdentityList<>(),
                properties.getIntProperty("defaultRestLifetime"), true);
    }

    @Override
    public Single<IdentityList<Integer, Icon>> forceGet() {
        return fetch = trafficCarmaService.getIcons().cache();
    }

    /**
     * The list is fetched when the service starts and kept fresh, as the places are; while it is out of
     * date the icons wait for the latest fetch (a get() would start another and cancel the one in flight).
     */
    public Single<Bitmap> getBitmapById(int id) {
        return (cache.isCacheExpired() ? fetch : get()).flatMap(icons -> cachedImageService.getByUrl(icons.getById(id).url));
    }
}
