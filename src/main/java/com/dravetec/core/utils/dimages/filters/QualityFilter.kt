/*
 * Renders a quality filter as "quality(N)", where MEDIUM gives 80 and HIGH gives 90, so HIGH
 * yields "quality(90)". The getter recomputes on each read, so reassigning quality changes the
 * output.
 */
package com.dravetec.core.utils.dimages.filters

class QualityFilter(var quality: Quality = Quality.MEDIUM):DFilter() {

    override val filter: String
     get() {
            return Companion.getQualityFilterKey() + "(${quality.quality()})"
        }

    enum class Quality {
        MEDIUM {
            override fun quality(): Int {
                return 80
            }
        },
        HIGH {
            override fun quality(): Int {
                return 90
            }
        },
        ;

        abstract fun quality(): Int
    }

    companion object {
        /**
         * Private to the companion, so filter reads it only through getQualityFilterKey.
         */
        private var qualityKey = "quality"

        internal fun getQualityFilterKey(): String {
            return QualityFilter.qualityKey
        }
    }

}
