/*
 * Lists the module kinds. Each kind's toString returns its hyphenated name, so
 * CONTINUE_WATCHING_LIST prints as continue-watching-list.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

enum class ModuleType(private val typeName: String) {
    HEADER("header"),
    LIST("list"),
    CONTINUE_WATCHING_LIST("continue-watching-list"),
    PROMO_HERO("promo-hero"),
    CONTAINER("container"),
    DETAIL("detail"),
    VIDEO_PLAYER("video-player"),
    FOOTER("footer"),
    ;

    override fun toString(): String = typeName
}
