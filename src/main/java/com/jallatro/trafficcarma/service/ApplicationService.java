package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.iface.IApplicationService;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import io.reactivex.Single;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Base of the services whose data is held in a Cache: get() answers from the cache while it is
 * fresh, forceGet() always asks the source, and observers hear of every change.
 */
public abstract class ApplicationService<T extends Serializable> implements ICachedService, IApplicationService {

    protected Cache<T> cache;
    protected TrafficCarmaService trafficCarmaService;

    protected final Collection<IApplicationServiceObserver> observers = new WeakCollection<>(LinkedHashSet.class);

    @Override
    public abstract Single<T> forceGet();

    public Single<T> get() {
        return cache.get();
    }

    public T getCurrent() {
        return cache.getCurrent();
    }

    /**
     * Fetches at once; the returned Single replays that one fetch to whoever subscribes later.
     */
    public Single<T> refresh() {
        Single<T> single = cache.get(true).cache();
        single.subscribe(x -> {}, x -> {});
        return single;
    }

    @Override
    public void onCacheChanged() {
        notifyObservers();
    }

    @Override
    public void onBeforeClear() {
    }

    protected void notifyObservers() {
        for (IApplicationServiceObserver observer : observers) {
            observer.onServiceDataChanged();
        }
    }

    @Override
    public void addObserver(IApplicationServiceObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(IApplicationServiceObserver observer) {
        observers.remove(observer);
    }
}
