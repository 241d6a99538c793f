/*
 * A full-screen activity that lets the user frame part of an image and saves that part, scaled to
 * a requested size, to a requested file. The launching intent supplies the paths, aspect ratio and
 * output size, and the crop view reads these fields back from this activity.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class BitmapCropActivity extends Activity {

	int aspectX; 
	int aspectY;
	
	String imagePath;
	String outputImagePath;
	int outputWidth;
	int outputHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle extras = getIntent().getExtras();
		
		// These fields must be set before setContentView, because BitmapCropView copies them in
		// its constructor; both aspect values default to 1, a square frame.
		this.imagePath = extras.getString("ImagePath");
		this.aspectX = extras.getInt("AspectX", 1);
		this.aspectY = extras.getInt("AspectY", 1);
		this.outputImagePath = extras.getString("OutputImagePath");
		this.outputWidth = extras.getInt("OutputWidth");
		this.outputHeight = extras.getInt("OutputHeight");
		
		setContentView(new BitmapCropView(this));
	}
	
	public void closeActivity()
	{
		// The result carries no data; the caller reads the image from the output path it passed
		// in.
		Intent resultIntent = new Intent();
		
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
}
