/*
 * Shows a picture fitted to the screen under a red crop frame, lets the user drag the frame or
 * resize it from its bottom-right handle at a fixed aspect ratio, and saves the framed part when
 * OK is tapped. Its settings come from the hosting BitmapCropActivity, which must be the view's
 * context. onLayout places the picture and, on the first pass, the frame; onTouchEvent moves these
 * rectangles; cropImage maps the frame back onto a larger decode of the file.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class BitmapCropView  extends View
{
	Bitmap imageBitmap;
	Bitmap iconOk;
	
	Rect imageRect;	
	/**
	 * Where the displayed picture sits, in view pixels; the crop frame is kept inside it.
	 */
	Rect targetRect;
	Rect iconOkRect;
	Rect iconOkTargetRect;
	/**
	 * The crop frame in view pixels. It stays null until the first layout, so later layouts keep
	 * the user's frame.
	 */
	Rect transformReferenceRect;
	/**
	 * A handle square centred on the frame's bottom-right corner; the touch rect is three margins
	 * each way around the handle's own bottom-right corner.
	 */
	Rect resizePointRect;
	Rect resizePointTouchRect;
	
	int resizePointMargin;
	float deviceDensity;
	
	Paint paint;
	
	int aspectX; 
	int aspectY;
	
	String imagePath;
	
	Boolean touchForMove;
	Boolean touchForResize;
	int touchReferenceX;
	int touchReferenceY;
	Boolean disposing;
	
	public BitmapCropView(Context context) {
		super(context);
		
		disposing=false;
		targetRect=new Rect();
		iconOkRect=new Rect();
		iconOkTargetRect=new Rect();
		
		resizePointMargin=1;
		
		deviceDensity=1;
		
		paint=new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		
		// The cast fails unless the view is hosted by BitmapCropActivity with its fields already
		// filled.
		this.aspectX = ((BitmapCropActivity) getContext()).aspectX;
		this.aspectY = ((BitmapCropActivity) getContext()).aspectY;
		this.imagePath = ((BitmapCropActivity) getContext()).imagePath;
		
		// load sampled image for display
		imageBitmap = BitmapOperationsHelper.decodeSampledBitmapFromPath(imagePath, 400, 300);
		// A picture that can't be read closes the screen with no result, before it is shown.
		if(imageBitmap == null)
		{
			((BitmapCropActivity) getContext()).finish();
			return;
		}
		imageRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
		iconOk=BitmapFactory.decodeResource(getResources(),R.drawable.ic_ok);
	
		// apply device density
		deviceDensity=getResources().getDisplayMetrics().density;
		// The handle half-size is 8 dp, for example 16 pixels at density 2, which draws a 32-pixel
		// square.
		resizePointMargin=(int) (8*deviceDensity);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		// draw background image
		canvas.drawBitmap(imageBitmap, imageRect, targetRect, paint);
		
		// draw crop area border
		canvas.drawLine(transformReferenceRect.left, transformReferenceRect.top, transformReferenceRect.right, transformReferenceRect.top, paint);
		canvas.drawLine(transformReferenceRect.right, transformReferenceRect.top, transformReferenceRect.right, transformReferenceRect.bottom, paint);
		canvas.drawLine(transformReferenceRect.right, transformReferenceRect.bottom, transformReferenceRect.left, transformReferenceRect.bottom, paint);
		canvas.drawLine(transformReferenceRect.left, transformReferenceRect.bottom, transformReferenceRect.left, transformReferenceRect.top, paint);
	
		// draw resizer point square
		canvas.drawRect(resizePointRect, paint);
		
		// draw buttons
		canvas.drawBitmap(iconOk, iconOkRect, iconOkTargetRect, paint);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) 
	{
		if(!disposing)
		{
			int width = right - left;
			int height = bottom - top;
			// Width-fit is tried first. For a 1080 x 1920 view and a 400 x 300 bitmap, fitX is
			// 2.7, the fitted height is 810 and the top offset is 555, giving (0, 555, 1080,
			// 1365). A negative offset means the height will not fit, so the picture fills the
			// full height and is centred across.
			float fitX = width / (float)imageRect.width();
			float fitY = height / (float)imageRect.height(); 
			
			int targetXLocation = (width - (int)(imageRect.width() * fitY))/2;
			int targetYLocation = (height - (int)(imageRect.height() * fitX))/2;
			
			if(targetYLocation >= 0)
				targetRect.set(0, targetYLocation, width, (int)(imageRect.height() * fitX)+targetYLocation);
			else
				targetRect.set(targetXLocation,0, (int)(imageRect.width() * fitY)+targetXLocation, height);
			
			
			// The OK button is a 48 dp square at the bottom-left, with the whole icon bitmap as
			// its source.
			iconOkTargetRect.set(0,bottom-(int)(48*deviceDensity), (int)(48*deviceDensity), bottom);
			iconOkRect.set(0, 0, iconOk.getWidth(), iconOk.getHeight());
			
			// at first this rect will be oriented to the target rect size
			if(transformReferenceRect==null)
			{
				// set initial transform area
				int orientedWidth=(int)(targetRect.width()*(2.0f/3.0f));
				// The frame starts at two thirds of the picture width, with its height taken from
				// the aspect ratio and centred. Using the example above with 1:1, the frame is
				// (180, 600, 900, 1320).
				int orientedHeight=(int)((float)aspectY* orientedWidth / aspectX);
				int orientedLeft=targetRect.centerX()-orientedWidth/2;
				int orientedTop=targetRect.centerY()-orientedHeight/2;
				transformReferenceRect=new Rect(orientedLeft, orientedTop, orientedLeft + orientedWidth, orientedTop+orientedHeight);
			
				// set resizer point rect
				resizePointRect=new Rect(transformReferenceRect.right-resizePointMargin, 
									 transformReferenceRect.bottom-resizePointMargin,
									 transformReferenceRect.right+resizePointMargin, 
									 transformReferenceRect.bottom+resizePointMargin);
				
				// set touch rect which little bit bigger than resizePointRect for touch action
				int touchMargin = resizePointMargin*3;
				resizePointTouchRect=new Rect(resizePointRect.right-touchMargin, 
						 resizePointRect.bottom-touchMargin,
						 resizePointRect.right+touchMargin, 
						 resizePointRect.bottom+touchMargin);
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every event returns true, so the view receives the rest of each gesture.
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			int touchX = (int)event.getX(0);
			int touchY = (int)event.getY(0);
			touchReferenceX = touchX;
			touchReferenceY = touchY;
			touchForMove = false;
			touchForResize=false;
			
			// The button is tested first and the handle before the frame, so a touch near the
			// corner resizes instead of moving.
			if(iconOkTargetRect.contains(touchX, touchY))
			{	
				cropImage();
			}
			else
			{					
				if(resizePointTouchRect.contains(touchX, touchY))
					touchForResize = true;
				else if(transformReferenceRect.contains(touchX, touchY))
					touchForMove = true;
				
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			invalidate();
			touchForMove = false;
			touchForResize = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchForMove = false;
			touchForResize = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = (int)event.getX(0);
			touchY = (int)event.getY(0);
			// Deltas are taken from the previous event, which is why the reference point moves on
			// each step.
			int relativeX = touchX - touchReferenceX;
			int relativeY = touchY - touchReferenceY;
			
			touchReferenceX = touchX;
			touchReferenceY = touchY;
			
			int touchMargin=resizePointMargin*3;
			
			if(touchForMove)
			{
				// do not move past the image bounds
				if(transformReferenceRect.left + relativeX < targetRect.left ||
						 transformReferenceRect.right + relativeX > targetRect.right)
					relativeX=0;
						
				if(transformReferenceRect.top + relativeY < targetRect.top ||
							 transformReferenceRect.bottom + relativeY > targetRect.bottom)
					relativeY=0;
				
				int left=transformReferenceRect.left + relativeX;
				int top=transformReferenceRect.top + relativeY;
				int right=transformReferenceRect.right + relativeX;
				int bottom=transformReferenceRect.bottom + relativeY;
				
				if(targetRect.contains(left,top) && targetRect.contains(right,bottom))
				{
					transformReferenceRect.set(left, top, right, bottom);
					
					resizePointRect.set(right-resizePointMargin, 
							bottom-resizePointMargin,
							 right+resizePointMargin, 
							 bottom+resizePointMargin);
					
					resizePointTouchRect.set(resizePointRect.right-touchMargin, 
							 resizePointRect.bottom-touchMargin,
							 resizePointRect.right+touchMargin, 
							 resizePointRect.bottom+touchMargin);
				}
				
				invalidate();
			}
			else if(touchForResize)
			{
				// Select max one to decide resizing relative with
				int max = relativeX > relativeY ? relativeX : relativeY;
				int width = transformReferenceRect.right + max  - transformReferenceRect.left;
				int height = (int)(aspectY * width/(float)aspectX);
				
				int right = transformReferenceRect.left + width;
				int bottom = transformReferenceRect.top + height;
			
				// The whole resize is rejected when the new corner would leave the image or the frame
				// would have no size.
				if(height > 0 && targetRect.contains(right, bottom))
				{
					transformReferenceRect.set(transformReferenceRect.left, transformReferenceRect.top, right, bottom);
					
					resizePointRect.set(right-resizePointMargin, 
							bottom-resizePointMargin,
							 right+resizePointMargin, 
							 bottom+resizePointMargin);
					
					resizePointTouchRect.set(resizePointRect.right-touchMargin, 
							 resizePointRect.bottom-touchMargin,
							 resizePointRect.right+touchMargin, 
							 resizePointRect.bottom+touchMargin);
				}
				
				invalidate();
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Each bitmap is recycled as soon as the next one exists, so no more than two large bitmaps
	 * are held at once.
	 */
	private void cropImage()
	{
		Log.d("cropImage", "started");
		// These stop onLayout and onDraw from reading the bitmaps that freeResources recycles
		// below.
		disposing=true;
		setWillNotDraw(true);
		
		int screenImageWidth = targetRect.width();
		int screenImageHeight = targetRect.height();
		
		Bitmap croppedBitmap;
		Bitmap orientedBitmap;
		Bitmap originalBitmap;
		
		Log.d("cropImage", "loading original image");
		originalBitmap = BitmapOperationsHelper.decodeSampledBitmapFromPath(imagePath, 1280, 720);
		Log.d("cropImage", "original images loaded");
		
		// These ratios map displayed pixels to decoded ones. If the decode is 1200 x 900 and
		// targetRect is 1080 x 810, both are about 1.11, and a frame edge 180 pixels inside the
		// picture maps to column 200.
		float fitX = originalBitmap.getWidth()  / (float)screenImageWidth; 
		float fitY = originalBitmap.getHeight() / (float)screenImageHeight; 
		
		Rect cropRect = new Rect();
		
		// Offsets are taken from targetRect's top-left before scaling, which puts the crop in the
		// decoded bitmap's coordinates.
		cropRect.set((int)((transformReferenceRect.left-targetRect.left)*fitX),
					 (int)((transformReferenceRect.top-targetRect.top)*fitY),
					 (int)((transformReferenceRect.right-targetRect.left)*fitX), 
					 (int)((transformReferenceRect.bottom-targetRect.top)*fitY));
		
		// create cropped image
		croppedBitmap=Bitmap.createBitmap(originalBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		originalBitmap.recycle();
		originalBitmap=null;
		System.gc();
		
		// scale image to the output size
		orientedBitmap=Bitmap.createScaledBitmap(croppedBitmap, ((BitmapCropActivity) getContext()).outputWidth, ((BitmapCropActivity) getContext()).outputHeight, false);
		croppedBitmap.recycle();
		croppedBitmap=null;
		System.gc();
		
		FileOutputStream stream = null;
		// saved stays false when the file cannot be opened or compression fails; the stream is
		// closed in either case.
		boolean saved = false;
		 try {
			 stream = new FileOutputStream(((BitmapCropActivity) getContext()).outputImagePath);
			 // PNG is lossless, so the quality value 90 has no effect.
			 saved = orientedBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
		       if (stream != null) {
		           try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		       }
		 }
		 orientedBitmap.recycle();
		 orientedBitmap=null;
		 System.gc();
		 freeResources();
		 System.gc();	
		// Without a saved image the screen closes with no result, as when the user backs out.
		if(saved)
			((BitmapCropActivity) getContext()).closeActivity();
		else
			((BitmapCropActivity) getContext()).finish();
	}
	
	/**
	 * Recycles both display bitmaps and clears their fields; cropImage calls it once at its end.
	 */
	private void freeResources()
	{
		imageBitmap.recycle();
		imageBitmap=null;
		iconOk.recycle();
		iconOk=null;
	}
}
