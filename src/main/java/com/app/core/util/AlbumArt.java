/*
 * Decodes images from content providers at a reduced size. Both decoding methods first read only
 * the bounds, ask calculateSampleSize for a power-of-two factor, then decode again with that
 * factor. loadAlbumArt also scales its result to exactly the requested size.
 */
package com.app.core.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AlbumArt {
	
	public static Bitmap loadAlbumArt(Context context, long albumId, int requestedArtWidth, int requestedArtHeight) {
		Bitmap bm = null;
		Uri uri = Uri.parse("content://media/external/audio/albumart");
		ContentResolver res = context.getContentResolver();
		// The album id is appended as the last path segment of the media store's album art URI.
		uri = ContentUris.withAppendedId(uri, albumId);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);

				// After the bounds pass, outWidth and outHeight hold the source size.
				opts.inSampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, requestedArtWidth, requestedArtHeight);
				opts.inJustDecodeBounds = false;

				bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
				if (bm != null) {
					// After the full decode, outWidth and outHeight hold the decoded size. For
					// example, 1000x1000 art requested at 200x200 gets sample size 4, decodes to
					// 250x250, and is then scaled to 200x200.
					if (opts.outWidth != requestedArtWidth || opts.outHeight != requestedArtHeight) {
						Bitmap tmp = bm;
						bm = Bitmap.createScaledBitmap(tmp, requestedArtWidth, requestedArtHeight, true);
						// The sampled bitmap is recycled once the scaled copy exists, freeing its
						// memory.
						tmp.recycle();
					}
				}
			} catch (FileNotFoundException e) {
				// A missing art file gives null. Other exceptions are swallowed, so bm keeps what
				// it held at that point, either null or the unscaled decode.
				bm = null;
			} catch (Exception e) {
				// Do nothing...
			} finally {
				try {
					if (fd != null)
						fd.close();
				} catch (IOException e) {
				}
			}
		}

		return bm;
	}

	/**
	 * The stream is opened twice because the bounds pass consumes the first one.
	 * FileNotFoundException from opening propagates to the caller. Unreadable bounds give sample
	 * size -1 and a null result.
	 */
	public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int requestedWidth, int requestedHeight) throws FileNotFoundException {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream istream = null;
		try {
			istream = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(istream, null, options);
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		int sampleSize = calculateSampleSize(options.outWidth, options.outHeight, requestedWidth, requestedHeight);
		if (sampleSize == -1)
			return null;

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		InputStream istream2 = null;
		try {
			istream2 = resolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(istream2, null, options);
		} finally {
			if (istream2 != null) {
				try {
					istream2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Keeps halving both sides and doubling the factor while both halves are still larger than
	 * requested, stopping as soon as either half reaches the request. For example, 1000x600
	 * requested at 200x200 gives halves of 500x300 and factor 2, then 250x150 stops the loop, so
	 * the result is 2. Any dimension below 1 returns -1.
	 */
	public static int calculateSampleSize(int bitmapWidth, int bitmapHeight, int requestedWidth, int requestedHeight) {
		if (bitmapWidth < 1 || bitmapHeight < 1 || requestedWidth < 1 || requestedHeight < 1) {
			return -1;
		}

		int inSampleSize = 1;
		int halfWidth = bitmapWidth >> 1;
		int halfHeight = bitmapHeight >> 1;

		while (halfWidth > requestedWidth && halfHeight > requestedHeight) {
			inSampleSize <<= 1;

			halfWidth = halfWidth >> 1;
			halfHeight = halfHeight >> 1;
		}

		return inSampleSize;
	}
}
