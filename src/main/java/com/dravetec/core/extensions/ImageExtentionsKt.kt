/*
 * Loads remote images into views and backgrounds through Glide, and can rewrite each URL through
 * DImageManager when a placeholder type other than NONE is given and the channel config turns the
 * image service on. Every loader starts from createRequest, which pins the size to the source
 * image; the caller then adds thumbnails, cache strategy and signature before calling into or
 * preload. Placeholder URLs come from the branding image defaults in CoreAppClass.config, and fall
 * back to an empty string when none are set.
 */
@file:JvmName("ImageExtentionsKt")

package com.dravetec.core.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.dravetec.core.CoreAppClass
import com.dravetec.core.utils.dimages.DImageManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import java.lang.ref.WeakReference

/**
 * A null url skips the call. Otherwise it loads with NONE, so the image service and placeholders
 * are never used.
 */
fun ImageView.loadImage(url: String?) {
    url?.let { loadImage(it, PlaceHolderType.NONE) }
}

fun ImageView.loadImage(
    url: String?,
    @PlaceHolderType placeHolderType: Int = PlaceHolderType.NONE
) {
    // Skip loading into views whose activity is already destroyed
    if (context is Activity && ((this@loadImage.context) as Activity).isDestroyed) {
        return
    }

    // A null url leaves the view unchanged.
    url?.let { originalUrl ->
        var imageUrl = originalUrl
        // To use image service or not
        val dImagesEnabled = useDImagesService(placeHolderType)
        // If yes, then replace the image download url with the image service url
        if (dImagesEnabled) imageUrl = DImageManager.imageUrl(placeHolderType, originalUrl)

        // A null context gives no request, and nothing is loaded.
        createRequest(context, imageUrl)?.let { builder ->
            // load the configured placeholder image as a thumbnail
            if (placeHolderType != PlaceHolderType.NONE && placeHolderType != PlaceHolderType.LOGO) {

                // Only POSTER uses the poster default. TV_CELL_ITEM, TV_WIDE and WIDE all use the
                // wide default.
                val placeHolderUrl = if (placeHolderType == PlaceHolderType.POSTER) {
                    getPosterPlaceholderUrl()
                } else {
                    getWidePlaceHolderUrl()
                }

                // The placeholder shows while the main image loads. If the placeholder itself
                // fails, the app's default drawable is shown instead.
                builder.thumbnail(
                    createRequest(context, placeHolderUrl)
                        ?.diskCacheStrategy(DiskCacheStrategy.ALL)
                        ?.error(CoreAppClass.get().drawablesConfiguration.defaultImageResId)
                )
            }
            // Keying the cache on the rewritten URL keeps each service variant of one source image
            // in a separate entry.
            if (dImagesEnabled) {
                builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                builder.signature(ObjectKey(imageUrl))
            }

            builder.into(this@loadImage)
        }
    }
}

/**
 * To enable image service or not
 *
 * @param placeHolderType
 */
private fun useDImagesService(@PlaceHolderType placeHolderType: Int): Boolean {
    // NONE turns the service off whatever the channel config says, so loadImage(url) alone never
    // rewrites the URL.
    return (placeHolderType != PlaceHolderType.NONE)
            && CoreAppClass.get().channelConfig.shouldUseDImagesService()
}

fun View.loadBackground(url: String) {
    // The drawable is set as the view background in the callback, with no placeholder and no URL
    // rewrite.
    createRequest(context, url)?.diskCacheStrategy(DiskCacheStrategy.ALL)?.into(object : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            this@loadBackground.background = resource
        }
    })
}

fun ImageView.loadBackground(url: String, withFadeAnimation: Boolean) {
    var imageUrl = url
    // These requests are always treated as TV_WIDE, so the service returns the wide variant.
    val dImagesEnabled = useDImagesService(PlaceHolderType.TV_WIDE)

    // If yes, then replace the image download url with the image service url
    if (dImagesEnabled) imageUrl = DImageManager.imageUrl(PlaceHolderType.TV_WIDE, url)

    createRequest(context, imageUrl)?.apply {
        if (withFadeAnimation) {
            transition(DrawableTransitionOptions.withCrossFade())
        }

        // Unlike loadImage, this applies the RESOURCE caching and the URL signature even when the
        // service is off.
        diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        signature(ObjectKey(imageUrl))

        into(this@loadBackground)
    }
}

fun preloadImage(url: String) {
    // The application context ties the preload to the app lifecycle rather than to a single
    // screen.
    createRequest(CoreAppClass.get(), url)?.diskCacheStrategy(DiskCacheStrategy.ALL)?.preload()
}

private fun createRequest(context: Context?, url: String): RequestBuilder<Drawable>? {
    // SIZE_ORIGINAL decodes the image at its source dimensions instead of the target view size.
    return WeakReference(context).get()?.let { Glide.with(it).load(url).override(SIZE_ORIGINAL) }
}

fun getWidePlaceHolderUrl(): String {
    val imageDefaults = CoreAppClass.config?.network?.networkBranding?.imageDefaults
    val wide = imageDefaults?.wide
    // This picks the largest non-empty size. For example, if 1280x720 is empty and 800x450 is set,
    // it returns 800x450. If all three are empty, it returns "".
    return if (wide?._1280x720?.isNotEmpty() == true) {
        wide._1280x720 ?: ""
    } else if (wide?._800x450?.isNotEmpty() == true) {
        wide._800x450 ?: ""
    } else if (wide?._427x240?.isNotEmpty() == true) {
        wide._427x240 ?: ""
    } else ""
}

fun getPosterPlaceholderUrl(): String {
    val imageDefaults = CoreAppClass.config?.network?.networkBranding?.imageDefaults
    val poster = imageDefaults?.poster
    // This returns "" when any link in the config chain, or the image itself, is null.
    return poster?.image ?: ""
}
