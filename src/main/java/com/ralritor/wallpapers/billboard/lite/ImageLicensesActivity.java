/*
 * Shows a fixed list of image titles, each with its credit line, in a text box that cannot be
 * typed into. The layout is set in onCreate, and the text is set again on every window focus
 * change, whether focus is gained or lost.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class ImageLicensesActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imagelicensesscreen);
	}
	
	public void onWindowFocusChanged (boolean hasFocus) {
		
		// Each title is followed by its credit line and a blank line, all separated by CR LF. The
		// final empty string adds nothing.
		CharSequence licensesText = "Country" + "\r\n" +
				"©alexstock-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Night" + "\r\n" +
				"©PixelWorks-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Smoke" + "\r\n" +
				"©Mira-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Rainbow" + "\r\n" +
				"©Anna Example-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Paint" + "\r\n" +
				"©Orin-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Brown" + "\r\n" +
				"©lenastock-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Red Wall" + "\r\n" +
				"©lenastock-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Road" + "\r\n" +
				"©Pavel Sample-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Mother & doughter" + "\r\n" +
				"©Mark Example-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Family" + "\r\n" +
				"©brightlens-Fotolia.com" + "\r\n" +
				"\r\n" +
				"Mother with baby" + "\r\n" +
				"©Nina Example-Fotolia.com" + "\r\n" +
				"\r\n" + 
				"";
		
		EditText editTextLicenses = findViewById(R.id.editTextLicenses);
		// With no key listener the field still shows and scrolls the text but ignores typing.
		editTextLicenses.setKeyListener(null);
		editTextLicenses.setText(licensesText);
		
		super.onWindowFocusChanged(hasFocus);
	}
}
