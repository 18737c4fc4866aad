/*
 * Builds the SingleSearchParameters object that the configurable SingleSearchRequest constructors
 * wrap in their SearchHandle. The first region, if any, gives the search center and bounding box,
 * and a second region adds a secondary location. A non-null search filter is used in place of the
 * numeric search type. Each configuration value is then copied onto the parameters, with a few
 * fixed choices: the extended configuration selects one of three flag sets, premium also requests
 * route info, and weather replaces a group of other content flags.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.TimedGeoPoint;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;

import evridor.sdk.InvocationContext2;
import evridor.sdk.GeoPoint;

/**
 * This builds the SingleSearchParameters that every configurable SingleSearchRequest constructor starts from. The
 * keyword-only constructor builds its own.
 */
public class SingleSearchParameterFactory {
    /**
     * Delegates to the full overload, taking the language from the context.
     */
    public static SingleSearchParameters createSingleSearchParameters(LTKContext context, String query, SearchRegion[] regions, int searchType,
            SearchFilter searchFilter, SingleSearchConfiguration config) {

        return createSingleSearchParameters(context, query, regions, searchType, searchFilter, config, context
                .getLanguage());
    }

    public static SingleSearchParameters createSingleSearchParameters(LTKContext context, String query, SearchRegion[] regions,
            int searchType, SearchFilter searchFilter, SingleSearchConfiguration config, String language) {
        // config must be non-null, since its getters are called below without a check.
        SingleSearchParameters nbSingleParam = null;
        // A non-null regions array must hold at least one element, because regions[0] is read;
        // only the first two elements are ever used.
        if (regions != null) {
            // When a filter is given, searchType is not passed on; for example, the Place
            // constructor passes 0 together with a filter, so that 0 never reaches the parameters.
            if (searchFilter != null) {
                nbSingleParam = new SingleSearchParameters(new LatLon(regions[0].getCenter().getLatitude(), regions[0].getCenter()
                        .getLongitude()), "tcs-single-search-2", searchFilter);
            } else {
                nbSingleParam = new SingleSearchParameters(new LatLon(regions[0].getCenter().getLatitude(), regions[0].getCenter()
                        .getLongitude()), "tcs-single-search-2", searchType);
            }
            if (regions.length > 1) {
                // The second region's center becomes the secondary location, with zero for the two
                // trailing values, and multi-region is switched on.
                nbSingleParam.setSecondaryLocation(new TimedGeoPoint(regions[1].getCenter().getLatitude(),
                        regions[1].getCenter().getLongitude(), 0, 0L));
                nbSingleParam.setMultiRegion(true);
            }
        } else {
            if (searchFilter != null) {
                nbSingleParam = new SingleSearchParameters(null, "tcs-single-search-2", searchFilter);
            } else {
                nbSingleParam = new SingleSearchParameters(null, "tcs-single-search-2", searchType);
            }
        }

        // Null and empty queries both leave the name unset.
        if (query != null && query.length() > 0) {
            nbSingleParam.setName(query);
        }

        // The context locale is set here first; the language argument is set again at the end.
        nbSingleParam.setLanguage(((NBIContextImpl) context.getInternalObject()).getLocale());

        nbSingleParam.setMaxResults(config.getSliceSize());
        nbSingleParam.setWantPoiCookies(config.isWantPoiCookies());

        if (config.getInvocationContext() != null) {
            // The public InvocationContext is copied field by field into the InvocationContext2
            // that is attached as the route session; a null context attaches nothing.
            InvocationContext2 invocationContext = new InvocationContext2();
            invocationContext.setInputSource(config.getInvocationContext().getInputSource());
            invocationContext.setInvocationMethod(config.getInvocationContext().getInvocationMethod());
            invocationContext.setScreenId(config.getInvocationContext().getScreenId());
            invocationContext.setSourceModule(config.getInvocationContext().getSourceModule());
            GeoPoint point = new GeoPoint();
            // Without a point, the new GeoPoint is dropped and the context is sent without
            // one.
            if (config.getInvocationContext().getPoint() != null) {
                point.setLatitude(config.getInvocationContext().getPoint().getLatitude());
                point.setLongitude(config.getInvocationContext().getPoint().getLongitude());
                invocationContext.setPoint(point);
            }
            nbSingleParam.setRouteSession(invocationContext);
        }

        if (regions != null) {
            // The bounding box comes only from the first region, and only when both corner points
            // exist.
            if (regions[0].getBoundingBox() != null && regions[0].getBoundingBox().getPoint1() != null
                    && regions[0].getBoundingBox().getPoint2() != null) {
                nbSingleParam.setBoundingBox(new LatLon(regions[0].getBoundingBox().getPoint1().getLatitude(), regions[0]
                                .getBoundingBox().getPoint1().getLongitude()), new LatLon(regions[0].getBoundingBox()
                                .getPoint2().getLatitude(), regions[0].getBoundingBox().getPoint2().getLongitude()));
            }
        }

        // Values other than 0, 2 and 4 match no case, so setFlags is not called at all.
        switch (config.getExtendedConfiguration()) {
        case 0:
            nbSingleParam.setFlags(false, false, false);
            break;
        case 2:
            nbSingleParam.setFlags(false, true, false);
            break;
        case 4:
            nbSingleParam.setFlags(false, false, true);
            break;
        }

        nbSingleParam.setWantSuggestDistance(config.isWantSuggestDistance());
        nbSingleParam.setWantSearchResultId(config.isWantSearchResultId());
        nbSingleParam.setWantRelatedSearch(config.isWantRelatedSearch());
        nbSingleParam.setWantResultDescription(config.isWantResultDescription());
        nbSingleParam.setWantStructuredHoursOfOperation(config.isWantStructuredHoursOfOperation());
        nbSingleParam.setWantExtendedAddress(config.isWantExtendedAddress());
        nbSingleParam.setWantCompactAddress(config.isWantCompactAddress());
        nbSingleParam.setWantIconId(config.isWantIconId());

        if (config.isWantPremium()) {
            nbSingleParam.setWantPremium(true);
            // Requesting premium content also requests route info with these fixed image
            // arguments.
            nbSingleParam.setRouteInfo("png", 400, 200);
        }

        // When weather is wanted, only the weather flag is set; otherwise hours, ratings, images,
        // tips and coupon content are requested and the review flag is cleared.
        if(config.isWantContentWeather()) {
            nbSingleParam.setWantContentWeather(true);
        }else {
            nbSingleParam.setWantHours(true);
            nbSingleParam.setWantReviewFlag(false);
            nbSingleParam.setWantContentRatings(true);
            nbSingleParam.setWantContentImages(true);
            nbSingleParam.setWantTips(true);
            nbSingleParam.setWantContentCoupon(true);
        }

        // The caller's language is applied last, after the context locale set earlier.
        nbSingleParam.setLanguage(language);

        return nbSingleParam;
    }
}
