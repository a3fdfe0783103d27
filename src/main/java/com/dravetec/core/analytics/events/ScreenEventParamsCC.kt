package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.getValueOrDefault
import com.dravetec.core.model.amcn.content_compiler.schema.DetailModule
import com.dravetec.core.model.amcn.content_compiler.schema.Page

/**
 * Screen parameters built from a content-compiler Page.
 */
class ScreenEventParamsCC(screenName: String, val page: Page, manifestType: String) : BaseScreenEvent(screenName, manifestType,null) {

    override fun getPermalinkRelative(): String {
        // Only the first DetailModule is used for the permalink.
        val module = page.modules?.firstOrNull {
            it is DetailModule
        } as? DetailModule
        // If there is no detail permalink, the manifest type is used instead. The !! throws if
        // that is null too.
        return module?.properties?.cardData?.meta?.permalink ?: manifestType!!
    }

    override fun getShowEventAttributes(): Map<String, String> {
        val map = HashMap<String, String>()
        // If display or episodeNumber is null, toString() produces the text "null", which
        // getValueOrDefault receives as it stands.
        map["episode_number"] = getValueOrDefault(page.display?.episodeNumber.toString())
        map["season_number"] = getValueOrDefault(page.display?.seasonNumber.toString())
        map["show"] = getValueOrDefault(page.display?.showName)
        map["season"] = getValueOrDefault(page.display?.seasonName)
        map["episode_name"] = getValueOrDefault(page.display?.episodeName)
        map["video_title"] = getValueOrDefault(page.display?.pageTitle)
        return map
    }

}
