/*
 * Retrofit calls that fetch SMIL playback documents. The on-demand methods use @GET("."), so each
 * request goes to the Retrofit base URL itself and only the query parameters vary; they return the
 * raw ResponseBody for the caller to parse. The live-stream methods build a path from the key and
 * the stream id and return a parsed Smil.
 */
package com.dravetec.core.api;

import com.dravetec.core.api.model.Smil;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SmilService {

    /**
     * Older DRM variant that sends assetTypes. Overload resolution picks it when the fourth
     * argument is a String rather than a boolean.
     */
    @Deprecated
    @GET(".")
    Observable<ResponseBody> getSmilFileDrm(
        @Query("format") String format,
        @Query("manifest") String manifestType,
        @Query("auth") String authToken,
        @Query("assetTypes") String assetTypes,
        @Query("formats") String formats);

    /**
     * Older non-DRM variant with assetTypes, chosen over the mbr overload when the fourth argument
     * is a String.
     */
    @Deprecated
    @GET(".")
    Observable<ResponseBody> getSmilFile(
        @Query("format") String format,
        @Query("manifest") String manifestType,
        @Query("auth") String authToken,
        @Query("assetTypes") String assetTypes);

    /**
     * Current DRM request. Retrofit sends the boolean mbr as the text "true" or "false".
     */
    @GET(".")
    Observable<ResponseBody> getSmilFileDrm(
        @Query("format") String format,
        @Query("manifest") String manifestType,
        @Query("auth") String authToken,
        @Query("mbr") boolean isMbr,
        @Query("formats") String formats);

    @GET(".")
    Observable<ResponseBody> getSmilFile(
        @Query("format") String format,
        @Query("manifest") String manifestType,
        @Query("auth") String authToken,
        @Query("mbr") boolean isMbr);

    //////// LIVESTREAM ///////////

    @GET("{mpx_key}/media/{livestream}/")
    Observable<Smil> getDrmLiveStreamSmil(
        @Path("mpx_key") String mpxKey,
        @Path("livestream") String livestreamKey,
        @Query("format") String smilFormat,
        @Query("manifest") String manifestType,
        @Query("auth") String authToken,
        @Query("assetTypes") String assetTypes,
        @Query("formats") String formats);

    /**
     * Sends only format, formats and auth, with no manifest or assetTypes, unlike the DRM live
     * request above.
     */
    @GET("{mpx_key}/media/{livestream}/")
    Observable<Smil> getNonDrmLiveStreamSmil(
        @Path("mpx_key") String mpxKey,
        @Path("livestream") String livestreamKey,
        @Query("format") String smilFormat,
        @Query("formats") String formats,
        @Query("auth") String authToken
    );

}
