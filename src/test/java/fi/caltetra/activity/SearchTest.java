/*
 * Tests the search panel on the main screen. Typed text brings suggestions from the server, and a
 * picked suggestion is sent on as the route destination and then listed in history when the field
 * is empty. openSearch builds the main screen at Mannerheimintie, opens the panel, returns its
 * list and stores the controller in main; type and routeDestination use that field, so openSearch
 * must run first in a test that calls them. Other tests cover the lowered panel's layout, a place
 * the geocoder cannot find, an expired token and the order of history.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.views.MyScrollingSearchView;
import fi.caltetra.views.MyTextAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/**
	 * Set by openSearch and null until it has run.
	 */
	private ActivityController<MyActivityMain> main;

	/** The main screen at Mannerheimintie with the search panel up. */
	private ListView openSearch() {
		AppTestSupport.welcomed().permanentSetTutorialShown(true);
		main = Robolectric.buildActivity(MyActivityMain.class).setup();
		AppTestSupport.moveTo(main.get(), 60.1720, 24.9370);
		main.get().findViewById(MyScrollingSearchView.VIEW_EDIT_TEXT).performClick();
		AppTestSupport.idleFor(1000);
		// the panel's address list
		return (ListView) main.get().findViewById(40001);
	}

	private void type(String text) {
		((EditText) main.get().findViewById(MyScrollingSearchView.VIEW_EDIT_TEXT)).setText(text);
	}

	/** The names of the list's rows, padding rows left out. */
	private static List<String> names(ListView list) {
		List<String> ret = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Rows with a null or empty name are skipped, so padding rows never enter the compared
		// lists.
		for (int i = 0; i < adapter.getCount(); i++) {
			String name = ((ArcGisParcelableResult) adapter.getItem(i)).getName();
			if (name != null && !name.isEmpty()) {
				ret.add(name);
			}
		}
		return ret;
	}

	private ArcGisParcelableResult routeDestination() {
		// Waits for the main screen to start the route screen for a result, then reads the
		// destination from that intent.
		return (ArcGisParcelableResult) AppTestSupport.waitFor(() -> shadowOf(main.get()).getNextStartedActivityForResult())
				.intent.getParcelableExtra(MyActivityMain.KEY_INTENT_EXTRA_DESTINATION);
	}

	@Test
	public void pickedSuggestionIsLocatedRoutedAndKeptInHistory() {
		ListView list = openSearch();
		type("Mann");
		// Mannerheiminkatu in Porvoo is farther than the search distance
		AppTestSupport.waitFor(() -> names(list).equals(List.of("Mannerheimintie, Helsinki")));
		list.performItemClick(null, 0, 0);
		ArcGisParcelableResult destination = routeDestination();
		assertEquals("Mannerheimintie, Helsinki", destination.getName());
		assertEquals(60.1720, destination.getLatitude(), 1e-6);
		assertEquals(24.9370, destination.getLongitude(), 1e-6);

		// An empty field lists history, which the pick above has filled.
		type("");
		assertEquals(List.of("Mannerheimintie, Helsinki"), names(list));
		list.performItemClick(null, 0, 0);
		assertEquals("Mannerheimintie, Helsinki", routeDestination().getName());
	}

	@Test
	public void loweredAgainThePanelShowsItsBarFieldAndSpaceEachBelowTheOneBefore() {
		ListView list = openSearch();
		// Back lowers the panel again.
		main.get().onBackPressed();
		AppTestSupport.idleFor(1000);
		ViewGroup column = (ViewGroup) list.getParent();
		View bar = column.getChildAt(0);
		ViewGroup field = (ViewGroup) column.getChildAt(1);
		View space = column.getChildAt(2);
		// The column's first three children are the bar, the field and the space, and each must be
		// visible and stacked directly above the next, ending at the list, with no gaps.
		assertTrue(bar.isShown() && field.getChildAt(0).isShown() && space.isShown());
		assertEquals(bar.getBottom(), field.getTop());
		assertEquals(field.getBottom(), space.getTop());
		assertEquals(space.getBottom(), list.getTop());
	}

	@Test
	public void placeTheGeocoderCannotLocateIsReported() {
		ListView list = openSearch();
		type("Bulev");
		AppTestSupport.waitFor(() -> names(list).equals(List.of("Bulevardi, Helsinki")));
		// a suggestion the geocoder then cannot find
		ArcGisParcelableResult gone = new ArcGisParcelableResult();
		gone.setName("Bulevardi 100, Helsinki");
		gone.setMagicKey("no such key");
		((MyTextAdapter) list.getAdapter()).clear();
		((MyTextAdapter) list.getAdapter()).add(gone);
		list.performItemClick(null, 0, 0);
		AppTestSupport.waitFor(() -> main.get().getString(R.string.Message_failed_geocoding).equals(ShadowToast.getTextOfLatestToast()));
		// A failed lookup adds nothing to history.
		assertEquals(0, MyApplication.getInstance().getSearchHistory().size());
	}

	@Test
	public void expiredTokenIsRenewedAndTheSearchAnswered() {
		ListView list = openSearch();
		// Tokens are expired before typing, so the suggestion request must renew its token to get
		// the expected answer.
		AppTestSupport.server().expireTokens();
		type("Bulev");
		AppTestSupport.waitFor(() -> names(list).equals(List.of("Bulevardi, Helsinki")));
	}

	@Test
	public void historyIsNewestFirstWithoutRepeatedNames() {
		MyApplication app = MyApplication.getInstance();
		app.addToSearchHistory(AppTestSupport.place("Bulevardi, Helsinki", 60.1640, 24.9380));
		app.addToSearchHistory(AppTestSupport.place("Aurakatu, Turku", 60.4505, 22.2660));
		// Adding Bulevardi again with a slightly different position replaces the earlier entry of
		// that name and moves it to the front, so three adds yield two names, newest first.
		app.addToSearchHistory(AppTestSupport.place("Bulevardi, Helsinki", 60.1641, 24.9381));
		List<String> names = new ArrayList<String>();
		for (ArcGisParcelableResult r : app.getSearchHistory()) {
			names.add(r.getName());
		}
		assertEquals(List.of("Aurakatu, Turku", "Bulevardi, Helsinki"), names);
	}
}
