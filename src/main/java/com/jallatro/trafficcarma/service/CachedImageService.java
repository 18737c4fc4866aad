/*
 * Keeps downloaded bitmaps in memory, keyed by URL and tied to the market that MarketService
 * reports as current; when the market id changes, every cached image is dropped. A miss returns a
 * Single that downloads and decodes on the io scheduler and delivers on the Android main thread.
 * Images that fail to decode are replaced by the blank_shield drawable, which is not cached, so
 * the next request tries the download again.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallatro.trafficcarmalib.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class CachedImageService {

    @Bean
    MarketService marketService;
    @RootContext
    Context context;

    private HashMap<String, Bitmap> images = new HashMap<>();
    /**
     * Market that the cached images belong to; null until the first getByUrl call.
     */
    private Integer marketId;

    /**
     * The lock covers only the market check and lookup; the download runs later, outside it, when
     * the Single is subscribed.
     */
    public synchronized Single<Bitmap> getByUrl(String url) {
        int currentMarketId = this.marketService.getCurrentMarketId();

        // The Integer is unboxed for the != test, so ids compare by value. Example: with images
        // cached for market 3 and current market 5, the map is cleared and marketId becomes 5.
        if (this.marketId == null || this.marketId != currentMarketId) {
            this.images.clear();
            this.marketId = currentMarketId;
        }

        Bitmap image = this.images.get(url);
        if (image != null) {
            return Single.just(image);
        } else {
            return Single
                    .fromCallable(() -> {
                        URL urlConnection = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                        Bitmap bitmap;
                        try {
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(input);
                            } finally {
                                input.close();
                            }
                        } finally {
                            connection.disconnect();
                        }

                        // decodeStream returns null for data it cannot decode.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.blank_shield);
                        } else {
                            // Inside the lambda, this is the enclosing service, so this block
                            // shares the monitor of getByUrl. The market is checked again because
                            // it may have changed during the download. An image fetched for market
                            // 3 is still returned but not stored once the market is 5.
                            synchronized (this) {
                                if (this.marketId != null && this.marketId == currentMarketId) {
                                    this.images.put(url, bitmap);
                                }
                            }
                        }

                        return bitmap;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
