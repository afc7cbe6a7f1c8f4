/*
 * Produces a thumbnail bitmap for a media file, chosen by the prefix of its MIME type. Audio files
 * are matched in the media store by path to find their album id, and that album's art is loaded
 * and scaled. Images use an indexed micro thumbnail when there is one, or else decode the file at
 * a reduced size. Videos use the platform's micro video thumbnail. Most lookups catch their own
 * failures and return null.
 */
package com.app.core.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import com.a.a.b.BaseApplication;
import com.a.a.c.Logger;

public final class ThumbnailHelper {
	
	public static Bitmap getThumbnail(ContentResolver contentResolver, String filePath, String mimeType, int width, int height) {
		Bitmap thumbnail = null;
		
		// mimeType must be non-null. A type that is not audio, image or video returns null.
		if(mimeType.startsWith("audio")) {
			thumbnail = getAudioThumbnail(contentResolver, filePath, width, height);
		} else if(mimeType.startsWith("image")) {
			thumbnail = getImageThumbnail(contentResolver, filePath, width, height);
		} else if(mimeType.startsWith("video")) {
			thumbnail = getVideoThumbnail(filePath);
		}
		
		return thumbnail;
	}

	public static Bitmap getAudioThumbnail(ContentResolver contentResolver, String filePath, int width, int height) {
		Logger.debug("ThumbnailHelper", "[getAudioThumbnail]] filePath : " + filePath + " width : " + width + " height : " + height);

		long albumId = getAlbumId(contentResolver, filePath);
		if (albumId > -1) {
			// Uses the context kept by BaseApplication rather than one passed in, so that context
			// must already have been attached.
			return AlbumArt.loadAlbumArt(BaseApplication.getAppContext(), albumId, width, height);
		} else {
			return null;
		}
	}

	public static Bitmap getVideoThumbnail(String filePath) {
		Logger.debug("ThumbnailHelper", "[getVideoThumbnail]] filePath : " + filePath);

		try {
			return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
		} catch (Exception ignore) {
		}

		return null;
	}

	public static Bitmap getImageThumbnail(ContentResolver contentResolver, String filePath, int width, int height) {
		Logger.debug("ThumbnailHelper", "[getImageThumbnail]] filePath : " + filePath + " width : " + width + " height : " + height);

		// A null result, from a missing index entry or an unreadable thumbnail, falls through to
		// sampling the original file.
		Bitmap btm = BitmapFactory.decodeFile(getMiniThumbnailPath(contentResolver, filePath));

		if(btm == null)
		{
			try {
				btm = AlbumArt.decodeSampledBitmap(contentResolver, Uri.fromFile(new File(filePath)), width, height);
			} catch (FileNotFoundException ignore) {
			}
		}

		if (btm == null) {
			Logger.debug("ThumbnailHelper", "[getImageThumbnail] failed to retrieve thumbnail : " + filePath);
		}

		return btm;
	}

	public static long getAlbumId(ContentResolver contentResolver, String filePath) {
		long albumId = -1;
		Cursor cursor = null;

		try {
			// The match requires the stored DATA path to equal filePath exactly.
			cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns.ALBUM_ID}, MediaStore.Audio.AudioColumns.DATA + "=?",
					new String[]{filePath}, null);

			// Returns -1 when there is no cursor or no matching row. A missing column also leaves
			// albumId at -1.
			if (cursor == null || !cursor.moveToFirst()) {
				return -1;
			}

			int id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
			if (id > -1)
				albumId = cursor.getLong(id);
		} catch (Exception ignore) {
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return albumId;
	}

	public static String getMiniThumbnailPath(ContentResolver contentResolver, String filePath) {
		Cursor cursor = null;
		try {
			cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(contentResolver, Uri.fromFile(new File(filePath)), MediaStore.Images.Thumbnails.MICRO_KIND, null);
			if (cursor == null || !cursor.moveToFirst())
				return null;

			// Reads the thumbnail's file path from the first row; any exception, including a
			// missing column, becomes null.
			return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
