package com.talvirio.xiaoxianshenghuo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.talvirio.xiaoxianshenghuo.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The helpers' rules that can break.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private static final String COVER = "http://img.shop.example/p1-cover.png";
	/**
	 * Bytes that are no image. Written over a file, they show later whether a helper replaced that
	 * file or kept it.
	 */
	private static final byte[] OLD = "old".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ShopServer server;

	@After
	public void stopShop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as a PNG into the temporary folder and
	 * returns its path.
	 */
	private String png(String name, int width, int height) throws Exception {
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void sampledDecodeUsesTheLargerRatio() throws Exception {
		String wide = png("wide.png", 480, 180);
		// Width ratio 4 beats height ratio 2, so both sides fit 120x90.
		Bitmap sampled = AndroidUtils.getFormatImgage(wide, false, 120, 90);
		assertEquals(120, sampled.getWidth());
		assertEquals(45, sampled.getHeight());
		// For 120x360, the height ratio is 360/90 = 4 and the width ratio is 120/120 = 1. Sampling
		// by 4 gives 30x90.
		sampled = AndroidUtils.getFormatImgage(png("tall.png", 120, 360), false, 120, 90);
		assertEquals(30, sampled.getWidth());
		assertEquals(90, sampled.getHeight());
		// With true, the image is decoded at its full 480 width and no sampling takes place.
		assertEquals(480, AndroidUtils.getFormatImgage(wide, true, 120, 90).getWidth());
	}

	@Test
	public void loadDrawableFetchesAgainAndLoadDrawable1KeepsTheFile() throws Exception {
		server = TestSupport.startShop(ShopServer.defaultDataFile());
		File dir = tmp.newFolder("img");
		File cover = new File(dir, "p1-cover.png");
		Files.write(cover.toPath(), OLD);
		AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication(), null);
		AsyncDownImage down = new AsyncDownImage(1, false);
		down.loadDrawable(COVER, dir.getPath(), view);
		// The drawable is set on the main looper, so the test waits until a pass of the looper has
		// set it.
		TestSupport.await(() -> view.getDrawable() != null);
		// Robolectric's default decoder makes a bitmap of any path, so the files are read with ImageIO.
		assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The cover file already held OLD, yet it now holds the 64-wide download, so loadDrawable
		// fetches again even when the file exists.
		assertEquals(64, ImageIO.read(cover).getWidth());
		// An address is sampled like a file: 64 wide to fit 32 is half.
		assertEquals(32, AndroidUtils.getFormatImgage(COVER, false, 32, 32).getWidth());

		// One thread runs both in turn: once the missing file is there, the kept one had its turn.
		Files.write(cover.toPath(), OLD);
		// The cover is reset to OLD. loadDrawable1 is given that existing file's name, while
		// loadDrawable2 must download the detail image that is not there.
		down.loadDrawable1(COVER, dir.getPath(), "p1-cover.png");
		down.loadDrawable2("http://img.shop.example/p1-detail.png", dir.getPath());
		File detail = new File(dir, "p1-detail.png");
		TestSupport.await(() -> detail.length() > 0);
		assertEquals(64, ImageIO.read(detail).getWidth());
		// The cover still holds OLD after the detail arrived, so loadDrawable1 kept the existing
		// file.
		assertArrayEquals(OLD, Files.readAllBytes(cover.toPath()));
	}

	@Test
	public void copyDatabaseNeverOverwritesNorKeepsAFailedCopy() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The only asset sits in a folder, which copyDatabase does not create.
		File dir = new File("/data/data/" + app.getPackageName() + "/databases/appicon");
		dir.mkdirs();
		File db = new File(dir, "default_icon.png");
		File missing = new File(dir.getParentFile(), "missing.db");
		try {
			// An asset that does not exist leaves no file behind.
			FileUtils.copyDatabase(app, "missing.db");
			assertFalse(missing.exists());
			// Deleting the file first makes the next call copy the asset, not keep an older file.
			db.delete();
			FileUtils.copyDatabase(app, "appicon/default_icon.png");
			assertArrayEquals(Files.readAllBytes(new File("src/main/assets/appicon/default_icon.png").toPath()),
					Files.readAllBytes(db.toPath()));
			// The file is overwritten with OLD, and the second copy must leave it untouched.
			Files.write(db.toPath(), OLD);
			FileUtils.copyDatabase(app, "appicon/default_icon.png");
			assertArrayEquals(OLD, Files.readAllBytes(db.toPath()));
		} finally {
			// Removes the empty folders up to /data.
			db.delete();
			missing.delete();
			// File.delete fails on a folder that is not empty, so this walk removes only the
			// folders left empty, from appicon up to /data.
			for (File f = dir; f.getParentFile() != null; f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	@Test
	public void openBrowserTakesTheLastMatchAndBlankIconIsTheDefault() {
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://www.shop.example/share";
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "text/html");
		// Three activities are registered for the same VIEW intent with the text/html type.
		for (String name : new String[] { "a.browser", "b.browser", "c.browser" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = name;
			info.activityInfo.name = name + ".Main";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		}
		// Of the three matches, openBrowser returns the one registered last.
		assertEquals("c.browser.Main", AndroidUtils.openBrowser(app, url).getComponent().getClassName());
		// A blank name in FileUtils and an empty name in AndroidUtils both give the 48-wide
		// default icon.
		assertEquals(48, FileUtils.getAppIconFromAssets(app, " ").getWidth());
		assertEquals(48, AndroidUtils.getAppIconFromAssets(app, "").getWidth());
	}
}
