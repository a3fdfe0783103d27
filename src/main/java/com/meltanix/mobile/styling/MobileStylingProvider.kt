/*
 * Loads a styles JSON file from the app assets on an IO thread and answers style lookups from it.
 * Loading is asynchronous, so lookups made before parsing finishes get a default FontStyle or a
 * null style name. A blank file leaves any earlier config in place.
 */
package com.meltanix.mobile.styling

import android.content.Context

import com.dravetec.core.extensions.readFile
import com.dravetec.core.model.styling.FontStyle
import com.dravetec.core.model.styling.StylesResponse
import com.dravetec.core.styling.StyleProvider
import com.dravetec.core.utils.Util

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class MobileStylingProvider(private val context: Context, fileUri: String?) : StyleProvider{

    private var fontsConfig: StylesResponse? = null

    init {
        fileUri?.let {
            loadStylesConfig(it)
        }
    }

    override fun loadStylesConfig(fileUri: String) {
        // Subscribing an already-completed Completable on Schedulers.io() runs the lambda on an IO
        // thread.
        Completable.complete().subscribeOn(Schedulers.io()).subscribe {
            context.assets.readFile(fileUri).takeIf { it.isNotEmpty() }?.let { jsonString ->
                fontsConfig = Util.parseJSONObject(jsonString, StylesResponse::class.java) as StylesResponse?
            }
        }
    }

    override fun getStyle(style: String): FontStyle {
        fontsConfig?.let { fonsStyle ->
            fonsStyle.fontStyles?.let {
                // If several styles share a name, the first one wins. Unknown names get an empty
                // FontStyle.
                return it.firstOrNull { fontStyle -> fontStyle.styleName == style } ?: FontStyle()
            }
        }
        return FontStyle()
    }

    override fun getStyleNameForView(component: String, viewName: String): String? {
        // components maps a component to a map from view name to style name. A missing level at
        // either step yields null.
        fontsConfig?.let { fonsStyle ->
            fonsStyle.components?.get(component)?.let { res ->
                return res[viewName]
            }
        }
        return null
    }

}
