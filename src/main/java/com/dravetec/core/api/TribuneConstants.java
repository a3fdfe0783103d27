/*
 * Query keys and feed names used to build schedule requests.
 */
package com.dravetec.core.api;

public interface TribuneConstants {

    String PARAM_FEED_COAST = "bc";
    String PARAM_TIME_ZONE = "tz";
    String PARAM_FROM_DATE = "from";
    String PARAM_TO_DATE = "to";

    String VALUE_FEED_ON_AIR = "OnAir";
    String VALUE_FEED_LIVE_STREAM = "LiveStream";

}
