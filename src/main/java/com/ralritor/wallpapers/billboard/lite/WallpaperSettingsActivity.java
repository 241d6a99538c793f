/*
 * Shows the wallpaper's settings screen, checks the change duration a user enters, and lets them
 * pick a picture for each of five slots. A tapped slot's number is kept in selectedPictureIndex,
 * which survives a restart of the activity. The gallery result goes to a crop activity that saves
 * a 16:9, 480x270 image as "image" plus that number in the app's files folder. When cropping
 * finishes, the previews are redrawn and a fresh timestamp is stored under "UPDATED" in the
 * default shared preferences.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.util.Date;

//Configuration Activity for Wallpaper
public class WallpaperSettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
/**
 * Request codes that tell onActivityResult whether a result is a gallery pick or a finished crop.
 */
private int CODE_GETIMAGE=18032014;
private int CODE_CROPIMAGE=18032015;
/**
 * Starts at -1 when no slot has been tapped. The click listener sets it, and onActivityResult uses
 * it to name the crop output file.
 */
private int selectedPictureIndex = -1;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Restores the slot number saved in onSaveInstanceState, so a pick that returns to a recreated
	// activity still targets the right file.
	if (savedInstanceState != null)
		selectedPictureIndex = savedInstanceState.getInt("selectedPictureIndex", -1);
	//Load settings
	addPreferencesFromResource(R.xml.wallpapersettings);
	
	//Change duration selector
	Preference changeDurationPreference = getPreferenceScreen().findPreference("changeDuration");
	changeDurationPreference.setOnPreferenceChangeListener(numberCheckListener);
	
	//Picture #1
	Preference picture1SelectPreference = getPreferenceScreen().findPreference("selectPicture1");
	picture1SelectPreference.setOnPreferenceClickListener(onPictureSelectListener);
	
	//Picture #2
	Preference picture2SelectPreference = getPreferenceScreen().findPreference("selectPicture2");
	picture2SelectPreference.setOnPreferenceClickListener(onPictureSelectListener);
	
	//Picture #3
	Preference picture3SelectPreference = getPreferenceScreen().findPreference("selectPicture3");
	picture3SelectPreference.setOnPreferenceClickListener(onPictureSelectListener);
	
	//Picture #4
	Preference picture4SelectPreference = getPreferenceScreen().findPreference("selectPicture4");
	picture4SelectPreference.setOnPreferenceClickListener(onPictureSelectListener);
	
	//Picture #5
	Preference picture5SelectPreference = getPreferenceScreen().findPreference("selectPicture5");
	picture5SelectPreference.setOnPreferenceClickListener(onPictureSelectListener);
	
	//Picture licenses
	Preference imageLicensesPreference = getPreferenceScreen().findPreference("imageLicenses"); 
	imageLicensesPreference.setOnPreferenceClickListener(onPictureLicenseListener);

}



/**
 * Worked bounds: Integer.MAX_VALUE / 1000 is 2147483. "2147483" passes, while "3000000" matches
 * the seven-digit pattern but fails the bound.
 */
Preference.OnPreferenceChangeListener numberCheckListener = new OnPreferenceChangeListener() {
	
	// Returning false keeps the old value. Only digit strings are accepted, so signs, blanks and
	// zero are rejected, and so are values whose milliseconds would overflow an int.
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		 // Check that the string is a positive integer.
        return newValue != null && newValue.toString().length() > 0
                && newValue.toString().matches("\\d{1,7}") && Integer.parseInt(newValue.toString())>0
                && Integer.parseInt(newValue.toString()) <= Integer.MAX_VALUE / 1000;
	}
};

Preference.OnPreferenceClickListener onPictureSelectListener = new OnPreferenceClickListener() {
	
	@Override
	public boolean onPreferenceClick(Preference pref) {	//When user wants to change wallpapers
		//Extract file name index
		String prefKey = pref.getKey();
		// For example, the key "selectPicture3" gives substring "3", so the index is 3. Any key
		// here must end in digits, or valueOf throws NumberFormatException.
		selectedPictureIndex = Integer.valueOf(prefKey.substring(13));	//"selectPicture" -> 13 characters
 		Intent intentSelectPicture =
             new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
 		// The chosen image comes back to onActivityResult under CODE_GETIMAGE.
 		startActivityForResult(intentSelectPicture, CODE_GETIMAGE);
		return true;
	}
};
	
Preference.OnPreferenceClickListener onPictureLicenseListener = new OnPreferenceClickListener() {
	
	@Override
	public boolean onPreferenceClick(Preference pref) {
		Intent licensesScreenIntent=new Intent(getApplicationContext(), ImageLicensesActivity.class);
		startActivity(licensesScreenIntent);
		return true;
	}
};

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick or crop does not return RESULT_OK, so it is ignored and the slot's old
    // image stays.
    if ((requestCode == CODE_GETIMAGE) && (resultCode == RESULT_OK)) {
        if (data != null) {
            // Obtain the user selected image path
            Uri selectedImageUri = data.getData();
            // Get the image path from the URI
            String imagePath = getPath(selectedImageUri);
            
			//Crop the image
			Intent cropIntent = new Intent(getApplicationContext(), BitmapCropActivity.class);
			cropIntent.putExtra("ImagePath", imagePath);
			cropIntent.putExtra("AspectX", 16);
			cropIntent.putExtra("AspectY", 9);
			cropIntent.putExtra("OutputWidth", 480);
			cropIntent.putExtra("OutputHeight", 270);
			// With index 2 this gives "<filesDir>/image2", so cropping again for a slot overwrites
			// that slot's earlier file.
			String outputImagePath = getApplicationContext().getFilesDir()+"/image"+String.valueOf(selectedPictureIndex);
			cropIntent.putExtra("OutputImagePath", outputImagePath);
			startActivityForResult(cropIntent, CODE_CROPIMAGE);
        }
    }
    else if ((requestCode == CODE_CROPIMAGE) && (resultCode == RESULT_OK)){
		//Update preview images
		((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				
		//Notify the wallpaper service
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// A new date string usually differs from the stored one, so listeners on these preferences
		// see a change. Two updates within the same second give the same text.
		prefEditor.putString("UPDATED", new Date().toString());
		// commit writes to disk synchronously before returning.
		prefEditor.commit();
	}
}

// General method for extracting image path
public String getPath(Uri uri) {
    // Returns null for a null uri. Otherwise it reads the MediaStore DATA column, or falls back to
    // the uri's own path when the query gives no cursor.
    String path = null;
    if (uri != null) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
 
        if (cursor != null) {
            try {
                // This throws IllegalArgumentException if the column is absent. The finally block
                // still closes the cursor.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else path = uri.getPath();
    }
    return path;
}

/**
 * Receives changes while the screen is in the foreground, between onResume and onPause. It takes
 * no action.
 */
@Override
public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The picker result can arrive in a recreated activity.
	outState.putInt("selectedPictureIndex", selectedPictureIndex);
}

protected void onResume() 
{
	super.onResume();
	// Registration here is paired with the removal in onPause, so the listener is attached only
	// while the screen is visible.
	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
}

protected void onPause()
{
	super.onPause();
	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
}

}
