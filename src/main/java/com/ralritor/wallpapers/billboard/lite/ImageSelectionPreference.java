/*
 * A preference row that shows a small preview of an image stored in the app's files directory, to
 * the right of the standard preference view. The constructor reads the filename attribute and the
 * screen density. onCreateView wraps the standard view in a RelativeLayout, with a right margin
 * that leaves room for an ImageView aligned right and centered vertically. The preview is decoded
 * only when the file exists; otherwise the image view stays empty.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

@SuppressWarnings("deprecation")
public class ImageSelectionPreference extends Preference {
	float deviceDensity = 1;
	Bitmap image;
	String fileName;

	public ImageSelectionPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		TypedArray array = context.obtainStyledAttributes(attributeSet,
				R.styleable.ImageSelectionPreference, 0, 0);

		// The filename attribute holds the name of a file in the app files directory.
		fileName = array.getString(R.styleable.ImageSelectionPreference_filename);
		// The typed array is recycled once its single value has been read.
		array.recycle();
		
		deviceDensity = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View originalView = super.onCreateView(parent);
		
		RelativeLayout.LayoutParams layoutParameters = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		// Keeps the standard view 60 dp clear of the right edge, where the preview is placed.
		layoutParameters.rightMargin = (int)(60 * deviceDensity);
		
		originalView.setLayoutParams(layoutParameters);
		
		RelativeLayout layoutContainer = new RelativeLayout(getContext());

		layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParameters.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParameters.rightMargin = (int)(5 * deviceDensity);
		
		ImageView newImageView = new ImageView(getContext());
		newImageView.setLayoutParams(layoutParameters);
		
		// The path is the files directory, a slash, then the name from the filename attribute.
		String filePath = getContext().getFilesDir() + "/" + fileName;
		Log.d("filePath", filePath);
		
		File file = new File(filePath);
		
		// When the file is missing, nothing is decoded and the image field keeps whatever it held
		// before.
		if (file.exists()) {
			// The requested size of 48 by 24 dp becomes 96 by 48 px at density 2.0.
			image = BitmapOperationsHelper.decodeSampledBitmapFromPath(filePath, (int)(48 * deviceDensity), (int)(24 * deviceDensity));
			newImageView.setImageBitmap(image);
		}
		
		// The standard view is added first, then the preview, which is anchored to the container's
		// right edge.
		layoutContainer.addView(originalView);
		layoutContainer.addView(newImageView);
				
		return layoutContainer;
	}
}
