/*
 * Retrofit service definition for the feeds backend. Each method maps to one GET and returns an
 * RxJava Single of a parsed schema type. Paths are relative to the Retrofit base URL, except
 * getCurrentDate, which takes a full URL. Methods returning a Response wrapper emit for any HTTP
 * status; the others fail with HttpException on non-2xx replies, which ErrorParserFunction can
 * turn back into a MetaResponse.
 */
package com.dravetec.core.model.amcn.feeds;

import com.dravetec.core.model.amcn.feeds.schema.AdTagResponse;
import com.dravetec.core.model.amcn.feeds.schema.AuthZError;
import com.dravetec.core.model.amcn.feeds.schema.CurrentDateResponse;
import com.dravetec.core.model.amcn.feeds.schema.CustomDimensionsResponse;
import com.dravetec.core.model.amcn.feeds.schema.EligibilityMessagesResponse;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse;
import com.dravetec.core.model.amcn.feeds.schema.config.ConfigResponse;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface AmcnFeedsApiModel {
    /**
     * These fill the {version} path segment of getConfig and getManifest, combined with one of the
     * endpoint names below.
     */
    String V1 = "v1";
    String V2 = "v2";

    String CONFIG_ENDPOINT_V2 = "config";
    String CONFIG_ENDPOINT = "getConfig";

    String MANIFEST_ENDPOINT_V2 = "manifest";
    String MANIFEST_ENDPOINT = "getManifest";

    /**
     * These paths contain slashes, so they are meant for the encoded {endpoint} parameters. With
     * encoded=true Retrofit inserts them as-is instead of escaping "/".
     */
    String mvpdListEndpoint = "v1/public/mvpd/getMvpd";
    String customDimensionsEndpoint = "v1/public/analytics/getCustomDimensions";
    String getRelatedEndpoint = "v1/public/related/getRelated";
    String mvpdErrorEndpoint = "v1/public/mvpd/getErrors";

    String pagesEndPoint = "v2/public/feed/pages";

    String videoExtrasEndpoint = "v2/public/feed/video_extras";

    /**
     * Keys for building the QueryMap maps passed to the methods below.
     */
    String deviceQueryKey = "device";
    String pagesQueryKey = "page";

    /**
     * Returning Response keeps the status code and headers visible, and a non-2xx reply arrives as
     * a value instead of an error.
     */
    @GET("v1/public/feed/{endpoint}")
    Single<Response<MetaResponse>> getContent(@Path(value = "endpoint") String endpoint, @QueryMap Map<String, String> map);

    /**
     * Each list element becomes its own pid[] query parameter, repeated once per id.
     */
    @GET("v2/public/feed/videos")
    Single<MetaResponse> getVideosByIdsV2(@Query(value = "pid[]") List<String> pids, @QueryMap Map<String, String> map);

    @GET("v1/public/feed/getVideosByIds")
    Single<MetaResponse> getVideosByIds(@Query(value = "pid[]") List<String> pids, @QueryMap Map<String, String> map);

    @GET("v1/public/feed/getSeasons")
    Single<MetaResponse> getSeasons(@Query(value = "show") String show, @Query("sort_by") String sortBy, @Query("sort_order") String sortOrder);

    @GET("v1/public/feed/getEpisodes")
    Single<MetaResponse> getEpisodes(@Query(value = "show") String show, @Query("season") String season);

    @GET("v1/public/feed/getVideoEpisodes")
    Single<MetaResponse> getVideoEpisodes(@Query(value = "show") String show, @Query("season") String season, @Query("sort_by") String sortBy,
                                          @Query("sort_order") String sortOrder, @QueryMap Map<String, String> map);

    /**
     * The fixed type, medium and limit parameters in the path are sent together with the tz
     * parameter.
     */
    @GET("v2/public/feed/program_schedule?type=livestream&medium=livestream&limit=4")
    Single<MetaResponse> getProgramSchedule(@Query(value = "tz") String timeZone);

    @GET("v1/public/feed/getMarketing")
    Single<MetaResponse> getPremierPost(@Query(value = "module") String module, @Query(value = "env") String env, @Query(value = "device") String device);

    @GET("v1/public/feed/getPage")
    Single<MetaResponse> getPremierHomePage(@Query(value = "page") String page);

    @GET("v1/public/feed/getPostById")
    Single<MetaResponse> getPostById(@Query("id") String pid);

    @GET("v2/public/feed/posts")
    Single<MetaResponse> getPostByIdV2(@Query("id[]") List<String> pid);

    /**
     * Example: V2 with CONFIG_ENDPOINT_V2 requests "v2/public/feed/config?env=...&device=...",
     * while V1 with CONFIG_ENDPOINT requests "v1/public/feed/getConfig".
     */
    @GET("{version}/public/feed/{config_endpoint}")
    Single<Response<ConfigResponse>> getConfig(@Path(value = "version") String version, @Path(value = "config_endpoint") String configEndpointPath,
                                               @Query(value = "env") String env, @Query(value = "device") String device);

    @GET("{version}/public/feed/{manifest_endpoint}")
    Single<Response<Manifest>> getManifest(@Path(value = "version") String version, @Path(value = "manifest_endpoint") String manifestEndpointPath,
                                           @Query("type") String manifest, @QueryMap Map<String, String> map);

    /**
     * Example: pagesEndPoint as url and "home" as pageId request
     * "v2/public/feed/pages?page=home&device=...&env=...".
     */
    @GET("{endpoint}")
    Single<MetaResponse> getPage(@Path(value = "endpoint", encoded = true) String url, @Query("page") String pageId,
                                 @Query(value = "device") String device, @Query(value = "env") String env);

    @GET("{endpoint}")
    Single<AuthZError> getAuthZError(@Path(value = "endpoint", encoded = true) String url, @Query("device") String device);

    @GET("{endpoint}")
    Single<MvpdListResponse> getMvpdList(@Path(value = "endpoint", encoded = true) String url, @Query("device") String device);

    @GET("v2/public/mvpd/mvpd")
    Single<MvpdListResponse> getMvpdById(@Query(value = "id") String id, @Query(value = "device") String device);

    @GET("v2/public/mvpd/eligibility_messages")
    Single<EligibilityMessagesResponse> getEligibilityMessages(@Query(value = "device") String device);

    /**
     * The boolean parameters are sent as "true" or "false". amzn_params and ksg are marked
     * encoded, so values that are already encoded pass through untouched. Retrofit omits any query
     * parameter whose value is null.
     */
    @GET("{endpoint}")
    Single<AdTagResponse> getAdTag(@Path(value = "endpoint", encoded = true) String adTagPath, @Query("id") String pid, @Query("restricted") boolean restricted,
                                   @Query("mvpd") String mvpd, @Query("apptype") String adTagParam, @Query("ppid") String ppid, @Query("csid") String csid,
                                   @Query(value = "amzn_params", encoded = true) String amznParams, @Query(value = "ksg", encoded = true) String ksg,
                                   @Query("kuid") String kuid, @Query("videoCategory") String videoCategory, @Query("show") String show,
                                   @Query("season") String season, @Query("episode") String episode, @Query("restrictedAds") boolean isRestricted);

    @GET
    Single<CurrentDateResponse> getCurrentDate(@Url String currentDateUrl);

    @GET("{endpoint}")
    Single<CustomDimensionsResponse> getCustomDimensions(@Path(value = "endpoint", encoded = true) String endPoint, @QueryMap Map<String, String> customDimensionQueries);

    /**
     * The pid parameter is sent alongside any extra entries in the map; the path normally comes
     * from getRelatedEndpoint.
     */
    @GET("{endpoint}")
    Single<MetaResponse> getRelated(@Path(value = "endpoint", encoded = true) String endPoint, @Query("pid") String pid, @QueryMap Map<String, String> getRelatedQueries);

    @GET("v2/public/feed/collections")
    Single<MetaResponse> getCollection(@Query("name") String collectionKey);

    /**
     * Like getContent, but the caller supplies the whole relative path instead of a name under
     * v1/public/feed.
     */
    @GET("{endpoint}")
    Single<Response<MetaResponse>> getContentV2(@Path(value = "endpoint", encoded = true) String url, @QueryMap Map<String, String> map);
}
