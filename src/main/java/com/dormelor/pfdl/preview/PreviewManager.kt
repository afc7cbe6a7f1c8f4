/*
 * Plays an audio preview of a FileEntry in a bar whose view is held weakly. To show the bar it
 * animates the parent FrameLayout taller, and to hide it animates the parent back to its first
 * recorded height. A request binds the views, then resets or creates the one shared MediaPlayer,
 * then loads the source. Below API 23 a background task resolves a link that the player streams.
 * From API 23 on, the body of a Retrofit call is fed to the player through StreamDataSource. When
 * the player is prepared, playback starts and the spinner gives way to the play button.
 * Completion, a player error, a failed call and the close button all collapse the bar. Only one
 * call, one link task and one animator are kept, and starting a new one cancels the one before.
 */
package com.dormelor.pfdl.preview

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.media.MediaDataSource
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnPreparedListener
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.a.a.c.Logger
import com.library.base.listener.DebouncedClickListener
import com.a.b.api.FilePreviewRequest
import com.core.data.api.web.WebApi
import com.a.b.search.FileEntry
import com.dormelor.pfdl.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.InputStream
import java.net.HttpURLConnection
import java.lang.ref.WeakReference

/**
 * Manager to manage preview resources
 */
object PreviewManager {
    /**
     * Must be set before a request, or view binding and the height animations are skipped. Its
     * parent is cast to FrameLayout.
     */
    var previewView: WeakReference<View>? = null
    /**
     * The parent's height, recorded on the first bind only, before any expansion; expanding adds
     * the bar's height to it and collapsing returns to it.
     */
    private var frameHeight: Int? = null
    var player: MediaPlayer? = null
        private set
    private var pendingCall: Call<ResponseBody>? = null
    private var linkTask: AsyncTask<Void, Void, String>? = null
    private var animator: ValueAnimator? = null

    fun requestPreview(searchItem: FileEntry) {
        Logger.debug(TAG, "[requestPreview] $searchItem")
        requestAudioPreview(searchItem)
    }

    fun requestAudioPreview(searchItem: FileEntry) {
        Logger.debug(TAG, "[requestAudioPreview] $searchItem")
        bindPreviewViews(searchItem)
        // The player has to exist before the load starts, because both load paths use player!! in
        // their callbacks.
        preparePlayer()
        // Below API 23 the player streams from the resolved link; from 23 on the body feeds a MediaDataSource
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Cancelling the old task also stops its onPostExecute from running, so a stale link
            // cannot replace the new source.
            linkTask?.cancel(true)
            linkTask = object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void?): String {
                    return WebApi.getPreviewLink(searchItem.downloadPage)
                }

