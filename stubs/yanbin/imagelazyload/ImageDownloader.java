/*
 * Stand-in for the image lazy-load library's downloader, which can't be had here: it downloads an
 * image once into a folder under external storage, reuses the file that is already there, decodes
 * it and reports the bitmap on the main thread.
 */
package yanbin.imagelazyload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {

	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Downloads url into folder (under external storage) unless the file is there, then calls
	 * listener with the decoded bitmap on the activity's main thread. Failures are logged.
	 */
	public void imageDownload(final String url, final ImageView imageView, final String folder,
			final Activity activity, final OnImageDownload listener) {
		if (url == null || url.length() == 0) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), folder);
					dir.mkdirs();
					File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
					if (!file.exists()) {
						download(url, file);
					}
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onDownloadSucc(bitmap, url, imageView);
							}
						});
					}
				} catch (Exception e) {
					Log.w("ImageDownloader", "download failed: " + url, e);
				}
			}
		});
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		File part = new File(file.getPath() + ".part");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// Renamed only when whole, so a broken download is never reused.
		part.renameTo(file);
	}
}
