/*
 * Caches the terms and conditions under the "termsAndConditions" file in cache storage, and
 * fetches a fresh copy through trafficCarmaService whenever forceGet is called.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.account.TermsAndConditions;

import io.reactivex.Single;

public class TermsAndConditionsService 
		extends ApplicationService<TermsAndConditions> {

	private static final String fileName = "termsAndConditions";
	
	TrafficCarmaService trafficCarmaService;
	
	void aferInject() {
		cache.initialize( this, fileName, Cache.PersistenceType.CACHE_STORAGE );
	}
	
	@Override
	public Single<TermsAndConditions> forceGet() {
		return trafficCarmaService.getTermsAndConditions();
	}

}
