/*
 * Maps a MIME type to a drawable by substring: audio is tested first, then video, then image, with
 * an empty-file icon for anything else.
 */
package com.dormelor.pfdl.icons

import com.dormelor.pfdl.R

object FileIconMapper {
    fun iconForMimeType(mimeType: String): Int {
        return if (mimeType.contains("audio")) {
            R.drawable.ic_audio_file
        } else if (mimeType.contains("video")) {
            R.drawable.ic_video_file
        } else if (mimeType.contains("image")) {
            R.drawable.ic_image_file
        } else {
            R.drawable.ic_empty_file
        }
    }
}
