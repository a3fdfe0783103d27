/*
 * Renders an output-format filter such as "format(png)", with JPG as the default; the getter reads
 * format on each access, so reassigning it changes the text.
 */
package com.dravetec.core.utils.dimages.filters

class FormatFilter(var format: Format = Format.JPG) : DFilter() {

    override val filter: String
        get() = "$formatFilterKey(${format.format()})"

    enum class Format {
        JPG {
            override fun format(): String {
                return "jpg"
            }
        },
        PNG {
            override fun format(): String {
                return "png"
            }
        },
        ;

        abstract fun format():String
    }

    companion object {
        const val formatFilterKey = "format"
    }
}
