/*
 * Tests the settings screen: its preferences and their defaults, the duration check, the theme
 * chooser with thumbnails, the credits screen and the banner row. click, position and row find a
 * preference's row in the root adapter and act on it as a tap or as its shown view;
 * PictureSelectionTest reuses them. Theme changes are checked on a running wallpaper from
 * RalritorWallpaperServiceTest.show.
 */
package com.ralritor.wallpapers.billboard.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingsActivityTest {

	/** Taps the preference's row, as the user does in the list. */
	static void click(PreferenceActivity activity, String key) {
		// Calls the screen's item listener directly, with no row view and id 0; the idle
		// afterwards runs work the tap posted, such as showing a dialog or starting an activity.
		activity.getPreferenceScreen().onItemClick(activity.getListView(), null, position(activity, activity.findPreference(key)), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(PreferenceActivity activity, Preference preference) {
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		// Items are compared by identity, so only the very preference object matches.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference)
				return i;
		throw new AssertionError("no row for " + preference);
	}

	/** The view that the settings list shows for the row. */
	static View row(PreferenceActivity activity, Preference preference) {
		// A null convertView makes the adapter build a fresh view for the row.
		return activity.getPreferenceScreen().getRootAdapter().getView(position(activity, preference), null, activity.getListView());
	}

	static String typeDuration(WallpaperSettingsActivity activity, String text) {
		click(activity, "changeDuration");
		EditTextPreference duration = (EditTextPreference) activity.findPreference("changeDuration");
		duration.getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns what was stored, which shows whether the text was taken.
		return activity.getPreferenceScreen().getSharedPreferences().getString("changeDuration", null);
	}

	@Test
	public void settingsHoldEveryPreferenceWithTheEngineDefaults() {
		WallpaperSettingsActivity activity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
		for (int i = 1; i <= 5; i++)
			assertTrue(activity.findPreference("selectPicture" + i) instanceof ImageSelectionPreference);
		assertTrue(activity.findPreference("backgroundTheme") instanceof ImageListPreference);
		assertNotNull(activity.findPreference("imageLicenses"));
		// The engine's defaults: 8 seconds per picture and the country theme.
		assertEquals("8", activity.getPreferenceScreen().getSharedPreferences().getString("changeDuration", null));
		assertEquals("country", activity.getPreferenceScreen().getSharedPreferences().getString("backgroundTheme", null));
	}

	@Test
	public void durationTakesOnlyPositiveWholeNumbers() {
		WallpaperSettingsActivity activity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
		assertEquals("5", typeDuration(activity, "5"));
		// Each rejected text leaves the stored value at the 5 typed before.
		for (String text : new String[] { "", "0", "-3", "abc" })
			assertEquals(text, "5", typeDuration(activity, text));
	}

	@Test
	public void themeChooserShowsThumbnailsAndATapChangesTheRunningWallpaper() {
		RalritorWallpaperServiceTest.Screen screen = RalritorWallpaperServiceTest.show(540, 960);
		WallpaperSettingsActivity activity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
		click(activity, "backgroundTheme");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter themes = dialog.getListView().getAdapter();
		assertEquals(5, themes.getCount());
		String[] names = { "Country", "Night", "Smoke", "Rainbow", "Paint" };
		for (int i = 0; i < 5; i++) {
			View item = themes.getView(i, null, dialog.getListView());
			CheckedTextView check = item.findViewById(R.id.check);
			assertEquals(names[i], check.getText().toString());
			// Only the first row, country, is checked, matching the default value.
			assertEquals(i == 0, check.isChecked());
			assertNotNull(((ImageView) item.findViewById(R.id.image)).getDrawable());
		}

		// Position 2 is Smoke, whose stored value is lower case.
		dialog.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("smoke", activity.getPreferenceScreen().getSharedPreferences().getString("backgroundTheme", null));
		assertTrue(!dialog.isShowing());
		RalritorWallpaperServiceTest.idle(10);
		// The wallpaper's background corner turns the smoke theme's grey after a short idle.
		assertEquals(Color.rgb(128, 128, 128), screen.pixel(2, 2));
	}

	@Test
	public void creditsRowOpensTheCreditsThatTypingLeavesAlone() {
		WallpaperSettingsActivity activity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
		click(activity, "imageLicenses");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageLicensesActivity.class.getName(), intent.getComponent().getClassName());

		// The credits screen is run through setup and given window focus, as when it is shown to
		// the user.
		ImageLicensesActivity credits = Robolectric.buildActivity(ImageLicensesActivity.class, intent).setup().windowFocusChanged(true).get();
		EditText field = credits.findViewById(R.id.editTextLicenses);
		String text = field.getText().toString();
		assertTrue(text, text.startsWith("Country\r\n") && text.contains("Paint"));
		field.requestFocus();
		// A key pressed in the focused field must leave its text unchanged.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals(text, field.getText().toString());
	}

	@Test
	public void bannerRowIsABannerSizeAdView() {
		WallpaperSettingsActivity activity = Robolectric.setupActivity(WallpaperSettingsActivity.class);
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		// The banner is the last row of the settings list.
		View banner = row(activity, (Preference) adapter.getItem(adapter.getCount() - 1));
		assertTrue(banner instanceof AdView);
		// A zero spec in UNSPECIFIED mode lets the view take its own size, for example 320x50 at
		// density 1 or 640x100 at density 2.
		banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (50 * density), banner.getMeasuredHeight());
		assertEquals((int) (320 * density), banner.getMeasuredWidth());
	}
}
