/*
 * Application service for the Decarta environment settings. Its cache is set up with encrypted
 * local storage under a fixed name, and a forced fetch asks trafficCarmaService for fresh data.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.account.ApplicationEnvironment;

import io.reactivex.Single;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DecartaEnvironmentService extends ApplicationService<ApplicationEnvironment> {

	private static final String persistenceName = "DecartaEnvironment";

	@Bean
	TrafficCarmaService trafficCarmaService;

	@AfterInject
	protected void init() {
		cache.initialize(this, persistenceName, Cache.PersistenceType.ENCRYPTED_LOCAL_STORAGE);
	}

	@Override
	public Single<ApplicationEnvironment> forceGet() {
		return trafficCarmaService.getDecartaApplicationEnvironment();
	}

}
