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

    protected void afterInject() {
        cache.initialize(this, persistenceName, Cache.PersistenceType.CACHE_STORAGE, new IdentityList<>(),
                properties.getIntProperty("defaultRestLifetime"));
    }

    @Override
    public Single<IdentityList<Integer, Icon>> forceGet() {
        return trafficCarmaService.getIcons();
    }

    public Single<Bitmap> getBitmapById(int id) {
        return get().flatMap(icons -> cachedImageService.getByUrl(icons.getById(id).url));
    }
}
