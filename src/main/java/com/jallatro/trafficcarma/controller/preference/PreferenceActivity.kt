/*
 * Base screen that places a subclass's preference fragment in the content area and closes on the
 * up button.
 */
package com.jallatro.trafficcarma.controller.preference

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.jallatro.trafficcarma.controller.ApplicationActivity

/**
 * Screen holding one preference fragment, with an up button that closes it.
 */
abstract class PreferenceActivity : ApplicationActivity() {
    abstract val preferenceFragment: PreferenceFragmentCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation, the fragment manager restores the existing fragment, so replacing it
        // again would discard that restored state.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, preferenceFragment).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    abstract class PreferenceFragment : PreferenceFragmentCompat()
}
