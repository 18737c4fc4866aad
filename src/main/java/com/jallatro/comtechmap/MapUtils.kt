/*
 * Lazily builds and caches two shared map-engine objects, MapOptions and LTKContext. Each is
 * created only by the first call that supplies a Context, and later calls return the cached object
 * whatever they pass. Both setups also record the application context in appContext.
 */
package com.jallatro.comtechmap

import android.content.Context
import android.util.Log
import com.evridor.common.LTKContext
import com.evridor.common.LTKContextListener
import com.evridor.common.LTKException
import com.evridor.common.LTKNetworkListener
import com.evridor.common.LocaleUtil
import com.evridor.map3d.MapOptions

object MapUtils {

    /**
     * Holds the application context, not the caller's own context, so an Activity passed in is not
     * kept here.
     */
    var appContext: Context? = null

    internal lateinit var mapOptions: MapOptions

    /**
     * If the first call passes a null context, mapOptions stays unset and the return throws
     * UninitializedPropertyAccessException.
     */
    fun getMapOptions(context: Context? = null): MapOptions {
        if (!this::mapOptions.isInitialized && context != null) {
            appContext = context.applicationContext
            mapOptions = MapOptions()
            mapOptions.cacheFolder = context.filesDir.absolutePath + "/nbserviceresource"
            mapOptions.assetsFolder = "nbgmresource"
            mapOptions.zorderLevel = 0
        }
        return this.mapOptions
    }

    internal lateinit var ltkContext: LTKContext

    fun getLTKContext(context: Context? = null, comtechApiKeyKey: String? = null): LTKContext {
        if (!this::ltkContext.isInitialized && context != null) {
            appContext = context.applicationContext
            // Without an API key nothing is built, and the return below throws just as it does
            // with a null context.
            if (comtechApiKeyKey != null) {
                // The language and the country both come from this one default locale, so the two
                // agree.
                val locale = LocaleUtil.buildDefaultLocale()
                val builder = LTKContext.Builder(context.applicationContext,
                        comtechApiKeyKey, LocaleUtil.getLanguageCode(locale))
                builder.setCountry(LocaleUtil.getCountryCode(locale))
                try {
                    ltkContext = builder.buildLTKContext()
                    ltkContext.setContextErrorListener(object : LTKContextListener {
                        override fun onError(e: LTKException) {
                            Log.e(tag, "LKTContext ERROR!!", e)
                        }
                    })
                    ltkContext.setNetworkListener(object : LTKNetworkListener {
                        override fun onConnectionLost() {
                            Log.e(tag, "LOST NETWORK CONNECTION!!")
                        }
                    })

                } catch (e: Exception) {
                    Log.e(tag, "Could not initalize Comtech LTKContext", e)
                }
            }
        }
        return this.ltkContext
    }

    /**
     * The object's simple class name, "MapUtils", used as the log tag.
     */
    val tag = this::class.java.simpleName
}
