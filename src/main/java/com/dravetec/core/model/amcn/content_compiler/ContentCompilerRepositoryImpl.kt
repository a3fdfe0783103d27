/*
 * A singleton client for the content manifest service, built on BaseApiModel. It replaces the Gson
 * converter with Moshi. Polymorphic adapters there choose the concrete Data and Module classes
 * from each JSON object's "type" field. A Kotlin reflection adapter covers the remaining classes.
 * Each request passes through AmcnUserStateInterceptor. Both fetch methods fill in the current
 * channel name as the network and add a fixed device query parameter.
 */
package com.dravetec.core.model.amcn.content_compiler

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.amcn.AmcnUserStateInterceptor
import com.dravetec.core.model.amcn.content_compiler.schema.Container
import com.dravetec.core.model.amcn.content_compiler.schema.ContentCompilerResponse
import com.dravetec.core.model.amcn.content_compiler.schema.ContinueWatchingList
import com.dravetec.core.model.amcn.content_compiler.schema.Data
import com.dravetec.core.model.amcn.content_compiler.schema.DataType
import com.dravetec.core.model.amcn.content_compiler.schema.DetailModule
import com.dravetec.core.model.amcn.content_compiler.schema.FooterModule
import com.dravetec.core.model.amcn.content_compiler.schema.HeaderModule
import com.dravetec.core.model.amcn.content_compiler.schema.ListModule
import com.dravetec.core.model.amcn.content_compiler.schema.Module
import com.dravetec.core.model.amcn.content_compiler.schema.ModuleType
import com.dravetec.core.model.amcn.content_compiler.schema.Page
import com.dravetec.core.model.amcn.content_compiler.schema.PromoHero
import com.dravetec.core.model.amcn.content_compiler.schema.VideoPlayerModule
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Single
import okhttp3.Interceptor
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * getBaseUrl() is evaluated once, when the object is first initialized, so an environment change
 * after that has no effect on this client.
 */
object ContentCompilerRepositoryImpl :
        BaseApiModel<ContentCompilerApi>(getBaseUrl()), ContentCompilerRepository {

    /**
     * Runs during the superclass constructor. Because it does not call createGson(), the inherited
     * gson field is never assigned for this client.
     */
    override fun createConverterFactory(): Converter.Factory {

        // Moshi checks factories in the order they were added, so the polymorphic adapters take
        // Data and Module before the reflection factory can claim them.
        val moshi = Moshi.Builder()
                .add(createDataAdapter())
                .add(createModulesAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
        return MoshiConverterFactory.create(moshi)
    }

    /**
     * Only "page" is a known Data label; a Data object with any other "type" value fails to parse,
     * since no default is set.
     */
    private fun createDataAdapter() = PolymorphicJsonAdapterFactory
            .of(Data::class.java, "type").withSubtype(Page::class.java, DataType.page.name)

    /**
     * Labels are whatever each ModuleType's toString() returns; a module whose "type" matches none
     * of the eight labels makes parsing fail.
     */
    private fun createModulesAdapter() =
            PolymorphicJsonAdapterFactory.of(Module::class.java, "type")
                    .withSubtype(HeaderModule::class.java, ModuleType.HEADER.toString())
                    .withSubtype(FooterModule::class.java, ModuleType.FOOTER.toString())
                    .withSubtype(ListModule::class.java, ModuleType.LIST.toString())
                    .withSubtype(DetailModule::class.java, ModuleType.DETAIL.toString())
                    .withSubtype(VideoPlayerModule::class.java, ModuleType.VIDEO_PLAYER.toString())
                    .withSubtype(PromoHero::class.java, ModuleType.PROMO_HERO.toString())
                    .withSubtype(ContinueWatchingList::class.java,
                                 ModuleType.CONTINUE_WATCHING_LIST.toString())
                    .withSubtype(Container::class.java, ModuleType.CONTAINER.toString())

    /**
     * Supplies the interceptor that adds the user-state and cache-hash headers to every manifest
     * request.
     */
    override fun createInterceptor(): Interceptor = AmcnUserStateInterceptor()

    override fun getApiClass(): Class<ContentCompilerApi> = ContentCompilerApi::class.java

    /**
     * The network path segment is the current channel's enum name, read on each call.
     */
    override fun getManifest(manifestType: String, id: String):
            Single<ContentCompilerResponse> =
            apiModel.getManifest(CoreAppClass.get().channelConfig.channel.name,
                                 manifestType,
                                 id,
                                 getDeviceTypeParam())

    override fun getManifest(manifestType: String):
            Single<ContentCompilerResponse> =
            apiModel.getManifest(CoreAppClass.get().channelConfig.channel.name,
                                 manifestType,
                                 getDeviceTypeParam())

    /**
     * Always sends device=ott with every manifest request.
     */
    private fun getDeviceTypeParam() = mapOf(
            "device" to "ott"
    )
}
