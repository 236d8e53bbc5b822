/*
 * Shows a travel diary screen: a horizontally scrolling strip of day, week or month bars, with a
 * distance summary and the selected bar's timeline below it. onCreate builds the vertical layout
 * and then calls startLoadData. startLoadData clears the views, picks a graph class from the
 * selector bar's mode and loads it on a background thread. The UI-thread callback lays out the
 * bars, fills in the average, scrolls to the newest end and selects the most recent selectable bar
 * through onClick. The loading flag blocks taps and mode changes between these steps, and a
 * broadcast receiver redraws the timeline.
 */
package fi.caltetra.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.arcgis.ArcGisReverseGeocodingCache;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.diary.db.DayDataCache;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.graph.MyDayViewGraph;
import fi.caltetra.diary.graph.MyMonthViewGraph;
import fi.caltetra.diary.graph.MyPeriodView;
import fi.caltetra.diary.graph.MyPeriodViewGraph;
import fi.caltetra.diary.graph.MyWeekViewGraph;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFormatter;
import fi.caltetra.views.MyDiarySelectorBar;

import java.util.List;
import java.util.Locale;

/**
 * Each bar in the strip and the selector bar report back here, so onClick and selected are the
 * screen's only two input paths.
 */
public class MyActivityDiary extends MyActivityCheckAppStatus implements View.OnClickListener,
	MyDiarySelectorBar.MyDiarySelectorListener {

	/**
	 * Shorthands for the layout size constants, used when rows are added to llrMain.
	 */
	public final int match = ActionBar.LayoutParams.MATCH_PARENT;
	public final int wrap = ActionBar.LayoutParams.WRAP_CONTENT;
	/**
	 * Bar width in dp, converted to pixels for each bar in layoutHorizontGraph.
	 */
	public static final int DAY_VIEW_WIDTH = 80;

	/**
	 * Height in dp of the whole horizontal strip, converted once in initHorizontalGraphView; each
	 * bar fills it with MATCH_PARENT.
	 */
	public static final int DAY_VIEW_HEIGHT = 200;

	private LinearLayout llrMain = null;
	private LinearLayout llHorizontal = null;
	HorizontalScrollView horizontalScroll = null;

	private LinearLayout llSectionGraph = null;

	/**
	 * Bars from the last load, in strip order; each bar's view id equals its index here, which is
	 * how onClick finds it.
	 */
	private List<MyPeriodView> dayviews = null;

	/**
	 * Graph for the current mode, replaced by startLoadData and read by both the background loader
	 * and the UI callback.
	 */
	private MyPeriodViewGraph dayViewGraph = null;

	/**
	 * Analytics wrapper started in onCreate and stopped in onDestroy.
	 */
	private CSAWrapper celebrus = null;

	// How many days, unit is day
	private static final int offset = -365;

	private TextView tv_travel_distance = null;
	private TextView tv_average = null;

	ProgressDialog progress = null;

	private MyDiarySelectorBar mdsb = null;
	private BroadcastReceiver receiver_event = null;

	/**
	 * Set on the UI thread by startLoadData and cleared in the load callback; while it is true,
	 * onClick and selected do nothing.
	 */
	boolean loading = false;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by updateAppLang becomes the base, so every getResources string on
		// this screen is looked up through it.
		super.attachBaseContext(MyApplication.getInstance()
				.updateAppLang(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerAppListener();
		// The dialog is non-cancelable, so the user cannot dismiss it while a load is running.
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);

		MyScreenTools.defInitForActivity(this);

		int title_id = R.string.Menu_diary;
		String title = this.getResources().getString(title_id);

		ScrollView scroll = new ScrollView(this);

		scroll.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams scrollParams =
				new FrameLayout.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(scrollParams);
		scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Linear layout for scrolling vertical
		llrMain = MyScreenTools.createDefaultLayout(this);
		// llrMain is the ScrollView's single child; every later row is added to llrMain, not to
		// scroll.
		scroll.addView(llrMain);

		MyScreenTools.createNavbar(this, llrMain, title);
		int buttonmargin = MyScreenTools.getDefaultButtonSpace(this);

		int color_gray = MyFontAssets.getInstance(this).getColor(this, MyFontAssets.MyColor.GRAY);

		MyScreenTools.addSpaceView(llrMain, match, buttonmargin/2);

		int navheight = MyScreenTools.getDefaultNavbarHeight(this);
		mdsb = MyDiarySelectorBar.createDiarySelector(this, celebrus,
			navheight + 1, llrMain, 0);
		if(mdsb == null) {
		}

		// The strip must exist before startLoadData runs, because resetViews and the load callback
		// both use llHorizontal.
		initHorizontalGraphView(llrMain, offset);

		MyScreenTools.addSpaceView(llrMain, match, buttonmargin);

		MyFontAssets.MyFontStyle style =  MyFontAssets.MyFontStyle.GARAGE_BOLD_48;
		String text = "TEMP".toUpperCase(Locale.getDefault());
		TextView tv = MyScreenTools.createTextView(this, style, text, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		llrMain.addView(tv, params);
		MyScreenTools.addSpaceView(llrMain, match, buttonmargin/2);

		style =  MyFontAssets.MyFontStyle.OPEN_SANS_LIGHT_75;
		tv_travel_distance = MyScreenTools.createTextView(this, style, "", 0);
		tv_travel_distance.setText("");
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(match, wrap);
		llrMain.addView(tv_travel_distance, params2);

		style =  MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
		tv_average = MyScreenTools.createTextView(this, style, "", 0);
		tv_average.setTextColor(color_gray);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(match, wrap);
		llrMain.addView(tv_average, params3);
		MyScreenTools.addSpaceView(llrMain, match, buttonmargin);

		// Section data
		llSectionGraph = MyScreenTools.createDefaultLayout(this);
		// Container for the selected bar's timeline; onClick empties and refills it, and the
		// address broadcast only redraws its children.
		llrMain.addView(llSectionGraph);

		this.setContentView(scroll);
		// Runs last because it needs mdsb, llHorizontal, llSectionGraph and both text views to
		// exist already.
		startLoadData();
	}

	// /////////////////////////////////////////////
	// Lifecycle
	// /////////////////////////////////////////////
	@Override
	protected void onPause() {
		super.onPause();
		// LEFT -> RIGHT
		this.overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RIGHT -> LEFT
		this.overridePendingTransition(R.anim.from_right_to_left,
			R.anim.exit_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here while loading, so that its window does not outlive the screen.
		progress.dismiss();
		celebrus.stopActivity();
		// Both caches are written out when the screen closes, after the dialog has been dismissed.
		DayDataCache.getInstance().storeCache();
		ArcGisReverseGeocodingCache.getInstance().saveCache();

		// Matches the registration in registerAppListener; the null check covers the field's
		// initial value.
		if (receiver_event != null) {
			this.unregisterReceiver(receiver_event);
		}

	}

	/**
	 * Listens for MAP_EVENT_INTENT broadcasts. On EVENT_ADDRESS_CACHE_UPDATED every child of the section graph is
	 * invalidated so it redraws; nothing is rebuilt. The receiver is registered once here and
	 * unregistered in onDestroy.
	 */
	private void registerAppListener() {
		IntentFilter iff = new IntentFilter(MyActivityMain.MAP_EVENT_INTENT);
		receiver_event = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				// Broadcasts on this action are expected to carry extras holding KEY_EVENT; getInt
				// gives 0 when that key is absent.
				int event = b.getInt(MyActivityMain.KEY_EVENT);
				if (event == MyActivityMain.EVENT_ADDRESS_CACHE_UPDATED) {
					// Redraw the section views
					if (llSectionGraph != null) {
						int childs = llSectionGraph.getChildCount();
						for (int i = 0; i < childs; i++) {
							View v = llSectionGraph.getChildAt(i);
							v.invalidate();
						}
					}
				}
			}
		};
		// Passing EVENT_PERMISSION limits delivery to senders that hold it, and the null handler
		// runs onReceive on the main thread, where invalidate is called.
		this.registerReceiver(receiver_event, iff, MyApplication.EVENT_PERMISSION, null);
	}

	/**
	 * Shows a bar's distance, or "0 km" when there is no bar or no distance; the Float is
	 * truncated, so 12.9 is formatted as 12.
	 */
	private void updateSectionKilometers(MyPeriodView mdv) {
		String text = "0 km";
		if (mdv != null) {
			Float distance = mdv.getDistance();
			if (distance != null) {
				text = MyFormatter.formatDistance(distance.intValue());
			}
		}
		tv_travel_distance.setText(text);
	}

	@Override
	public void onClick(View v) {
		if(!loading) {
			final int id = v.getId();
			// The id is the bar's index from layoutHorizontGraph, so a view whose id falls outside
			// the list is ignored.
			if (dayviews != null && id < dayviews.size()) {
				final MyPeriodView mdv = dayviews.get(id);
				// The last view is not selectable
				if (mdv != null && id != dayviews.size() - 1) {
					// Keeps a single selection: any other selected bar is cleared and redrawn
					// first. A tap on the bar that is already selected skips this but still
					// rebuilds its timeline.
					if (!mdv.isMyselected()) {
						for (MyPeriodView iterator : dayviews) {
							if (iterator.isMyselected()) {
								iterator.setMyselected(false);
								iterator.invalidate();
							}
						}
						mdv.setMyselected(true);
						mdv.invalidate();
					}

					// The worker thread only posts back to the UI thread, so the timeline rebuild
					// and the distance update run after the selection has been redrawn.
					Thread thread = new Thread(new Runnable() {
						public void run() {

							android.os.Process
								.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

							runOnUiThread(new Runnable() {
								public void run() {
									// Cleared right before the layout, so the new timeline does not
									// stack under the previous one, even after quick taps.
									llSectionGraph.removeAllViews();
									mdv.layoutTimeLineView(llSectionGraph);
									updateSectionKilometers(mdv);
								}});
						}});
					thread.start();
				}
		    }
		}
	}

	/**
	 * Adds the strip to ll as a HorizontalScrollView that holds llHorizontal at DAY_VIEW_HEIGHT;
	 * the bars are added later by layoutHorizontGraph.
	 */
	private void initHorizontalGraphView(LinearLayout ll, int offset) {

		// Scroll horizontal
		horizontalScroll = new HorizontalScrollView(
				ll.getContext());
		horizontalScroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

		// Posted so the scroll runs after the first layout pass and shows the right-hand, most
		// recent end.
		horizontalScroll.post(new Runnable() {
			public void run() {
				horizontalScroll.fullScroll(View.FOCUS_RIGHT);
			}
		});

		llHorizontal = new LinearLayout(
				ll.getContext());
		llHorizontal.setOrientation(LinearLayout.HORIZONTAL);

		int height = (int) MyScreenTools.getDpConversionToPixels(this,  DAY_VIEW_HEIGHT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, height);

		horizontalScroll.addView(llHorizontal);
		ll.addView(horizontalScroll, params);
	}

	/**
	 * Builds the average row as the mode's label, a space and the formatted average; a null graph
	 * gives an average of 0, which resetViews relies on.
	 */
	private void refreshAverage(MyPeriodViewGraph dayViewGraph) {

		MyDiarySelectorBar.MODE mode = mdsb.getMode();
		String label = "";

		if(mode == MyDiarySelectorBar.MODE.DAY) {
			label = this.getResources().getString(R.string.Summary_travelled_daily_average);
		} else if(mode == MyDiarySelectorBar.MODE.WEEK) {
			label = "TEMP";
		} else if(mode == MyDiarySelectorBar.MODE.MONTH) {
			label = "TEMP";
		}

		int averageDayTravelDistance = 0;
		if(dayViewGraph != null) {
			averageDayTravelDistance = dayViewGraph.calculateAverageTravel();
		}

		String label_distance = MyFormatter.formatDistance(averageDayTravelDistance);
		String str_average = String.format("%s %s", label, label_distance);
		tv_average.setText(str_average);
	}

	/**
	 * Empties the strip and the timeline and sets both distance rows to their zero values, so
	 * nothing from the previous mode shows during the load.
	 */
	private void resetViews() {
		llHorizontal.removeAllViews();
		refreshAverage(null);
		updateSectionKilometers(null);
		llSectionGraph.removeAllViews();
	}

	/**
	 * Clears the screen, creates a new graph for the current mode, and hands it to the background
	 * loader.
	 */
	private void startLoadData() {

		// Ignore clicks and mode changes until loading is done
		loading = true;

		MyDiarySelectorBar.MODE mode = mdsb.getMode();
		Day today = Day.createToday();
		resetViews();

		// The span stays about a year in every mode: day mode gets -365 periods, week mode -365/7
		// = -52 and month mode -365/30 = -12, because int division truncates toward zero. Any mode
		// other than DAY and WEEK gets the month graph.
		if(mode == MyDiarySelectorBar.MODE.DAY) {
			dayViewGraph = new MyDayViewGraph(offset, today);
		} else if(mode == MyDiarySelectorBar.MODE.WEEK) {
			dayViewGraph = new MyWeekViewGraph(offset/7, today);
		} else {
			dayViewGraph = new MyMonthViewGraph(offset/30, today);
		}

		startLoadDataThread();
	}

	private void scroll() {
		// Delayed 100 ms after the bars are added, giving the strip time to lay them out before
		// fullScroll moves to its right end.
		horizontalScroll.postDelayed(new Runnable() {
			public void run() {
				horizontalScroll.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100L);
	}

	private void setSelectedAfterLayout() {
		// Select most recent day
		if (dayviews != null && dayviews.size() >= 2) {
			MyPeriodView mdv = dayviews.get(dayviews.size() - 2);
			// Calls onClick directly; this only takes effect because the load callback clears
			// loading first.
			onClick(mdv);
		}
	}

	private void startLoadDataThread() {
		// The dialog was made non-cancelable in onCreate, so it stays up until the UI callback
		// or onDestroy dismisses it.
		progress.show();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// loadData runs off the UI thread; everything that touches views is posted back
				// through runOnUiThread.
				dayViewGraph.loadData(MyActivityDiary.this);
				runOnUiThread(new Runnable() {
					public void run() {
						layoutHorizontGraph(llHorizontal, dayViewGraph, offset);
						refreshAverage(dayViewGraph);
						progress.dismiss();
						scroll();
						// This must come before setSelectedAfterLayout, since onClick returns
						// early while loading is true.
						loading = false;
						setSelectedAfterLayout();
					}});
			}});
		thread.start();
	}

	private void layoutHorizontGraph(LinearLayout horizontal, MyPeriodViewGraph dayViewGraph, int offset) {

		if (dayViewGraph != null) {
			// dayviews is replaced by the new list, and the ids below are reassigned from 0 to
			// match its indices.
			dayviews = dayViewGraph.buildViews(horizontal.getContext());

			int count = dayviews.size();
			for (int i = 0; i < count; i++) {
				MyPeriodView mdv = dayviews.get(i);
				mdv.setOnClickListener(this);
				mdv.setId(i);

				// Convert dpi to pixels
				int width = (int) MyScreenTools.getDpConversionToPixels(this, DAY_VIEW_WIDTH);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, ActionBar.LayoutParams.MATCH_PARENT);

				horizontal.addView(mdv, params);
			}

		}

	}

	@Override
	public void selected(MyDiarySelectorBar.MODE mode) {
		// Mode changes that arrive while loading are ignored; otherwise the strip is rebuilt from
		// scratch for the new mode.
		if(!loading) {
			// Load data
			startLoadData();
		}
	}
}
