/*
 * Maps two lookups, one by address text and one by coordinates, to GET requests whose JSON replies
 * are read into AddressList.
 */
package com.jallatro.trafficcarma.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jallatro.trafficcarma.data.place.google.Address;

import java.util.ArrayList;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.RequiresCookieInUrl;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.MediaType;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Google geocoding; the root url comes from the app's properties, region and key are cookies put
 * into the url.
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class})
@Accept(MediaType.APPLICATION_JSON)
public interface IGoogleMapsService extends RestClientRootUrl, RestClientHeaders {

    @Get("/json?address={name}&region={region}&key={key}")
    @RequiresCookieInUrl({"region", "key"})
    AddressList getAddressListFromLocationName(String name);

    @Get("/json?latlng={latitude},{longitude}&region={region}&key={key}")
    @RequiresCookieInUrl({"region", "key"})
    AddressList getAddressListFromLocation(double latitude, double longitude);

    // Fields other than results are skipped; results stays null when the reply lacks it.
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AddressList {
        public ArrayList<Address> results;
    }
}
