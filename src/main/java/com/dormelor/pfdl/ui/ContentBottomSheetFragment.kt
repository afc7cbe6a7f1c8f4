/*
 * Shows a bottom sheet of actions for one saved content item. create packs the item's id and path
 * into the arguments, and onCreateView copies them into itemId and filePath, which the click
 * handlers read later. Share wraps the file in a chooser intent. Delete calls
 * ContentsManager.deleteContent at once if storage permission is held. Otherwise it asks
 * MainActivity for permission and deletes on grant. Both buttons dismiss the sheet after starting
 * their work.
 */
package com.dormelor.pfdl.ui

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.app.core.permission.PermissionHandler
import com.a.a.b.BaseApplication
import com.a.a.c.Logger
import com.app.core.util.IntentUtils
import com.app.core.util.StoragePermissions
import com.library.base.listener.DebouncedClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dormelor.pfdl.MainActivity
import com.dormelor.pfdl.R
import com.dormelor.pfdl.contents.ContentModel
import com.dormelor.pfdl.contents.ContentsManager
import java.io.File

/**
 * bottom layout for [ContentModel] that is being saved in File Storage
 */
class ContentBottomSheetFragment : BottomSheetDialogFragment() {
  companion object {
    /**
     * Builds the sheet with an arguments Bundle rather than constructor parameters, because the
     * framework recreates fragments through the no-argument constructor and restores only their
     * arguments.
     */
    fun create(item: ContentModel): ContentBottomSheetFragment {
      val fragment = ContentBottomSheetFragment()
      val args = Bundle()
      args.putLong("_id", item.columnId)
      args.putString("file_path", item.filepath)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * These defaults stay in effect only until onCreateView copies the arguments, and they remain if
   * the fragment has no arguments.
   */
  private var itemId: Long = -1L
  private var filePath: String = ""

  /**
   * Both are assigned in onCreateView, so reading them before the view is created throws.
   */
  private lateinit var deleteButton: View
  private lateinit var shareButton: View

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    val v = inflater.inflate(R.layout.bottom_sheet_content_item, container, false)
    deleteButton = v.findViewById(R.id.tv_btn_delete)
    deleteButton.setOnClickListener(DeleteClickListener())

    shareButton = v.findViewById(R.id.tv_btn_share)
    shareButton.setOnClickListener(object : DebouncedClickListener() {
      /**
       * Called when a view has been clicked and the click should be performed.
       *
       * @param v
       * The view that was clicked.
       */
      override fun onDebouncedClick(v: View) {
        // filePath is read at click time, so it already holds the argument value copied at the end
        // of onCreateView, even though this listener is attached earlier.
        val file = File(filePath)
        val shareIntent = IntentUtils.createShareIntent(file)
        // The chooser launch throws ActivityNotFoundException when no app can take the intent.
        // That case becomes a toast on the application context.
        try {
          startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_share_file)))
        } catch (e: ActivityNotFoundException) {
          Toast.makeText(
              BaseApplication.getAppContext(),
              R.string.not_found_app_to_run,
              Toast.LENGTH_SHORT
          )
              .show()
        }
        // The sheet is dismissed whether or not the share screen opened.
        dismiss()
      }
    })

    val arg = arguments
    if (arg != null) {
      itemId = arg.getLong("_id")
      // create always stores both keys. If file_path were missing, the !! would throw here.
      filePath = arg.getString("file_path")!!
    }
    return v
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    Logger.debug("ContentBottomSheetDialogFragment", "[onDismiss]")
  }

  override fun onCancel(dialog: DialogInterface) {
    super.onCancel(dialog)
    Logger.debug("ContentBottomSheetDialogFragment", "[onCancel]")
  }

  /**
   * Declared inner so that it and its nested callbacks read filePath and itemId from the enclosing
   * fragment.
   */
  private inner class DeleteClickListener : DebouncedClickListener() {
    override fun onDebouncedClick(v: View) {
      // Without permission, only a MainActivity host is asked for it, and the delete waits for
      // ShareActionCallback. With any other host nothing happens.
      if (StoragePermissions.hasStoragePermission(context)) {
        deleteFile()
      } else {
        val act = activity
        if (act is MainActivity) {
          act.requestStoragePermissions(ShareActionCallback())
        }
      }
      // The sheet closes right away in every branch, so delete and permission outcomes surface
      // later as toasts on the application context, not on this sheet.
      dismiss()
    }

    private fun deleteFile() {
      ContentsManager.deleteContent(filePath, itemId, ConfirmDeleteCallback())
    }

    /**
     * Takes the outcome of deleteContent. A successful result triggers ContentsManager.reload so
     * the listing is rebuilt.
     */
    private inner class ConfirmDeleteCallback : ContentsManager.InsertCallback {
      override fun onResult(success: Boolean) {
        if (success) {
          ContentsManager.reload()
        }
      }

      override fun onComplete() {
        // String.format puts filePath into the format of the fail_to_delete string.
        val failMessage =
          String.format(
            BaseApplication.getAppContext().getString(R.string.fail_to_delete),
            filePath
          )
        Toast.makeText(BaseApplication.getAppContext(), failMessage, Toast.LENGTH_SHORT).show()
      }
    }

    private fun showCannotOperation() {
      Toast.makeText(BaseApplication.getAppContext(), R.string.cannot_operation, Toast.LENGTH_SHORT)
        .show()
    }

    /**
     * Takes the outcome of MainActivity's permission request. A grant runs the same deleteFile
     * path. A denial or cancel shows cannot_operation.
     */
    private inner class ShareActionCallback : PermissionHandler.PermissionCallback {
      override fun onGranted() {
        deleteFile()
      }

      override fun onDenied() {
        showCannotOperation()
      }

      override fun onCancelled() {
        showCannotOperation()
      }
    }
  }
}
