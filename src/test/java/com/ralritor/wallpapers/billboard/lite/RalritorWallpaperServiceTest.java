/*
 * Runs the live wallpaper engine against a fake surface whose canvas paints into a bitmap, so the
 * tests can read pixels of what would be on screen. show binds the service and calls the engine's
 * lifecycle the way the system would, and idle moves the main looper's simulated clock, which
 * times the picture changes. Tests set preferences or put picture files in the files dir before
 * showing, then check background colours, which picture fills the theme's billboard area, how long
 * each stays, and that a hidden engine draws nothing. Other test classes reuse show, idle and
 * save.
 */
package com.ralritor.wallpapers.billboard.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RalritorWallpaperServiceTest {

	/**
	 * Colours that the tests expect at points of the bundled background themes and of the three
	 * sample pictures shown when no slot holds a file.
	 */
	static final int COUNTRY = Color.rgb(60, 140, 60), NIGHT = Color.rgb(20, 30, 90), LANDSCAPE_COUNTRY = Color.rgb(30, 70, 30);
	static final int SAMPLE0 = Color.RED, SAMPLE1 = Color.YELLOW, SAMPLE2 = Color.CYAN;

	/** A surface whose canvas draws into a bitmap, as the screen would show it. */
	static class Screen extends BaseSurfaceHolder {
		/**
		 * Every canvas from lockCanvas draws into this one bitmap, so the last drawn frame stays
		 * readable after unlockCanvasAndPost, which does nothing.
		 */
		final Bitmap bitmap;
		WallpaperService.Engine engine;
		/**
		 * Counts calls to lockCanvas, which stands for frames drawn.
		 */
		int frames;

		Screen(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override public Canvas lockCanvas() { frames++; return new Canvas(bitmap); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }

		int pixel(int x, int y) { return bitmap.getPixel(x, y); }
	}

	/** Binds the service and shows its engine on a surface of the given size, as the system does. */
	public static Screen show(int width, int height) {
		WallpaperService service = Robolectric.setupService(RalritorWallpaperService.class);
		Screen screen = new Screen(width, height);
		screen.engine = service.onCreateEngine();
		// Makes the engine's getSurfaceHolder return this Screen, so its drawing goes into the
		// bitmap.
		ReflectionHelpers.setField(screen.engine, "mSurfaceHolder", screen);
		// The calls follow the order the system uses: create, surface size, visible; idle(0) then
		// runs the draws they posted.
		screen.engine.onCreate(screen);
		screen.engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
		screen.engine.onVisibilityChanged(true);
		idle(0);
		return screen;
	}

	public static void idle(long millis) {
		// Runs every task due within millis of simulated time, so a long wait costs no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void setPreference(String key, String value) {
		// commit writes at once, so the engine's preference listener has the new value before the
		// next step.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	static void writePicture(File file, int color) throws Exception {
		// The same 480x270 size that the crop screen writes into the slots.
		Bitmap picture = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		save(picture, file);
	}

	static void save(Bitmap picture, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG keeps exact colours, so the pixels read back equal the colour written.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void pickerFindsTheWallpaperAndItsSettingsActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, services.size());
		// The system only binds a wallpaper service that requires this permission.
		assertEquals(Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
		// WallpaperInfo reads the service's metadata, which must name the settings activity.
		WallpaperInfo info = new WallpaperInfo(context, services.get(0));
		assertEquals(WallpaperSettingsActivity.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void showsBackgroundAndTurnsTheSamplesAfterTheDuration() {
		// Written before show, so the engine starts with a 3-second duration.
		setPreference("changeDuration", "3");
		// Half the picture's size: portrait_country's area 74,190-463,402 lands at 37,95-232,201.
		Screen screen = show(270, 480);

		assertEquals(COUNTRY, screen.pixel(2, 2));
		assertEquals(COUNTRY, screen.pixel(240, 150));
		assertEquals(SAMPLE0, screen.pixel(135, 150));

		// The test expects the first change after one second and the next after the 3-second
		// duration: sample 1 from 1 s, still at 3.5 s, sample 2 by 4.5 s.
		idle(1000);
		assertEquals(SAMPLE1, screen.pixel(135, 150));
		idle(2500);
		assertEquals(SAMPLE1, screen.pixel(135, 150));
		idle(1000);
		assertEquals(SAMPLE2, screen.pixel(135, 150));
	}

	@Test
	public void picturesInTheFilesDirReplaceTheSamplesAndEmptySlotsAreSkipped() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		writePicture(new File(files, "image1"), Color.MAGENTA);
		writePicture(new File(files, "image3"), Color.GREEN);
		Screen screen = show(540, 960);

		assertEquals(Color.MAGENTA, screen.pixel(270, 300));
		idle(1000);
		assertEquals(Color.GREEN, screen.pixel(270, 300));
		idle(9000);
		assertEquals(Color.MAGENTA, screen.pixel(270, 300));
	}

	@Test
	public void damagedPicturesInTheFilesDirLeaveTheSamples() throws Exception {
		// A file that does not decode as a picture is left out like an empty slot.
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "image1"))) {
			out.write("not a picture".getBytes());
		}
		Screen screen = show(540, 960);
		assertEquals(SAMPLE0, screen.pixel(270, 300));
	}

	@Test
	public void themeChangeAndLandscapeSurfaceLoadTheirPictures() {
		Screen screen = show(540, 960);
		setPreference("backgroundTheme", "night");
		// The change reaches the running engine through the preference, and the short idle lets it
		// redraw.
		idle(10);
		assertEquals(NIGHT, screen.pixel(2, 2));
		// Inside portrait_night's area 14,261-526,549, below portrait_country's.
		assertEquals(SAMPLE0, screen.pixel(20, 500));

		setPreference("backgroundTheme", "country");
		// From here on resources resolve as landscape, so the new engine loads the landscape
		// backgrounds.
		RuntimeEnvironment.setQualifiers("+land");
		Screen landscape = show(960, 540);
		assertEquals(LANDSCAPE_COUNTRY, landscape.pixel(2, 2));
		// Inside landscape_country's area 346,127-606,271 only.
		assertEquals(SAMPLE0, landscape.pixel(600, 200));
		// 300,200 lies left of landscape_country's area, so the background shows there.
		assertEquals(LANDSCAPE_COUNTRY, landscape.pixel(300, 200));
	}

	@Test
	public void hiddenWallpaperDrawsNoFrames() {
		Screen screen = show(540, 960);
		// After this the engine must not lock the canvas, even across 20 simulated seconds of
		// timers.
		screen.engine.onVisibilityChanged(false);
		int frames = screen.frames;
		idle(20000);
		assertEquals(frames, screen.frames);

		screen.engine.onVisibilityChanged(true);
		// Becoming visible again draws at least one frame straight away.
		idle(0);
		assertTrue(screen.frames > frames);
	}
}
