package com.dravetec.core.styling

import android.view.View
import com.dravetec.core.ui.fonts.CustomTextView

/**
 * Class for Styling
 */
interface StylingManager {
    /**
     * @param view - font will be applied to it
     * @param style - style name
     */
    @Deprecated("we don't know actual style of view", ReplaceWith("applyStyle(view: CustomTextView, component: String, viewName: String)"))
    fun applyStyle(view: CustomTextView, style: String)

    /**
     * @param view - view that will be styled
     * @param component - component where view is placed
     * @param viewName - name of view (last part of selector)
     */
    fun applyStyle(view: CustomTextView, component: String, viewName: String)

    /**
     * @param view - view that will be styled
     * @param component - component where view is placed
     * @param viewName - name of view (last part of selector)
     */
    fun applySelector(view: View, component: String, viewName: String)
}
