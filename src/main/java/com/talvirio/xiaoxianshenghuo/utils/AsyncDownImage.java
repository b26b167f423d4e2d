/*
 * Downloads images on a fixed thread pool into files under a given directory. For the variants
 * that take an AsyncImageView, it then posts a message to a Handler that decodes the saved file
 * with AndroidUtils.getFormatImgage and sets it on the view. The isFull flag and the target width
 * and height chosen at construction apply to every decode. Bytes arrive through HttpConBase and
 * are copied in 4 KB chunks, and a partial file is deleted through FileUtils on a copy failure.
 * The remaining overloads derive a file name and delegate to the two core methods.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDownImage {

	private boolean isFull;

	private ExecutorService executorService = null;

	private int width;
	private int height;

	// 使用handler更新图片
	private Handler downImageHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs this object,
		// so it must be built on the UI thread for handleMessage to touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String filePath = (String) msg.getData().get("img_path");
			// Messages without a path are ignored.
			if (filePath == null || filePath.equals("")) {
				return;
			}
			AsyncImageView img = (AsyncImageView) msg.getData().get("img");
			if (img != null) {
				// Decodes the saved file on the handler's thread, scaled according to isFull,
				// width and height.
				img.setImageBitmap(AndroidUtils.getFormatImgage(filePath,
						isFull, width, height));
			}

		}
	};

	/**
	 * 构造
	 * 
	 * @param _number
	 *            number表示线程池大小
	 * 
	 * @param _isFull
	 *            是否进行图片压缩,false表示压缩,true 表示不压缩
	 */
	public AsyncDownImage(int _number, boolean _isFull) {
		// Defaults the decode target to 120x90.
		this(_number, _isFull, 120, 90);
	}

	public AsyncDownImage(int _number, boolean _isFull, int _width, int _height) {
		// A pool size below 1 is raised to 1.
		if (_number < 1) {
			_number = 1;
		}
		isFull = _isFull;
		executorService = Executors.newFixedThreadPool(_number);
		width = _width;
		height = _height;
	}

	/**
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param dirPath
	 *            存放路径
	 * @param imgName
	 *            图片名称
	 * @param imgView
	 *            AsyncView引用
	 */
	public void loadDrawable(final String imageUrl, String dirPath,
			String imgName, final AsyncImageView imgView) {

		// 检查文件夹
		File imgFileDir = new File(dirPath);
		if (!imgFileDir.exists()) {
			imgFileDir.mkdirs();
		}

		// 文件(不判断文件是否存在,防止用户修改图片,如果存在，则删除)
		final File imgFilePath = new File(dirPath + File.separator + imgName);
		// An existing file is deleted so each call downloads a fresh copy; the cached-file branch
		// below runs only if that delete fails.
		if (imgFilePath.exists()) {
			imgFilePath.delete();
		}
		if (!imgFilePath.exists()) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream is = HttpConBase
								.getInputStreamFromUrl(imageUrl);
						if (is != null) {

							OutputStream os = null;
							try {
								// 缓冲区大小为4K
								byte[] buffer = new byte[4096];
								imgFilePath.createNewFile();
								os = new FileOutputStream(imgFilePath);
								int temp = -1;
								// Copies until read returns -1; temp holds the count actually
								// read, which can be less than 4096.
								while ((temp = is.read(buffer)) != -1) {
									os.write(buffer, 0, temp);
								}
								os.flush();

								Message msg = downImageHandler.obtainMessage();
								Bundle data = new Bundle();
								// The view travels in the Bundle as a Serializable, so
								// AsyncImageView must implement Serializable.
								data.putSerializable("img", imgView);
								data.putString("img_path",
										imgFilePath.getAbsolutePath());
								msg.setData(data);
								// Sent only after a complete copy, handing the view update back to
								// the handler's thread.
								msg.sendToTarget();

							} catch (Exception e) {
								Log.v("AsyncDownImage", imageUrl + "图片下载失败!");
								// Removing the partial file keeps loadDrawable1 from treating it
								// as a finished image on a later call.
								FileUtils.deleteFile(imgFilePath);
								e.printStackTrace();
							} finally {
								try {
									is.close();
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							Log.v("AsyncDownImage", "输入流为空!");
						}
					} catch (Exception e) {
						Log.v("AsyncDownImage", "下载图片失败");
					}
				}

			});
		} else {
			// Reached only when the delete above failed; decodes the existing file at full size on
			// the calling thread.
			imgView.setImageBitmap(BitmapFactory.decodeFile(imgFilePath
					.getAbsolutePath()));
		}
	}
	
	/**
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param dirPath
	 *            存放路径
	 * @param imgName
	 *            图片名称
	 */
	public void loadDrawable1(final String imageUrl, String dirPath,
			String imgName) {

		// 检查文件夹
		File imgFileDir = new File(dirPath);
		if (!imgFileDir.exists()) {
			imgFileDir.mkdirs();
		}

		// 文件(已存在则不再下载)
		final File imgFilePath = new File(dirPath + File.separator + imgName);
		// Unlike loadDrawable, an existing file is kept, and no download or view update happens.
		if (!imgFilePath.exists()) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream is = HttpConBase
								.getInputStreamFromUrl(imageUrl);
						if (is != null) {

							OutputStream os = null;
							try {
								// 缓冲区大小为4K
								byte[] buffer = new byte[4096];
								imgFilePath.createNewFile();
								os = new FileOutputStream(imgFilePath);
								int temp = -1;
								while ((temp = is.read(buffer)) != -1) {
									os.write(buffer, 0, temp);
								}
								os.flush();


							} catch (Exception e) {
								Log.v("AsyncDownImage", imageUrl + "图片下载失败!");
								FileUtils.deleteFile(imgFilePath);
								e.printStackTrace();
							} finally {
								try {
									is.close();
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							Log.v("AsyncDownImage", "输入流为空!");
						}
					} catch (Exception e) {
						Log.v("AsyncDownImage", "下载图片失败");
					}
				}

			});
		}
	}
	
	/**
	 * 
	 * @param imageUrl
	 *            图片绝对路径
	 * @param dirPath
	 *            图片存放文件夹,不存在则创建.
	 */
	public void loadDrawable(final String imageUrl, String dirPath,
			final AsyncImageView imgView) {
		// 从url中取图片名
		String imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		// The name is the text after the last '/', e.g. x/y/pic.jpg gives pic.jpg; with no '/',
		// lastIndexOf is -1 and the whole string is used.
		loadDrawable(imageUrl, dirPath, imgName, imgView);
	}
	
	/**
	 * 
	 * @param imageUrl
	 *            图片绝对路径
	 * @param dirPath
	 *            图片存放文件夹,不存在则创建.
	 */
	public void loadDrawable2(final String imageUrl, String dirPath) {
		// 从url中取图片名
		String imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		// Same naming as the three-argument loadDrawable, but download-only, with no view update,
		// and an existing file is kept.
		loadDrawable1(imageUrl, dirPath, imgName);
	}
	
	
	public void loadDrawable1(final String imageUrl, String dirPath,
			final AsyncImageView imgView,
			String zhanghaoName) {
		// 从url中取图片名
		String imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		// The URL-derived name is replaced, so the file is zhanghaoName plus touxiang.png (abc
		// gives abctouxiang.png), and loadDrawable re-downloads it on every call.
		imgName = zhanghaoName+"touxiang.png";
		loadDrawable(imageUrl, dirPath, imgName, imgView);
	}
}
