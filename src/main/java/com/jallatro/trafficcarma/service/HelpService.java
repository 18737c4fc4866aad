/*
 * Keeps the dismissal state of in-app tips in a cached IdentityList keyed by each tip's enum
 * ordinal, and reads each tip's text from string resources. getTip reads a tip and creates and
 * adds an entry for one not yet stored; save writes the list to cache storage. Tips are hidden by
 * either a hide preference or an in-session override. Changes to either of these, and a restore,
 * notify observers. The public get and getCurrent throw, so the code here reads the list through
 * super.getCurrent.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.help.ToolTip;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Single;

import junit.framework.Assert;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.lang.NotImplementedException;

@EBean(scope = EBean.Scope.Singleton)
public class HelpService extends ApplicationService<IdentityList<Integer, ToolTip>> implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String persistenceName = "tips";

	@RootContext
	protected Context context;
	@Bean
	ApplicationPreferences preferences;
	private boolean hideOverride;

	/**
	 * Indexed by Tips ordinal, so its order must match the enum. Slot 0 belongs to NONE, which
	 * getTipText never looks up.
	 */
	private int[] tipResources = {0, R.string.tip_places, R.string.tip_zoom, R.string.tip_edit_places};

	@AfterInject
	protected void afterInject(){
		cache.initialize(this, persistenceName, Cache.PersistenceType.CACHE_STORAGE, new IdentityList<>());
		// Listening to preference changes lets a change to the hide-tips preference reach
		// observers.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public Single<IdentityList<Integer, ToolTip>> forceGet() {
		// simple client-side cache retrieval. no need to cascade to the server
		return Single.just(super.getCurrent());
	}

	/**
	 * MY_PLACES is looked up by id 1. If it is absent, a new ToolTip is added to the list; the new
	 * entry is not written to storage until save is called.
	 */
	public ToolTip getTip(Tips tip){
		ToolTip toolTip = super.getCurrent().getById(tip.ordinal());
		if (toolTip == null) {
			toolTip = new ToolTip(tip.ordinal());
			super.getCurrent().add(toolTip);
		}
		return toolTip;
	}

	public String getTipText(Tips tip){
		if (tip == Tips.NONE) return "";
		return context.getString(tipResources[tip.ordinal()]);
	}
	
	public void save() {
		cache.writeToCacheStorage(super.getCurrent());
	}

	public enum Tips {
		NONE,
		MY_PLACES,
		DRIVING_ZOOM,
		EDIT_PLACES
	}

	/**
	 * Marks each stored tip as not dismissed, saves, then notifies. Tips never fetched through
	 * getTip are not in the list, so they are not affected.
	 */
	public void restoreTips() {
		for(ToolTip t : super.getCurrent()) {t.dismissed = false;}
		save();
		notifyObservers();
	}

	/**
	 * Either the preference or the override hides tips, so setting the override to false cannot
	 * show tips while the preference is on.
	 */
	public boolean tipsAreHidden(){
		return preferences.getHideTips() || hideOverride;
	}

	public void setTipsHidden(boolean hidden){
		hideOverride = hidden;
		notifyObservers();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the hide-tips key triggers a notification; other preference changes are ignored.
		if (key.equals(preferences.PREF_HIDE_TIPS))
			notifyObservers();
	}

	// tips are accessed through getTip, not through the generic service accessors
	@Override
	public Single<IdentityList<Integer, ToolTip>> get() {
		// The assertion throws before the NotImplementedException line is reached.
		Assert.assertTrue(false);
		throw new NotImplementedException();
	}

	@Override
	public IdentityList<Integer, ToolTip> getCurrent() {
		// Calling getCurrent on this class throws, so code here must use super.getCurrent to reach
		// the list.
		Assert.assertTrue(false);
		throw new NotImplementedException();
	}
	
}
