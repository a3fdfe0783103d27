/*
 * Builds the same screen-view parameters as ScreenEventParams, but from a content compiler Page.
 * The permalink comes from the page's first detail module, and the six show attributes come from
 * its display data.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.getValueOrDefault
import com.dravetec.core.model.amcn.content_compiler.schema.DetailModule
import com.dravetec.core.model.amcn.content_compiler.schema.Page

class ScreenEventParamsCC(screenName: String, val page: Page, manifestType: String) : BaseScreenEvent(screenName, manifestType) {

    override fun getPermalinkRelative(): String {
        // Takes the first module that is a DetailModule. The safe cast only narrows the type,
        // giving null when modules is null or nothing matches.
        val module = page.modules?.firstOrNull {
            it is DetailModule
        } as? DetailModule
        // Falls back to manifestType when the module, properties, card data, meta or permalink is
        // missing; the constructor takes manifestType as a non-null String.
        return module?.properties?.cardData?.meta?.permalink ?: manifestType!!
    }

    override fun getShowEventAttributes(): Map<String, String> {
        val map = HashMap<String, String>()
        // If display or episodeNumber is null, null is passed on and getValueOrDefault
        // supplies the default.
        map["episode_number"] = page.display?.episodeNumber?.toString().getValueOrDefault()
        // The safe call keeps a null number as null rather than the text "null", so
        // getValueOrDefault still applies its default.
        map["season_number"] = page.display?.seasonNumber?.toString().getValueOrDefault()
        map["show"] = page.display?.showName.getValueOrDefault()
        map["season"] = page.display?.seasonName.getValueOrDefault()
        map["episode_name"] = page.display?.episodeName.getValueOrDefault()
        map["video_title"] = page.display?.pageTitle.getValueOrDefault()
        return map
    }

}
