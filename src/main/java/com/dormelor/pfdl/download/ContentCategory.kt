/*
 * Categories for downloaded content, each with a numeric code and a title string resource. The
 * companion builds the localized titles in declaration order and maps a position back to its
 * category.
 */
package com.dormelor.pfdl.download

import android.content.Context
import com.dormelor.pfdl.R

enum class ContentCategory constructor(private val code: Int) {
    ALL(0) {
        override fun getTitleRes() = R.string.content_category_all
    },

    AUDIO(100) {
        override fun getTitleRes() = R.string.content_category_audio
    },

    IMAGE(200) {
        override fun getTitleRes() = R.string.content_category_image
    },

    VIDEO(300) {
        override fun getTitleRes() = R.string.content_category_video
    },

    OTHER(10000) {
        override fun getTitleRes() = R.string.content_category_other
    };

    abstract fun getTitleRes(): Int

    companion object {
        fun getAllLabels(context: Context): List<String> {
            val labels: MutableList<String> = ArrayList()
            // Labels follow declaration order, so label index i matches fromOrdinal(i).
            for (i in values()) {
                labels.add(context.getString(i.getTitleRes()))
            }
            return labels
        }

        /**
         * Matches the position in declaration order, not the code: 3 gives VIDEO, while 7 or -1
         * falls back to ALL.
         */
        fun fromOrdinal(ordinal: Int): ContentCategory {
            for (category in values()) {
                if (category.ordinal == ordinal) {
                    return category
                }
            }
            return ALL
        }
    }
}
