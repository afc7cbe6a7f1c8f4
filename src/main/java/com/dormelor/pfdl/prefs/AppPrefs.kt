/*
 * Reads and writes app settings in one private SharedPreferences file named "prod_preference",
 * fetched from the application instance when the object is first used. Every setter goes through a
 * helper that writes a single key and commits it synchronously, so the value is stored when the
 * setter returns. Getters read straight from the preferences and pass a default, so a missing key
 * yields that default. Category settings are stored as an Int code or an enum name and mapped back
 * on each read.
 */
package com.dormelor.pfdl.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.a.a.b.BaseApplication
import com.a.b.search.Category
import com.dormelor.pfdl.download.ContentCategory

/**
 * Wrapper to access to SharedPreferences
 */
object AppPrefs {
    private const val PREF_KEY_IS_REVIEW_USER = "pref_key_is_review_user"
    private const val PREF_KEY_DOWNLOAD_PATH = "pref_key_download_path"
    private const val PREF_KEY_SEARCH_CATEGORY = "pref_key_search_category"
    private const val PREF_KEY_CONTENT_CATEGORY = "pref_key_content_category"
    /**
     * Public, unlike the other keys, so code outside this object can refer to this key by name.
     */
    const val PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY = "pref_key_download_over_wifi_only"
    private const val PREF_KEY_SEARCH_MOVE_FOCUS = "pref_key_search_move_focus_to_download_request"
    private const val PREF_KEY_SEARCH_ASK_FIRST_MOVE_FOCUS = "pref_key_search_ask_first_move_focus_to_download_request"

    val preferences: SharedPreferences =
            BaseApplication.getInstance().getSharedPreferences("prod_preference", Context.MODE_PRIVATE)

    private fun putBoolean(key: String, value: Boolean) {
        // The apply here is Kotlin's scope function, not Editor.apply(); the write happens in
        // commit(), which blocks until it is done.
        preferences.edit().apply {
            putBoolean(key, value)
        }.commit()
    }

    private fun putInt(key: String, value: Int) {
        preferences.edit().apply {
            putInt(key, value)
        }.commit()
    }

    private fun putString(key: String, value: String) {
        preferences.edit().apply {
            putString(key, value)
        }.commit()
    }

    fun setReviewUser(value: Boolean) = putBoolean(PREF_KEY_IS_REVIEW_USER, value)

    fun getDownloadPath(): String {
        // The default is the public Downloads folder. Since a non-null default is passed and the
        // setters here never store null, the !! holds when the key is absent.
        val defValue = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        return preferences.getString(PREF_KEY_DOWNLOAD_PATH, defValue)!!
    }

    /**
     * Stored as the category's Int code, with ALL's code as the default, and turned back into a
     * Category by Category.fromCode.
     */
    var searchCategory: Category
        get() = Category.fromCode(preferences.getInt(PREF_KEY_SEARCH_CATEGORY, Category.ALL.code))
        set(value) {
            putInt(PREF_KEY_SEARCH_CATEGORY, value.code)
        }

    /**
     * Stored by enum name; valueOf throws IllegalArgumentException if the stored text matches no
     * ContentCategory constant.
     */
    var contentCategory: ContentCategory
        get() = ContentCategory.valueOf(preferences.getString(PREF_KEY_CONTENT_CATEGORY, ContentCategory.ALL.name)!!)
        set(value) {
            putString(PREF_KEY_CONTENT_CATEGORY, value.name)
        }

    var isDownloadOverWifiOnly: Boolean
        get() = preferences.getBoolean(PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY, false)
        set(value) {
            putBoolean(PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY, value)
        }

    var isSearchMoveFocus: Boolean
        get() = preferences.getBoolean(PREF_KEY_SEARCH_MOVE_FOCUS, false)
        set(value) {
            putBoolean(PREF_KEY_SEARCH_MOVE_FOCUS, value)
        }

    /**
     * Unlike the other flags this one defaults to true, so it stays on until it is set to false.
     */
    var isSearchAskFirstMoveFocus: Boolean
        get() = preferences.getBoolean(PREF_KEY_SEARCH_ASK_FIRST_MOVE_FOCUS, true)
        set(value) {
            putBoolean(PREF_KEY_SEARCH_ASK_FIRST_MOVE_FOCUS, value)
        }
}
