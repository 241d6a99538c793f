/*
 * Drives the picture-choosing path end to end: a settings slot sends a pick intent, a fake gallery
 * or a file Uri answers it, and the crop screen writes a 480x270 file into the slot. Helpers draw
 * four-colour test pictures, open the crop screen, and send raw touches to its view. Other tests
 * check how the crop frame moves and resizes, that an unreadable file closes the crop screen, and
 * that the chosen slot outlives a recreated settings screen. Pixel checks on the saved files, the
 * settings thumbnail and the running wallpaper show which part of which picture ended up where.
 */
package com.ralritor.wallpapers.billboard.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectionTest {

	/** The gallery's provider: answers a picture's content Uri with the path of its file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself, so the test can only hand it the
		 * path through a shared field.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets one row holding path, whatever the Uri asks for; the caller must
			// ask for exactly one column, or the row does not fit the cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A 1600x900 picture in four colours, one a quarter, so that the framed part shows in the crop. */
	static File writePicture(String name, int topLeft, int topRight, int bottomLeft, int bottomRight) throws Exception {
		Bitmap picture = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
		int[] colors = { topLeft, topRight, bottomLeft, bottomRight };
		Canvas canvas = new Canvas(picture);
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// Quarter i sits at column i % 2 and row i / 2; for i = 3 this gives 800,450 to
			// 1600,900, the bottom-right quarter.
			canvas.drawRect(i % 2 * 800, i / 2 * 450, i % 2 * 800 + 800, i / 2 * 450 + 450, paint);
		}
		// Stored in the cache dir, apart from the files dir where the slots' crops are written.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		RalritorWallpaperServiceTest.save(picture, file);
		return file;
	}

	static Activity crop(Intent intent) {
		// setup() runs the crop activity through create, start and resume, so its view is laid out
		// before touches are sent.
		return Robolectric.buildActivity(BitmapCropActivity.class, intent).setup().get();
	}

	static BitmapCropView cropView(Activity activity) {
		// The crop view is the only child of the content frame.
		return (BitmapCropView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal; the event is sent straight to the view without going
		// through a window.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the slot, answers the gallery with the picture, and taps OK on the crop screen. */
	static void choosePicture(WallpaperSettingsActivity settings, int slot, Uri galleryAnswer) {
		ShadowActivity shadow = shadowOf(settings);
		WallpaperSettingsActivityTest.click(settings, "selectPicture" + slot);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// The slot must ask the system gallery for an image, not open some other chooser.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryAnswer));
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BitmapCropActivity.class.getName(), cropIntent.getComponent().getClassName());
		// The crop screen is asked for a 16:9 frame and a 480x270 result saved under the slot's
		// own file, image plus the slot number.
		assertEquals(16, cropIntent.getIntExtra("AspectX", 0));
		assertEquals(9, cropIntent.getIntExtra("AspectY", 0));
		assertEquals(480, cropIntent.getIntExtra("OutputWidth", 0));
		assertEquals(270, cropIntent.getIntExtra("OutputHeight", 0));
		assertEquals(new File(settings.getFilesDir(), "image" + slot).getPath(), cropIntent.getStringExtra("OutputImagePath"));

		Activity cropScreen = crop(cropIntent);
		View view = cropView(cropScreen);
		// A touch 10 pixels in from the bottom-left corner is taken as the crop screen's OK; the
		// next lines check that the screen finished with a result.
		touch(view, MotionEvent.ACTION_DOWN, 10, view.getHeight() - 10);
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		assertTrue(cropScreen.isFinishing());
		// Handing the crop result back to the settings screen is what lets it take in the new slot
		// picture.
		shadow.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
	}

	static Bitmap thumbnail(View row) {
		ViewGroup container = (ViewGroup) row;
		// The row's second child is the thumbnail ImageView.
		return ((BitmapDrawable) ((ImageView) container.getChildAt(1)).getDrawable()).getBitmap();
	}

	@Test
	public void chosenPicturesAreCroppedIntoTheirSlotsThumbnailsAndBillboard() throws Exception {
		// The wallpaper runs before any picture is chosen, so the last checks see it take in the
		// new slots while running.
		RalritorWallpaperServiceTest.Screen screen = RalritorWallpaperServiceTest.show(540, 960);
		WallpaperSettingsActivity settings = Robolectric.setupActivity(WallpaperSettingsActivity.class);

		Gallery.path = writePicture("beach.png", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW).getPath();
		// The media authority matches the gallery Uri below, so its query reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		choosePicture(settings, 2, Uri.parse("content://media/external/images/media/7"));
		// Each crop is stamped with the time to the second; a second crop in the same second changes nothing.
		Thread.sleep(1000);
		// A file manager answers with the file's own Uri.
		choosePicture(settings, 4, Uri.fromFile(writePicture("forest.png", Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLACK)));

		// 480 by 270 splits into quarters at x 240 and y 135; the four points fall one in each, so
		// the colours show that the default crop spans the whole 16:9 picture, the right way
		// round.
		Bitmap image2 = BitmapFactory.decodeFile(new File(settings.getFilesDir(), "image2").getPath());
		assertEquals(480, image2.getWidth());
		assertEquals(270, image2.getHeight());
		assertEquals(Color.RED, image2.getPixel(100, 60));
		assertEquals(Color.GREEN, image2.getPixel(380, 60));
		assertEquals(Color.BLUE, image2.getPixel(100, 210));
		assertEquals(Color.YELLOW, image2.getPixel(380, 210));
		// Black is forest.png's bottom-right quarter, so slot 4 was filled from the file Uri too.
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(new File(settings.getFilesDir(), "image4").getPath()).getPixel(380, 210));
		// Choosing a picture records an UPDATED entry in the shared preferences.
		assertTrue(settings.getPreferenceScreen().getSharedPreferences().contains("UPDATED"));

		RalritorWallpaperServiceTest.idle(100);
		// ListView children are only the visible rows, so the adapter position is shifted by the
		// first visible one.
		View row = settings.getListView().getChildAt(WallpaperSettingsActivityTest.position(settings, settings.findPreference("selectPicture2"))
				- settings.getListView().getFirstVisiblePosition());
		assertEquals(Color.RED, thumbnail(row).getPixel(2, 2));

		// Inside portrait_country's area: the first slot is empty, so picture 2 scrolls in, then 4.
		RalritorWallpaperServiceTest.idle(1000);
		// Green and magenta are the top-right quarters of beach and forest, so each slot shows its
		// own crop in turn.
		assertEquals(Color.GREEN, screen.pixel(400, 250));
		RalritorWallpaperServiceTest.idle(9000);
		assertEquals(Color.MAGENTA, screen.pixel(400, 250));
	}

	@Test
	public void cropFrameMovesAndResizesWithinThePicture() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BitmapCropActivity.class)
				.putExtra("ImagePath", writePicture("beach.png", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW).getPath())
				.putExtra("AspectX", 16).putExtra("AspectY", 9);
		// transformReferenceRect is the crop frame and targetRect the picture's area, both in view
		// pixels.
		BitmapCropView view = cropView(crop(intent));
		Rect frame = new Rect(view.transformReferenceRect);
		Rect picture = view.targetRect;

		// Dragging inside moves the frame, and not past the picture's left edge.
		touch(view, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY());
		touch(view, MotionEvent.ACTION_MOVE, frame.centerX() + 10, frame.centerY() + 5);
		frame.offset(10, 5);
		assertEquals(frame, view.transformReferenceRect);
		// From the last point this step is -500 in x and +5 in y; the x part would take the frame
		// past the picture's left edge and is dropped whole rather than clamped, while the y part
		// is kept.
		touch(view, MotionEvent.ACTION_MOVE, frame.centerX() - 500, frame.centerY() + 5);
		frame.offset(0, 5);
		assertEquals(frame, view.transformReferenceRect);
		touch(view, MotionEvent.ACTION_UP, frame.centerX() - 500, frame.centerY());
		assertTrue(picture.contains(view.transformReferenceRect));

		// Dragging the corner handle resizes at 16:9; a corner past the picture is refused.
		touch(view, MotionEvent.ACTION_DOWN, frame.right, frame.bottom);
		// The 3 pixels down are ignored: the height follows the width, truncated to whole pixels,
		// for example a 440-wide frame gets (int) 247.5, 247.
		touch(view, MotionEvent.ACTION_MOVE, frame.right + 20, frame.bottom + 3);
		int width = frame.width() + 20;
		frame.set(frame.left, frame.top, frame.left + width, frame.top + (int) (9 * width / 16f));
		assertEquals(frame, view.transformReferenceRect);
		// A corner 400 pixels further right would leave the picture, so the frame stays as it was.
		touch(view, MotionEvent.ACTION_MOVE, frame.right + 400, frame.bottom);
		assertEquals(frame, view.transformReferenceRect);
		// So is a corner dragged up and left past the frame's own edges.
		touch(view, MotionEvent.ACTION_DOWN, frame.right, frame.bottom);
		// Here the corner would cross the frame's own left and top edges, which is also refused.
		touch(view, MotionEvent.ACTION_MOVE, frame.left - 10, frame.bottom - frame.width() - 10);
		assertEquals(frame, view.transformReferenceRect);
	}

	@Test
	public void unreadablePictureClosesTheCropScreenWithNoResult() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BitmapCropActivity.class).putExtra("ImagePath", "/sdcard/missing.png");
		// create() alone: the activity must give up while being created, with no result set.
		Activity cropScreen = Robolectric.buildActivity(BitmapCropActivity.class, intent).create().get();
		assertTrue(cropScreen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropScreen).getResultCode());
	}

	@Test
	public void slotIsKeptWhenTheSettingsScreenIsRecreatedWhileThePickerIsOpen() {
		// The settings screen is recreated after the pick intent is sent, so the slot must be kept
		// through the recreation, not only in the first instance.
		ActivityController<WallpaperSettingsActivity> controller = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
		WallpaperSettingsActivityTest.click(controller.get(), "selectPicture3");
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

		WallpaperSettingsActivity settings = controller.recreate().get();
		// The result goes to the new instance, which must still route it to slot 3.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/beach.png"))));
		assertEquals(new File(settings.getFilesDir(), "image3").getPath(),
				shadowOf(settings).getNextStartedActivityForResult().intent.getStringExtra("OutputImagePath"));
	}
}
