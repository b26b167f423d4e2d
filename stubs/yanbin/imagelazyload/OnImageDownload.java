/*
 * Stand-in for the image lazy-load library's callback, which can't be had here: told on the main
 * thread when an image has been downloaded and decoded.
 */
package yanbin.imagelazyload;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView);
}
