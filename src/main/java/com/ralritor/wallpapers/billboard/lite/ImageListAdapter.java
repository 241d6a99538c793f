/*
 * Builds list rows that each pair a thumbnail with a checkable label, and checks the one row at
 * selectedIndex. Labels come from the ArrayAdapter items, and pictures come from a parallel array
 * of drawable ids read at the same position, so imageResourceIds must be at least as long as the
 * label array.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageListAdapter extends ArrayAdapter<CharSequence> {

	int[] imageResourceIds;
	int selectedIndex;
	float deviceDensity = 1;
	Bitmap image;
	
	public ImageListAdapter(Context context, int textViewResourceId,
			CharSequence[] objects, int[] imageResourceIds, int selectedIndex) {
		super(context, textViewResourceId, objects);
		
		this.selectedIndex = selectedIndex;
		// Density converts dp to pixels. At a density of 2.0, the 50 dp width cap in getView
		// becomes 100 px.
		deviceDensity = context.getResources().getDisplayMetrics().density;
		this.imageResourceIds = imageResourceIds;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		// The cast means the adapter must be built with an Activity as its context.
		LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
		// A new row is inflated on every call, and the view passed in is ignored.
		View listItemView = layoutInflater.inflate(R.layout.imagelistitem, parent, false);
		ImageView imageView = listItemView.findViewById(R.id.image);
		
		imageView.setImageResource(imageResourceIds[pos]);
		imageView.setAdjustViewBounds(true);
		imageView.setMaxWidth((int) (50 * deviceDensity));
		
		CheckedTextView checkedTextView = listItemView.findViewById(R.id.check);
		checkedTextView.setText(getItem(pos));
		// Only the selected position is set checked. Other rows keep the checked state their
		// layout gives them.
		if (pos == selectedIndex)
			checkedTextView.setChecked(true);
		
		return listItemView;
	}	
}
