/*
 * A live wallpaper that draws a background picture stretched to the screen and, inside a billboard
 * area of that picture, cycles through up to six images with a vertical wipe. initializeResources
 * loads the background for the current orientation and theme, maps the billboard area to screen
 * pixels, and loads the user's images or bundled samples. It runs at construction, on every
 * surface change and on every preference change. drawWallpaper draws one frame and reschedules
 * itself through a Handler. A shared lock guards the fields that both of these paths use.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

public class RalritorWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new RalritorWallpaperEngine();
	}
	
	private class RalritorWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener {
		
		private Bitmap backgroundImage;
		private Rect backgroundImageRect = new Rect();
		private Rect billboardRect;
		private Bitmap[] billboardImages = new Bitmap[6];
		/**
		 * Only this rectangle's height, 270, is used. It is the length of the wipe in source rows
		 * and the basis for the vertical scale.
		 */
		private Rect billboardImageRect = new Rect(0, 0, 480, 270);
		private Rect screenRect = new Rect();
		private int currentImageIndex = 0;
		private Rect currentImageRect = new Rect();
		private Rect currentImageTargetRect = new Rect();
		private Rect nextImageRect = new Rect();
		private Rect nextImageTargetRect = new Rect();
		private SharedPreferences sharedSettings;
		private final Object lock = new Object();
		private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
		private boolean visible = true;
		private float yScale, xScale;
		/**
		 * Counts the rows of the current image still shown at the top of the billboard. It equals
		 * 270 when no wipe is running and falls by 2 each frame during one.
		 */
		private int seperatorPosition;
		float billboardImageScaleY;
		/**
		 * In milliseconds.
		 */
		int pictureChangeDuration;
		
		private final Handler handler = new Handler();

		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawWallpaper();
			}
		};
		
		public RalritorWallpaperEngine() {
			super();
			// screenRect is still empty here, so both scales are 0 and the billboard collapses to
			// zero size until onSurfaceChanged supplies real dimensions.
			initializeResources();
		}
		
		public void initializeResources() {
			
			synchronized (lock) {
				String backgroundImagePrefix = "portrait_";

				if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
					backgroundImagePrefix = "landscape_";

				int backgroundImageResourceId = 0;

				Context context = getApplicationContext();
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				
				String backgroundImageName = sharedPref.getString("backgroundTheme", "country");

				// The resource name is the prefix plus the theme, for example "landscape_country".
				// Any orientation other than landscape uses the portrait prefix.
				backgroundImageResourceId = context.getResources().getIdentifier(backgroundImagePrefix + backgroundImageName, "drawable", context.getPackageName());
				
				// The default "8" becomes 8000 ms. A value that is not numeric makes parseInt
				// throw.
				pictureChangeDuration = Integer.parseInt(sharedPref.getString("changeDuration", "8")) * 1000;
				
				if (backgroundImage != null)
					backgroundImage.recycle();

				backgroundImage = BitmapFactory.decodeResource(context.getResources(), backgroundImageResourceId);
				backgroundImageRect.set(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
				
				// Copies the stored area, so the in-place scaling below leaves the stored value
				// unchanged. The area is looked up under the same name as the drawable.
				billboardRect = new Rect(BillboardConstants.Areas.get(backgroundImagePrefix + backgroundImageName));
								
				xScale = (float)screenRect.width() / backgroundImage.getWidth();
				yScale = (float)screenRect.height() / backgroundImage.getHeight();
				
				// Edges are rounded outward. With a scale of 0.5, a left edge of 101 becomes 50
				// and a right edge of 301 becomes 151.
				billboardRect.set((int)Math.floor(billboardRect.left * xScale), (int)Math.floor(billboardRect.top * yScale),
						(int)Math.ceil(billboardRect.right * xScale), (int)Math.ceil(billboardRect.bottom * yScale));
				
				// A billboard 135 px tall gives 135 / 270 = 0.5 screen pixels per source row.
				billboardImageScaleY = (float) billboardRect.height() / billboardImageRect.height();
				seperatorPosition = billboardImageRect.height();
								
				int fileCount = 0;
				
				for (int i = 0; i < billboardImages.length; i++) {
					if (billboardImages[i] != null) {
						billboardImages[i].recycle();
						billboardImages[i] = null;
					}
				}

				for (int i = 0; i < billboardImages.length; i++) {
					// Files image1 to image6 fill slots 0 to 5.
					File file = new File(context.getFilesDir(), "/image" + String.valueOf(i + 1));
					
					if (file.exists()) {
						billboardImages[i] = BitmapFactory.decodeFile(file.getPath());
						if (billboardImages[i] != null)
							fileCount++;
					}
				}
				// The bundled samples are used only when none of the six files exist or decode.
				if (fileCount == 0) {
					billboardImages[0] = BitmapFactory.decodeResource(getResources(), R.drawable.sample0);
					billboardImages[1] = BitmapFactory.decodeResource(getResources(), R.drawable.sample1);
					billboardImages[2] = BitmapFactory.decodeResource(getResources(), R.drawable.sample2);
					billboardImages[3] = BitmapFactory.decodeResource(getResources(), R.drawable.sample3);
					billboardImages[4] = BitmapFactory.decodeResource(getResources(), R.drawable.sample4);
					billboardImages[5] = BitmapFactory.decodeResource(getResources(), R.drawable.sample5);
				}
				
				// Restarts the cycle from slot 0. If that slot is empty, nothing is drawn in the
				// billboard until the first wipe moves on.
				currentImageIndex = 0;
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible)
				handler.post(drawRunnable);
			else
				handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// The orientation is read before reloading, so the matching background prefix is
			// chosen.
			currentOrientation = getResources().getConfiguration().orientation;
			screenRect.set(0, 0, width, height);
			initializeResources();
			handler.post(drawRunnable);
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		private void drawWallpaper() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			
			try {
				canvas = holder.lockCanvas();
				
				// lockCanvas can return null, for example when the surface is not ready. The frame
				// is then skipped, but rescheduling still happens.
				if (canvas != null) {
					synchronized (lock) {
						if (backgroundImage != null)
							canvas.drawBitmap(backgroundImage, backgroundImageRect, screenRect, null);
						
						int nextImageIndex = getNextImageIndex(currentImageIndex);
						
						if (billboardImages[currentImageIndex] != null) {
							// The source is the bottom seperatorPosition rows of the current
							// image, drawn into the top of the billboard. With seperatorPosition
							// 200, rows 70 to 270 fill the top 100 px at scale 0.5, so the image
							// appears to slide upward.
							currentImageRect.set(0, billboardImages[currentImageIndex].getHeight() - seperatorPosition, billboardImages[currentImageIndex].getWidth(), billboardImages[currentImageIndex].getHeight());
							currentImageTargetRect.set(billboardRect.left, billboardRect.top, billboardRect.left + billboardRect.width(), (int)(billboardRect.top + seperatorPosition * billboardImageScaleY));
							canvas.drawBitmap(billboardImages[currentImageIndex], currentImageRect, currentImageTargetRect, null);							
						}
						// The next image is drawn only during a wipe. Its top rows fill the rest
						// of the billboard: at 200, rows 0 to 70 fill the lower part.
						if (seperatorPosition != billboardImageRect.height() && billboardImages[nextImageIndex] != null) {
							nextImageRect.set(0, 0, billboardImages[nextImageIndex].getWidth(), billboardImages[nextImageIndex].getHeight() - seperatorPosition);
							nextImageTargetRect.set(billboardRect.left, billboardRect.top + (int)(seperatorPosition * billboardImageScaleY), billboardRect.left + billboardRect.width(), billboardRect.top + billboardRect.height());
							canvas.drawBitmap(billboardImages[nextImageIndex], nextImageRect, nextImageTargetRect, null);
						}
						
						// At 2 rows per frame, a 270-row wipe takes 136 frames before the value
						// drops below zero.
						seperatorPosition -= 2;
						
						if (seperatorPosition < 0) {							
							seperatorPosition = billboardImageRect.height();
							// After the reset the value equals the full height again, so the next
							// scheduling step waits the full change duration.
							currentImageIndex = nextImageIndex;
						}
					}
				}
			} finally {
				// Posting the canvas in finally releases it even if drawing throws.
				if (canvas != null)	holder.unlockCanvasAndPost(canvas);
			}
			
			// Clears any queued run, so at most one draw is pending.
			handler.removeCallbacks(drawRunnable);
			
			if (visible) {
				if (seperatorPosition != billboardImageRect.height())
					handler.postDelayed(drawRunnable, 5);
				else
					handler.postDelayed(drawRunnable, pictureChangeDuration);
			}
		}
		
		/**
		 * Steps forward with wraparound and skips empty slots by recursing. At least one slot must
		 * hold an image for it to return. If only slot 2 is filled, starting from 2 it visits 3,
		 * 4, 5, 0, 1 and returns 2.
		 */
		private int getNextImageIndex(int currentImageIndex) {
			int nextImageIndex = currentImageIndex + 1;
			
			if (nextImageIndex == billboardImages.length)
				nextImageIndex = 0;
			
			if (billboardImages[nextImageIndex] == null)
				nextImageIndex = getNextImageIndex(nextImageIndex);

			return nextImageIndex;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Any change to any key of the default preferences triggers a full reload.
			sharedSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			sharedSettings.registerOnSharedPreferenceChangeListener(this);
			
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			sharedSettings.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}
		
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// The key is ignored, so both the background and all billboard images are reloaded and
			// the cycle restarts at slot 0.
			initializeResources();			
		}
	}
}
