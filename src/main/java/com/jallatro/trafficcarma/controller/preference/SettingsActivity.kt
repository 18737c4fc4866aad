/*
 * Shows the settings screen from R.xml.settings through a fragment built by the generated builder.
 * On flavors not listed in the dsrc array, the developer-mode preference is removed. On listed
 * flavors, a change listener wrapped with preferences.CONNECTIVITY records a monitoring event and
 * tag and copies the changed boolean into isInDiagnosticMode. That listener is attached only
 * between onResume and onPause.
 */
package com.jallatro.trafficcarma.controller.preference

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.TrafficCarmaApplication
import com.jallatro.trafficcarma.util.ApplicationPreferences
import com.jallatro.trafficcarma.util.ApplicationPreferences.PreferenceListenerFilterAdapter
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.res.StringArrayRes
import org.androidannotations.annotations.res.StringRes
import java.util.function.BiConsumer

@EActivity
open class SettingsActivity : PreferenceActivity() {
    /**
     * Each read of this property builds a new fragment instance.
     */
    override val preferenceFragment: PreferenceFragmentCompat
        get() = SettingsActivity_.SettingsFragment_.builder().build()

    @EFragment
    open class SettingsFragment : PreferenceActivity.PreferenceFragment() {

        @Bean lateinit var preferences: ApplicationPreferences

        // Stays null on flavors without the dsrc option, so onResume and onPause then register
        // nothing.
        private var preferencesListener: PreferenceListenerFilterAdapter? = null

        @StringArrayRes(R.array.builderVariants_dsrc) protected lateinit var dsrcBuildFlavors: Array<String>
        @StringRes(R.string.developer_mode_key) protected lateinit var dsrcKey: String

        override fun onResume() {
            super.onResume()
            if (preferencesListener != null)
                preferences.registerOnSharedPreferenceChangeListener(preferencesListener)
        }

        override fun onPause() {
            super.onPause()
            if (preferencesListener != null)
                preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)

            // If the context is missing or the application is another type, nothing is removed and
            // no listener is created.
            context?.applicationContext?.let {
                if (it is TrafficCarmaApplication) {
                    if (!it.isApplicationFlavor(dsrcBuildFlavors)) {
                        preferenceScreen.removePreference(
                            preferenceManager.findPreference(dsrcKey)
                        )
                    } else
                        preferencesListener = PreferenceListenerFilterAdapter(
                            BiConsumer { sharedPreferences, key ->
                                UAirshipWrapper.recordEvent("update_preference")
                                UAirshipWrapper.addTag("user_has_updated_preference")
                                // Reads the changed key with a false default, so a missing value
                                // turns diagnostic mode off.
                                preferences.isInDiagnosticMode =
                                    sharedPreferences.getBoolean(key, false)
                            },
                            preferences.CONNECTIVITY
                        )
                }
            }
        }
    }
}
