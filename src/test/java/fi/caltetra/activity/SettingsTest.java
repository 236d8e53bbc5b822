/*
 * Drives the settings screen and checks that its switches and route rows write into the
 * application's permanent settings and show those values again. Helpers find a row from its label
 * text, then read either the Switch inside that row or the on/off indicator drawable of an
 * ImageView inside it. The first test changes values on one settings instance and destroys it. It
 * then reads the values back from a second instance opened with the same drawer intent. The second
 * test checks that the voice switch decides whether the advice player opens any media source.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.skobbler.ngx.routing.SKRouteSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.ScAdvicePlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Sets up the shared server helper once, before any test in this class runs.
	 */
	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** The row around the label: a switch line or a route line. */
	private static ViewGroup row(MyActivitySettings settings, int labelId) {
		// The label's parent is treated as the row, so the label must sit directly inside the row
		// layout for the sibling searches below to find anything.
		return (ViewGroup) AppTestSupport.viewWithText(settings, settings.getString(labelId)).getParent();
	}

	private static Switch switchOf(MyActivitySettings settings, int labelId) {
		ViewGroup row = row(settings, labelId);
		// Returns the first Switch among the row's direct children. A Switch nested deeper is not
		// seen, and a row without one fails the test with an AssertionError.
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof Switch) {
				return (Switch) row.getChildAt(i);
			}
		}
		throw new AssertionError("no switch");
	}

	private static boolean selected(MyActivitySettings settings, int labelId) {
		ViewGroup row = row(settings, labelId);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof ImageView) {
				// The row counts as selected only when the indicator was created from the
				// platform's on-state drawable; any other resource reads as not selected.
				int res = shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
				return res == android.R.drawable.button_onoff_indicator_on;
			}
		}
		throw new AssertionError("no indicator");
	}

	@Test
	public void switchesAndRouteRowsAreStoredAndShownSoWhenOpenedAgain() {
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		Intent open = AppTestSupport.tapDrawerRow(main, R.string.Menu_Settings);
		ActivityController<MyActivitySettings> first = AppTestSupport.launch(open);
		MyActivitySettings settings = first.get();
		// On a first open, voice navigation is on and the fastest route is the selected row.
		assertTrue(switchOf(settings, R.string.Settings_voice_navigation).isChecked());
		assertTrue(selected(settings, R.string.Settings_route_fastest));

		// Each switch is clicked once to flip it, and the shortest route row is picked. The checks
		// then read the application singleton, not the screen; voice switched off shows up there
		// as mute being true.
		switchOf(settings, R.string.Settings_voice_navigation).performClick();
		switchOf(settings, R.string.Settings_night_mode).performClick();
		switchOf(settings, R.string.Settings_map_mode).performClick();
		row(settings, R.string.Settings_route_shortest).performClick();
		MyApplication app = MyApplication.getInstance();
		assertTrue(app.permanentGetMute());
		assertTrue(app.permanentGetNightMode());
		assertTrue(app.permanentGetMap3DMode());
		assertEquals(SKRouteSettings.SKRouteMode.CAR_SHORTEST, app.permanentGetCurrentRoutePref());
		// The first instance is fully torn down before the second launch, so the second screen has
		// to read the stored values.
		first.pause().stop().destroy();

		MyActivitySettings again = AppTestSupport.<MyActivitySettings>launch(open).get();
		assertFalse(switchOf(again, R.string.Settings_voice_navigation).isChecked());
		assertTrue(switchOf(again, R.string.Settings_night_mode).isChecked());
		assertTrue(switchOf(again, R.string.Settings_map_mode).isChecked());
		assertTrue(selected(again, R.string.Settings_route_shortest));
		assertFalse(selected(again, R.string.Settings_route_fastest));

		// Tapping the fastest row changes both the stored preference and the indicators, so the
		// route rows act as a single choice.
		row(again, R.string.Settings_route_fastest).performClick();
		assertEquals(SKRouteSettings.SKRouteMode.CAR_FASTEST, app.permanentGetCurrentRoutePref());
		assertTrue(selected(again, R.string.Settings_route_fastest));
	}

	@Test
	public void voiceSwitchMutesTheAdvicePlayer() {
		// Records every media source the shadow player is asked to open. The provider reports a
		// 100 ms clip with no preparation delay.
		final List<Object> opened = new ArrayList<Object>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		MyActivitySettings settings = Robolectric.buildActivity(MyActivitySettings.class).setup().get();
		Switch voice = switchOf(settings, R.string.Settings_voice_navigation);
		// The path only gives the player a source to open; the test counts opened sources, not
		// playback.
		String[] advice = { settings.getFilesDir() + "/advice.mp3" };

		// With voice off, the one-element advice array must open no source; with voice on, it
		// opens exactly one.
		voice.setChecked(false);
		ScAdvicePlayer.getInstance().playAdvice(advice, AudioManager.STREAM_MUSIC);
		assertTrue(opened.isEmpty());

		voice.setChecked(true);
		ScAdvicePlayer.getInstance().playAdvice(advice, AudioManager.STREAM_MUSIC);
		assertEquals(1, opened.size());
	}
}
