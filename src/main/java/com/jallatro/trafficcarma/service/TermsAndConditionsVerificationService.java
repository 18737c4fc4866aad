/*
 * Keeps the partner's terms-and-conditions record cached, using an empty TermsAndConditions as the
 * initial value and the "tacRefreshRate" property as the refresh rate. It tells registered
 * observers when the current terms are not accepted. That check runs after each successful fetch
 * while the app is in the foreground, and again each time the app returns to the foreground.
 * accept sends acceptance for the current record's id, then marks the cached copy accepted and
 * persists it. aferInject needs context, properties and cache to be set first.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.account.TermsAndConditions;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.ITermsAndConditionsVerificationObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import io.reactivex.Completable;
import io.reactivex.Single;

import junit.framework.Assert;

public class TermsAndConditionsVerificationService 
		extends ApplicationService<TermsAndConditions> {

	private static final String fileName = "termsAndConditionsVerification";
	
	TrafficCarmaService trafficCarmaService;
	
	protected Context context;
	ApplicationProperties properties;
	
	private ITrafficCarmaApplication trafficCarmaApplication;
	private WeakCollection<ITermsAndConditionsVerificationObserver> observers = 
			new WeakCollection<>();
	private Integer partnerId;
	private int refreshRate;
	
	private IApplicationObserver.SimpleApplicationObserver simpleApplicationObserver = 
			new IApplicationObserver.SimpleApplicationObserver() {

		@Override
		public void onForegrounded() {
			if( !getCurrent().accepted ) { 
				notifyVerificationRequired();
			}
		}
		
	}; 
	
	void aferInject() {
		// context must implement ITrafficCarmaApplication, otherwise this cast throws
		// ClassCastException.
		trafficCarmaApplication = (ITrafficCarmaApplication) context;
		partnerId = new Integer( 
				((ITrafficCarmaApplication)context).getPartnerId() );
		refreshRate = properties.getIntegerProperty( "tacRefreshRate" );
		cache.initialize( this, fileName, Cache.PersistenceType.CACHE_STORAGE, 
				new TermsAndConditions(), refreshRate, true );
		trafficCarmaApplication.addObserver( simpleApplicationObserver );
	}
	
	@Override
	public Single<TermsAndConditions> forceGet() {
		return trafficCarmaService.getTermsAndConditions( partnerId )
				.doOnSuccess( tac -> {
					// A fetch that finishes while the app is in the background does not notify;
					// onForegrounded repeats the check when the app returns.
					if( !tac.accepted &&
							!trafficCarmaApplication.isBackgrounded() ) {
						notifyVerificationRequired();
					}
				});
	}
	
	public Completable accept() {
		// Throws AssertionFailedError if there is no current record.
		Assert.assertNotNull( 
				"The current TermsAndConditions should never be null. " +
				"It is initialized", getCurrent() );
		
		return trafficCarmaService.acceptTermsAndConditions( getCurrent().id )
				.doOnComplete( () -> {
					getCurrent().accepted = true;
					cache.persist();
				});
	}
	
	public void addTermsAndConditionsVerificationObserver(
			ITermsAndConditionsVerificationObserver observer) {
		observers.add(observer);
	}

	public void removeTermsAndConditionsVerificationObserver(
			ITermsAndConditionsVerificationObserver observer) {
		observers.remove(observer);
	}
	
	private void notifyVerificationRequired() {
		for( ITermsAndConditionsVerificationObserver o : observers ) {
			// Each observer is called synchronously, on the thread that triggered the check.
			o.onVerificationRequired();
		}
	}
	
}
