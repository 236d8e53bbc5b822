/*
 * Tests the long-press flow on the main map. A long press shows a callout naming the place's
 * street, its yes button posts the place to the server from AppTestSupport.server(), and cancel or
 * a later tap hides the callout. longPressAt centres the map on a position, long-presses the
 * middle and waits until the callout and its content are visible, so each test then acts on a
 * ready callout.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKMapViewHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** Long-presses the middle of the map, centred on the position given, and waits for the place's callout. */
	private static SKCalloutView longPressAt(MyActivityMain main, double lat, double lon) {
		AppTestSupport.moveTo(main, lat, lon);
		View map = AppTestSupport.map(main);
		// The same start and end point held for 1000 makes a long press at the centre, which the
		// moveTo above placed at the given position.
		AppTestSupport.touch(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f, 1000);
		SKCalloutView callout = ((SKMapViewHolder) main.findViewById(R.id.map_surface_holder)).getCalloutView();
		// the callout fades in half a second after the address arrives
		AppTestSupport.waitFor(() -> {
			AppTestSupport.idleFor(100);
			return callout.isShown() && callout.getChildAt(0).isShown();
		});
		return callout;
	}

	private static MyActivityMain main() {
		AppTestSupport.welcomed().permanentSetTutorialShown(true);
		return Robolectric.buildActivity(MyActivityMain.class).setup().get();
	}

	@Test
	public void longPressShowsTheAddressAndYesSendsThePlace() {
		MyActivityMain main = main();
		SKCalloutView callout = longPressAt(main, 60.1712, 24.9448);
		TextView body = (TextView) callout.findViewById(R.id.annotation_body_tv);
		assertEquals(main.getString(R.string.Add_poi_body, "Kaisaniemenkatu"), body.getText().toString());

		// Counting the added places first lets the wait below pick out the one this click adds,
		// even if earlier tests added others.
		int before = AppTestSupport.server().addedPois().size();
		callout.findViewById(R.id.if_popup_yes_btn).performClick();
		assertFalse(callout.isShown());
		List<StandInServer.AddedPoi> added = AppTestSupport.waitFor(() -> {
			List<StandInServer.AddedPoi> pois = AppTestSupport.server().addedPois();
			// Returning null keeps waitFor polling until the list grows.
			return pois.size() > before ? pois : null;
		});
		StandInServer.AddedPoi place = added.get(added.size() - 1);
		assertEquals("fi", place.lang);
		// The pressed point was 60.1712, 24.9448, but the place sent must be exactly 60.1710,
		// 24.9450 within 1e-9.
		assertEquals(60.1710, place.lat, 1e-9);
		assertEquals(24.9450, place.lng, 1e-9);
	}

	@Test
	public void cancelOrATouchClearsThePlace() {
		MyActivityMain main = main();
		SKCalloutView callout = longPressAt(main, 60.1650, 24.9352);
		callout.findViewById(R.id.if_popup_cancel_btn).performClick();
		assertFalse(callout.isShown());

		callout = longPressAt(main, 60.1650, 24.9352);
		View map = AppTestSupport.map(main);
		// A tap at the corner (10,10), away from the callout, also hides it.
		AppTestSupport.touch(map, 10, 10, 10, 10, 0);
		assertFalse(callout.isShown());
	}
}
