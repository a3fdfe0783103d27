package com.dravetec.core.styling

import com.dravetec.core.model.styling.FontStyle

/**
 * Class for styling provider
 */
interface StyleProvider {
    /**
     * @param style - identifier for view styling
     * set from Annotations
     * @see Navigation
     */
    fun getStyle(style: String): FontStyle?

    /**
     * @param viewName - name of element on page
     * @param component - name of component
     */
    fun getStyleNameForView(component: String, viewName: String): String?

    /**
     * @param fileUri - file path
     */
    fun loadStylesConfig(fileUri: String)
}