                override fun onPostExecute(result: String) {
                    super.onPostExecute(result)
                    player!!.apply {
                        // reset() returns the player to the idle state, which setDataSource needs
                        // whatever state the last preview left it in.
                        reset()
                        setDataSource(result)
                        prepareAsync()
                    }

                }
            }
                .execute()
        } else {
            startStreamPreview(searchItem)
        }
    }

    private fun startStreamPreview(searchItem: FileEntry) {
        // A cancelled call's callbacks see isCanceled and return, so an older response cannot take
        // over the player.
        pendingCall?.cancel()
        pendingCall = FilePreviewRequest(searchItem.fileId).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (call.isCanceled) {
                    Logger.debug(TAG, "[onFailure] canceled")
                    return
                }
                // Any other failure collapses the bar, as a player error does.
                collapsePreview()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (call.isCanceled) {
                    Logger.debug(TAG, "[onResponse] canceled")
                    return
                }
                // Only a 200 response with a body is played; any other response leaves the player
                // and the views as they are.
                if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {
                    val body = response.body()
                    if (body != null) {
                        player!!.apply {
                            reset()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // contentLength() is -1 when the length is unknown, and
                                // StreamDataSource passes that on as its size.
                                val contentLength = body.contentLength()
                                val stream = body.byteStream()
                                setDataSource(StreamDataSource(contentLength, stream))
                                prepareAsync()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun bindPreviewViews(searchItem: FileEntry) {
        Logger.debug(TAG, "[updateAudioPreview]")
        previewView?.get()?.let { view ->
            if (frameHeight == null) {
                val parent = view.parent as FrameLayout
                frameHeight = parent.height
            }
            expandPreview()
            (view.findViewById(R.id.loading_progress) as ProgressBar).apply {
                visibility = View.VISIBLE
            }
            (view.findViewById(R.id.play) as ImageView?)?.apply {
                visibility = View.INVISIBLE
                // Toggles playback and shows the icon for the action the next tap will take.
                setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(view: View) {
                        player?.let {
                            if (it.isPlaying) {
                                it.pause()
                                setImageResource(R.drawable.ic_play_button)
                            } else {
                                it.start()
                                setImageResource(R.drawable.ic_pause_button)
                            }
                        }
                    }
                })
            }
            (view.findViewById(R.id.close) as ImageView?)?.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    stopPlayback()
                }
            })
            // ID3 title and "artist/album" when tags exist, otherwise just the file name as the
            // title.
            val id3 = searchItem.id3Info
            if (id3 != null) {
                (view.findViewById(R.id.title) as TextView?)?.let {
                    it.text = id3.title
                }
                (view.findViewById(R.id.artist_album) as TextView?)?.let {
                    it.text = "${id3.artist}/${id3.album}"
                }
            } else {
                (view.findViewById(R.id.title) as TextView?)?.let {
                    it.text = searchItem.name
                }
            }
        }
    }

    private fun expandPreview() {
        previewView?.get()?.let { view ->
            animator?.cancel()
            val parent = view.parent as FrameLayout
            val layoutHeight = parent.height
            // Frame 600, bar measured at 120, parent now 600: the animation runs 0..120 and the
            // height goes from 600 to 720. If the parent is already 720 it runs 0..0.
            animator = ValueAnimator.ofInt(0, (frameHeight!! + view.measuredHeight - layoutHeight)).apply {
                addUpdateListener { valueAnimator ->
                    val layoutParams = parent.layoutParams
                    // Each frame writes an absolute height, the starting height plus the animated
                    // offset.
                    layoutParams.height = layoutHeight + (valueAnimator.animatedValue as Int)
                    parent.requestLayout()
                }
                start()
            }
        }
    }

    private fun collapsePreview() {
        previewView?.get()?.let { view ->
            animator?.cancel()
            val parent = view.parent as FrameLayout
            val layoutHeight = parent.height
            // Parent at 720 with frame 600 animates 0..-120, taking the height back to 600.
            animator = ValueAnimator.ofInt(0, (frameHeight!! - layoutHeight)).apply {
                addUpdateListener { valueAnimator ->
                    val layoutParams = parent.layoutParams
                    layoutParams.height = layoutHeight + (valueAnimator.animatedValue as Int)
                    parent.requestLayout()
                }
                start()
            }
        }
    }

    private fun stopPlayback() {
        // Both pending loads are cancelled after the reset so a late result cannot set a new
        // source and start playing again.
        player?.reset()
        pendingCall?.cancel()
        linkTask?.cancel(true)
        collapsePreview()
    }

    private fun preparePlayer() {
        Logger.debug(TAG, "[prepareAudioPlayer]")
        // An existing player is reset and reused; listeners are attached only when a new player is
        // created.
        player?.reset()
        if (player == null) {
            val newPlayer = MediaPlayer()
            player = newPlayer
            newPlayer.apply {
                setOnPreparedListener(object : OnPreparedListener {
                    override fun onPrepared(mediaPlayer: MediaPlayer?) {
                        // start() resolves to the new player through the apply scope, so the
                        // prepared preview plays at once and the button shows the pause state.
                        start()
                        previewView?.get()?.findViewById<ProgressBar>(R.id.loading_progress)?.apply {
                            visibility = View.INVISIBLE
                        }
                        previewView?.get()?.findViewById<ImageView>(R.id.play)?.apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.ic_pause_symbol)
                        }
                    }
                })
                setOnCompletionListener(CompletionListener)
                setOnErrorListener(ErrorListener)
            }
        }
    }

    private object CompletionListener : OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer?) {
            previewView?.get()?.findViewById<ImageView>(R.id.play)?.apply {
                visibility = View.INVISIBLE
            }
            collapsePreview()
        }
    }

    private object ErrorListener : OnErrorListener {
        override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
            previewView?.get()?.findViewById<ImageView>(R.id.play)?.apply {
                visibility = View.INVISIBLE
            }
            collapsePreview()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true
        }
    }

    private const val TAG = "PreviewManager"

    /**
     * Serves the response body to MediaPlayer, reporting the body's content length as the size.
     * The bytes read so far are kept, so a read at any position, earlier or later, gets its own bytes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    internal class StreamDataSource(private val size: Long, private val stream: InputStream) : MediaDataSource() {
        /**
         * Growing buffer of every byte read so far; count is how many of its bytes are filled.
         */
        private var data = ByteArray(0)
        private var count = 0

        override fun readAt(position: Long, buffer: ByteArray, offset: Int, length: Int): Int {
            // Locking on the stream makes concurrent reads take turns on the shared buffer.
            synchronized(stream) {
                // Reads until the requested range is buffered or the stream ends: readAt(10000,
                // 4096) with nothing buffered keeps reading until count reaches at least 14096.
                while (count < position + length) {
                    // The buffer doubles when full, starting at 8192 bytes.
                    if (count == data.size) data = data.copyOf(maxOf(8192, data.size * 2))
                    val read = stream.read(data, count, data.size - count)
                    if (read < 0) break
                    count += read
                }
                // -1 tells MediaPlayer that the position is at or past the end of the stream.
                if (position >= count) return -1
                // With count 12000, position 10000 and length 4096, this copies 2000 bytes.
                val read = minOf(length.toLong(), count - position).toInt()
                System.arraycopy(data, position.toInt(), buffer, offset, read)
                return read
            }
        }

        override fun getSize(): Long {
            return size
        }

        override fun close() {
            Logger.debug(TAG, "[close]")
            // Closes the network stream; bytes already in the buffer stay in memory until this
            // object is released.
            stream.close()
        }
    }
}
