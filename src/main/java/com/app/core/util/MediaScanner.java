/*
 * Asks the system media scanner to index one file. On KitKat and later it opens a
 * MediaScannerConnection, scans the file once connected and disconnects when the scan completes.
 * Older versions send the scan-file broadcast with a file URI instead.
 */
package com.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class MediaScanner {

	private MediaScannerConnection.MediaScannerConnectionClient scannerClient = null;
	private MediaScannerConnection scannerConnection = null;
	private boolean scanned = false;

	public static void scanFile(Context context, File file) {
		new MediaScanner(context, file);
	}

	private MediaScanner(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					// scannerConnection is assigned before connect is called, so it is set when
					// this callback runs. The null MIME type leaves the type to the scanner.
					scannerConnection.scanFile(file.getAbsolutePath(), null);
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					scannerConnection.disconnect();
					scanned = true;
				}
			};

			scannerConnection = new MediaScannerConnection(context, scannerClient);
			scannerConnection.connect();
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		}
	}
}
