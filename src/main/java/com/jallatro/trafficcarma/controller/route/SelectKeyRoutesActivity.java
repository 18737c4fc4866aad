/*
 * Activity that, on creation, adds a SelectKeyRoutesFragment_ to the fragmentContainer view in one
 * fragment transaction.
 */
package com.jallatro.trafficcarma.controller.route;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectKeyRoutesActivity extends ApplicationActivity {

	Logger log = LoggerFactory.getLogger(SelectKeyRoutesActivity.class);

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // The subclass instance is used so its view wiring runs when the fragment's view is
        // created.
        SelectKeyRoutesFragment_ skrf = new SelectKeyRoutesFragment_();

        // commit only schedules the transaction, so the container must exist by the time it
        // executes, not at this call.
        fm.beginTransaction().add(R.id.fragmentContainer, skrf).commit();
    }
	
}
