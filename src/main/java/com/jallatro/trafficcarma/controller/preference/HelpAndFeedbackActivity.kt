/*
 * Hosts a preference list built from help_and_feedback and handles two entries by key. One opens
 * the voice-tips screen, and the other asks HelpService to restore tips.
 */
package com.jallatro.trafficcarma.controller.preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.service.HelpService

/**
 * Help page: the voice tips, bringing back dismissed tool tips, and feedback by mail.
 */
open class HelpAndFeedbackActivity : PreferenceActivity() {
    /**
     * Each read builds a new fragment through the subclass builder, which injects helpService.
     */
    override val preferenceFragment: PreferenceFragmentCompat
        get() = HelpAndFeedbackActivity_.HelpAndFeedbackFragment_.builder().build()

    open class HelpAndFeedbackFragment : PreferenceActivity.PreferenceFragment() {
        lateinit var helpService: HelpService

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.help_and_feedback, rootKey)
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            when (preference.key) {
                "voice_tips" -> VoiceTipsActivity_.intent(this).start()
                "restore_tips" -> helpService.restoreTips()
                else -> return super.onPreferenceTreeClick(preference)
            }
            // Reached only for the two handled keys, marking the click consumed; every other key
            // returns the parent's answer.
            return true
        }
    }
}
