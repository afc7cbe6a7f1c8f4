/*
 * Copies an input stream to an output stream in 2 KB chunks, reporting after each write and
 * stopping early on listener request or cancellation.
 */
package com.app.core.util

import androidx.core.os.CancellationSignal
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object StreamUtil {

    /** Returning true from onProgress stops the copy. */
    interface ProgressListener {
        fun onProgress(transferred: Long , total: Long): Boolean;
    }

    @Throws(IOException::class)
    fun copy(input: InputStream , output: OutputStream , listener: ProgressListener? , cancelSignal: CancellationSignal?): Boolean {
        val bufferSize = 1024 * 2;

        val buffer = ByteArray(bufferSize);
        var numRead = 0;
        var totalRead: Long = 0;
        // An initial report of zero is sent before any read, and its return value is not checked.
        listener?.onProgress(numRead.toLong() , 0)
        while (true) {
            numRead = input.read(buffer);
            if (numRead <= -1) {
                break
            }
            output.write(buffer, 0, numRead)
            totalRead += numRead
            // The first argument is this chunk's size and the second the running total; an early
            // stop returns false, leaving the bytes already written in output.
            if (listener != null && listener.onProgress(numRead.toLong() , totalRead)) {
                return false;
            }
            if (cancelSignal != null && cancelSignal.isCanceled) {
                return false;
            }
        }
        return true
    }
}
