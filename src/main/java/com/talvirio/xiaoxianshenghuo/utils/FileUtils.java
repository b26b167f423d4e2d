/*
 * Static helpers read text from a file path or from the app's assets, load an icon bitmap from
 * assets, delete a file, and copy a database asset into the app's databases directory once. An
 * instance only records an external-storage path ending in jielan/, and only when storage is
 * mounted. No helper throws; each catches its exceptions, prints the stack trace and returns what
 * it has.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Stays null when external storage is not mounted, so callers of getSdPath must handle null.
	 */
	private String sdPath = null;

	public FileUtils () {
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mounted) {
			// The path ends with a slash, so a file name can be appended directly.
			sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jielan/";
		}
	}
	public String getSdPath () {
		return sdPath;
	}


	/**
	 * 根据给出的路径读取相应的文件，文件为txt类型
	 */
	public static String readerTxtFromStorage (String txtPath) {
		// A null path gives null, but an unreadable file gives whatever text was read before the
		// failure, which is empty if opening fails.
		if (txtPath == null)
			return null;
		StringBuilder builder = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(txtPath)));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				// readLine strips line endings, so lines are joined with no separator: "a\nb"
				// comes back as "ab".
				builder.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	/**
	 * 删除给出的文件
	 */
	public static boolean deleteFile(File _file) {
		// Starts true, so a null or nonexistent file counts as success.
		boolean noErr = true;  
		if (_file != null && _file.exists()) {
			try {
				noErr = _file.delete();
			} catch (Exception ex) {
				noErr = false;
				ex.printStackTrace();
			}
		}
		return noErr;
	}

	/**
	 * 根据图片名拼接正确的路径，从assets中取出相应图片并返回
	 */
	public static Bitmap getAppIconFromAssets (Context _context, String _icon) {

		Bitmap bitmap = null;

		try {
			// A null or blank name falls back to appicon/default_icon.png; other names are
			// relative to appicon/, so "a.png" opens appicon/a.png.
			if (_icon == null || _icon.trim().equals("")) {
				InputStream is = _context.getResources().getAssets().open("appicon/default_icon.png");
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				InputStream is = _context.getResources().getAssets().open("appicon/" + _icon);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception ex) {
			// A missing asset leaves the bitmap null.
			ex.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 从assets读取给出路径的文本数据
	 */
	public static String getTxtFromAssets (Context _context, String _txtPath) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		// A null or blank path returns an empty string.
		if (_txtPath != null) {
			try {
				if (!_txtPath.trim().equals("")) {
					br = new BufferedReader(new InputStreamReader(_context.getResources().getAssets().open(_txtPath)));

					String temp = null;
					while ((temp = br.readLine()) != null) {
						sb.append(temp);
					}
				}

			} catch (Exception ex) {
				// Partially read text is discarded, so a failure yields "" rather than a fragment.
				sb = new StringBuilder();
				ex.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 从asset文件夹复制数据库文件到应用自己的database文件夹下
	 */
	public static void copyDatabase (Context context, String databaseName) {
		String dataPath = "/data/data/" + context.getPackageName() + "/databases";
		File dataFile = new File(dataPath);
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}
		File databaseFile = new File(dataPath + "/" + databaseName);
		// An existing file is never overwritten, so a changed asset does not replace an earlier
		// copy.
		if (databaseFile.exists()) {
			return;
		}
		InputStream is = null;
		OutputStream outs = null;
		try {
			databaseFile.createNewFile();
			is = context.getResources().getAssets().open(databaseName);
			outs = new FileOutputStream(databaseFile);
			byte[] buffer = new byte[1024];
			int temp = 0;
			// Only the temp bytes actually read are written, so the last short chunk is not padded
			// to 1024.
			while ((temp = is.read(buffer)) != -1) {
				outs.write(buffer, 0, temp);
			}
			outs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// no empty or partial copy is left to pass for the database
			databaseFile.delete();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (outs != null) {
					outs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
