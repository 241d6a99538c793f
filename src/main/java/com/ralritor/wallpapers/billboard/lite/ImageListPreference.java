/*
 * Builds the list dialog of a choice preference from its own adapter, so each row shows a drawable
 * beside its entry text. The drawable ids are read once in the constructor and kept in step with
 * the entries by index. A tap in the list commits the value at once.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose dialog shows a thumbnail beside each entry. The entryImages attribute
 * names an array of drawables in the same order as the entries.
 */
@SuppressWarnings("deprecation")
public class ImageListPreference extends ListPreference {
	/**
	 * Drawable resource ids, one per entry, in entry order.
	 */
	int[] imageResourceIds;

	public ImageListPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		TypedArray array = context.obtainStyledAttributes(attributeSet,
				R.styleable.ImageListPreference, 0, 0);
		// The entryImages attribute must be given, and the array it names must exist, for this to
		// succeed.
		TypedArray images = context.getResources().obtainTypedArray(
				array.getResourceId(R.styleable.ImageListPreference_entryImages, 0));
		array.recycle();
		
		// The ids are copied out so that the TypedArray can be recycled at once; an item that is
		// not a resource gives 0.
		imageResourceIds = new int[images.length()];
		for (int i = 0; i < imageResourceIds.length; i++)
			imageResourceIds[i] = images.getResourceId(i, 0);
		images.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// findIndexOfValue gives the row to show as checked, or -1 when the stored value is not
		// among the entry values.
		ImageListAdapter imageListAdapter = new ImageListAdapter(getContext(), R.layout.imagelistitem,
				getEntries(), imageResourceIds, findIndexOfValue(getValue()));
		
		// A tap stores that row's value, as a list preference does, and closes the dialog.
		builder.setAdapter(imageListAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position, so entryValues must follow the same order as
				// entries and entryImages.
				String value = getEntryValues()[which].toString();
				// A change listener can refuse the value; the dialog closes either way.
				if (callChangeListener(value))
					setValue(value);
				dialog.dismiss();
			}
		});
		// A null label leaves the dialog with no OK button, since a tap in the list already
		// commits.
		builder.setPositiveButton(null, null);
	}
}
