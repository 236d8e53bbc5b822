/*
 * Shows a two-choice bar for picking the fastest or shortest car route, starts the route
 * calculation through SKRouteManager, and reports the result to the hosting activity.
 * createRouteSelector sizes and attaches the bar, then addControls and addButtons build the
 * labels, marker strips and separator. setDestination or a tap on a label calls
 * launchRouteCalculation, which registers this bar as the route listener. The listener callbacks
 * then pass calculation state on through updateStatus. The buttons and markers exist only after
 * createRouteSelector has run, so setMode must not be called before it.
 */
package fi.caltetra.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.routing.SKRouteSettings.SKRouteMode;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.MyActivityRoute;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyColor;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

import java.util.Locale;

public class MyRouteSelectorBar extends FrameLayout implements SKRouteListener, View.OnClickListener
{
	/**
	 * View ids given to the two labels; setSelected compares the selected label's id against these
	 * to decide which marker strip to colour.
	 */
	public static final int BUTTON_FASTEST =30000;
	public static final int BUTTON_SHORTEST=30001;
		
	private FrameLayout container;
	
	private SKRouteMode mode = SKRouteMode.CAR_FASTEST;
	/**
	 * True while a calculation is in progress; onClick ignores taps while it is set, and only
	 * updateStatus changes it.
	 */
	private boolean		calculating = false;
	
	final int match = FrameLayout.LayoutParams.MATCH_PARENT;
	final int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;
	
	TextView	button_fastest = null;
	TextView	button_shortest = null;
	
	private String address = "";
	private String city = "";
	/**
	 * Stays null until setDestination runs; until then launchRouteCalculation does nothing for a
	 * tap.
	 */
	SKCoordinate destination = null;
	
	Activity activity = null;
	private CSAWrapper celebrus = null;
	
	private View marker_fastest = null;
	private View marker_shortest = null;
		
	/**
	 * The starting mode comes from the stored route preference, but the labels are not styled to
	 * match until setSelected runs in addButtons.
	 */
	public MyRouteSelectorBar(CSAWrapper celebrus, Context context, Activity activity) {
		super( context );
		this.activity = activity;
		this.mode = MyApplication.getInstance().permanentGetCurrentRoutePref();
		this.celebrus = celebrus;
	}
	
	public SKRouteMode getMode() {
		return mode;
	}
	
	/**
	 * Restyles the labels straight away, so it needs the views built by createRouteSelector.
	 */
	public void setMode(SKRouteMode mode) {
		this.mode = mode;
		setSelected();
	}
		
	@Override
	public void onRouteCalculationCompleted(SKRouteInfo routeInfo)
	{
		Log.i(getClass().getName(),"SKRouteListener onRouteCalculationCompleted ");
		Log.i(getClass().getName(),"SKRouteListener " + routeInfo.toString());
		// While navigating, the completed route gets neither an analytics event nor a zoom.
		if (MyActivityMain.isNavigating()) {
			Log.i(getClass().getName(),"onRouteCalculationCompleted during Navigation - no actions");
		}
		else {
			// Sends an analytics section event matching the current mode, and only when a wrapper
			// was supplied.
			if (celebrus!=null)
				if (getMode()==SKRouteMode.CAR_SHORTEST)
					celebrus.sendNavigate( CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ROUTE_SHORTEST );
				else
					if (getMode()==SKRouteMode.CAR_FASTEST)
						celebrus.sendNavigate( CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ROUTE_FASTEST );
					
			float widthPadding=1.0f,heightPadding=1.0f;
			// The bar's own height is used as the top and bottom pixel offset, so the zoomed route
			// keeps that much space clear at each edge.
			int offsetPixelsTop=getHeight(),offsetPixelsBottom=getHeight(),offsetPixelsLeft=0,offsetPixelsRight=0;
					
			// zoom the map so as the entire route to be seen
			SKRouteManager.getInstance().zoomToRoute(widthPadding,heightPadding,offsetPixelsTop,offsetPixelsBottom,offsetPixelsLeft,offsetPixelsRight,10);
			SKPosition position = MyApplication.getInstance().getCurrentPosition();
			if (position!=null) {
				SKCoordinate current = position.getCoordinate();
				if (current!=null && destination==null) {
				}
			}
		}
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode errorCode)
	{
		Log.i(getClass().getName(),"SKRouteListener onRouteCalculationFailed ");
		Log.i(getClass().getName(),"SKRouteListener " + errorCode.toString());
		
	    String msg = getResources().getString(R.string.Message_failed_calculate);
	    Toast.makeText( getContext(), msg, Toast.LENGTH_LONG ).show();
		
		// Clears the calculating flag, so the user can tap again after a failure.
		updateStatus(false,false);
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer)
	{
		Log.i(getClass().getName(),"SKRouteListener onServerLikeRouteCalculationCompleted ");
		Log.i(getClass().getName(),"SKRouteListener " + jsonAnswer.toString());
	}

	@Override
	public void onAllRoutesCompleted()
	{
		Log.i(getClass().getName(),"SKRouteListener onAllRoutesCompleted ");
		// A finished calculation both ends the busy state and tells the activity that a route
		// exists.
		updateStatus(true,false);
	}

	@Override
	public void onOnlineRouteComputationHanging(int hangingTime)
	{
		Log.i(getClass().getName(),"SKRouteListener onOnlineRouteComputationHanging ");
		Log.i(getClass().getName(),"SKRouteListener arg0 == " + hangingTime);
		// A hanging online calculation keeps the busy state on and reports no route yet.
		updateStatus(false,true);
	}

	@Override
	public void onClick(View view) {
		if (calculating==false) {
			SKRouteMode newmode = null;
			if (view ==button_fastest) {
				newmode = SKRouteMode.CAR_FASTEST;
			}
			else if (view ==button_shortest) {
				newmode = SKRouteMode.CAR_SHORTEST;
			}
			// The mode and highlight change even when the position check below fails and nothing
			// is calculated.
			mode = newmode;
			setSelected();
			SKPosition current = MyApplication.getInstance().getCurrentPosition(); 
			if(current==null) {
			    String msg = getResources().getString(R.string.Message_failed_geocoding);
			    Toast.makeText( getContext(), msg, Toast.LENGTH_SHORT ).show();
			}
			else {
				launchRouteCalculation(current,destination,address,city);
			}
		}		
	}

	/**
	 * Stores the destination coordinate and its address and city, so later taps can recalculate
	 * toward it with a different mode.
	 */
	public void setDestination(SKPosition current,ArcGisParcelableResult destination) {
		city = destination.getCity();
		address = destination.getAddress();
		SKCoordinate d = new SKCoordinate();
		d.setLatitude( destination.getLatitude() );	
		d.setLongitude( destination.getLongitude() );
		this.destination = d;
		if(current==null) {
	        String msg = getResources().getString(R.string.Message_failed_geocoding);
		    Toast.makeText( getContext(), msg, Toast.LENGTH_SHORT ).show();
		}
		else {
			launchRouteCalculation(current,d,address,city);
		}
	}
	
	private void launchRouteCalculation(SKPosition current,SKCoordinate destination,String address,String city) {
		// With no destination or a null address, nothing happens and no message is shown.
		if (destination!=null && address!=null) {
			if(current==null) {
		        String msg = getResources().getString(R.string.Message_failed_geocoding);
		        Toast.makeText( getContext(), msg, Toast.LENGTH_SHORT ).show();
		    }
			else {
				// Marks the bar busy before the request, so taps arriving during the calculation
				// are ignored.
				updateStatus(false, true);
				MyApplication.getInstance().getNavigationParams().setToAddress(address);
				MyApplication.getInstance().getNavigationParams().setToCity(city);
				SKRouteSettings route = new SKRouteSettings();
				route.setStartCoordinate( current.getCoordinate() );
				route.setDestinationCoordinate( destination );
				// Only one route is requested, in the current mode.
				route.setMaximumReturnedRoutes( 1 );
				route.setRouteMode( mode );
				route.setRouteExposed( true );
				// The listener is set before calculateRoute so this bar receives the callbacks for
				// this request.
				SKRouteManager.getInstance().setRouteListener( this );
				SKRouteManager.getInstance().calculateRoute( route );
			}
		}			
	}

    /**
     * Passes the state to whichever of the two activity types hosts the bar; any other host makes
     * this throw a RuntimeException.
     */
    private void updateStatus(boolean hasroute,boolean calculating) {
        this.calculating = calculating;
        if (activity instanceof MyActivityRoute) { 
        	MyActivityRoute ract = (MyActivityRoute)activity;
            ract.updateCalculationStatus(calculating,hasroute);
        }
        else if (activity instanceof MyActivityMain) {
        	MyActivityMain mact = (MyActivityMain)activity;
            mact.updateCalculationStatus(calculating,hasroute);	
        }
        else throw new RuntimeException("MyRouteSelectorbar unimplemented exception");
    }
	
	/**
	 * Resets both labels to white with regular type, then gives the selected one bold type and a
	 * black marker strip while the other strip goes white. A mode that is neither fastest nor
	 * shortest leaves both labels unselected and the markers as they were.
	 */
	private void setSelected() {
		button_fastest.setBackgroundColor( Color.WHITE );
		button_shortest.setBackgroundColor( Color.WHITE );
		setUnselectedStyle( button_fastest );
		setUnselectedStyle( button_shortest );
		
		int selectcolor = MyFontAssets.getInstance( getContext() ).getColor(getContext(), MyColor.BLACK );
		TextView selected = null;
		if (mode == SKRouteMode.CAR_FASTEST) {
			selected = button_fastest;
			
		}
		else if (mode == SKRouteMode.CAR_SHORTEST) {
			selected = button_shortest;
		}
		if (selected!=null) {
			setSelectedStyle( selected );
			if (selected.getId()==BUTTON_FASTEST) {
				marker_fastest.setBackgroundColor( selectcolor );
				marker_shortest.setBackgroundColor( Color.WHITE );
			}
			if (selected.getId()==BUTTON_SHORTEST) {
				marker_shortest.setBackgroundColor( selectcolor );
				marker_fastest.setBackgroundColor( Color.WHITE );
			}
		}
		button_fastest.invalidate();
		button_shortest.invalidate();
	}
	
	private void setSelectedStyle( TextView tv ) {
		MyFontStyle style = MyFontStyle.OPEN_SANS_BOLD_30;
		MyScreenTools.styleTextView( getContext(), style, tv );
	}

	private void setUnselectedStyle( TextView tv ) {
		MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		MyScreenTools.styleTextView( getContext(), style, tv );
	}

	
	/**
	 * Splits the height into label text, a marker strip and a one-pixel separator. For example,
	 * with height 134 and a marker of 18 px, the labels get 134 − (18 + 1) = 115 px.
	 */
	private void addButtons( int height ) {
		final int separatorHeight = 1;
		// 6 dp converted to pixels by MyScreenTools.
		final int markerHeight = (int)MyScreenTools.getDpConversionToPixels( getContext(), 6);
		
		final int textHeight = height-(markerHeight+separatorHeight);
		final String name_shortest;
		final String name_fastest;

		String str_shortest = getResources().getString( R.string.Settings_route_shortest );
		String str_fastest  = getResources().getString( R.string.Settings_route_fastest );
		
		name_shortest = str_shortest.toUpperCase(Locale.getDefault());
		name_fastest  = str_fastest.toUpperCase(Locale.getDefault());

		button_fastest = new TextView( getContext() );
		button_fastest.setGravity( Gravity.CENTER );
		button_fastest.setText( name_fastest );
		button_fastest.setId( BUTTON_FASTEST );
		button_fastest.setOnClickListener(this);

		button_shortest = new TextView( getContext() );
		button_shortest.setGravity( Gravity.CENTER );
		button_shortest.setText( name_shortest );
		button_shortest.setId( BUTTON_SHORTEST );
		button_shortest.setOnClickListener(this);

		final Point screen = MyApplication.getInstance().getScreenDimensions(); 		
		final int xmarg = MyScreenTools.getDefaultXMargin( getContext() );
		// Each label takes half the screen minus one margin. With a 1080 px width and a 40 px
		// margin, barwidth is 500: fastest spans 40–540 and shortest spans 540–1040.
		final int barwidth = screen.x / 2 - xmarg;
		
		FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams( /* width */barwidth, textHeight );
		layout1.leftMargin = xmarg; 

		FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams( /* width */barwidth, textHeight );
		layout2.leftMargin = screen.x / 2; 
		layout2.rightMargin = xmarg; 
		
		
		button_fastest.setId( BUTTON_FASTEST );
		button_shortest.setId( BUTTON_SHORTEST );
		
		container.addView(  button_fastest, layout1 );
		container.addView(  button_shortest, layout2 );
		
		marker_fastest = new View( getContext() );
        final FrameLayout.LayoutParams markerparams = new FrameLayout.LayoutParams( barwidth, markerHeight );
        markerparams.topMargin = textHeight;
	    markerparams.leftMargin = xmarg;
	    container.addView( marker_fastest, markerparams );
	    
		marker_shortest = new View( getContext() );
	    final FrameLayout.LayoutParams markerparams2 = new FrameLayout.LayoutParams( barwidth, markerHeight );
	    markerparams2.topMargin = textHeight;
	    // xmarg + barwidth equals screen.x / 2, so this strip lines up under the shortest label.
	    markerparams2.leftMargin = xmarg+barwidth;
	    container.addView( marker_shortest, markerparams2 );

	    int separatorColor = MyFontAssets.getInstance( getContext() ).getColor(getContext(), MyColor.GRAY );
	    View separator = new View( getContext() );
	    separator.setBackgroundColor( separatorColor );
	    // Spans both labels, for example 1000 px starting at 40, and sits just below the marker
	    // strips.
	    FrameLayout.LayoutParams separator_params = new FrameLayout.LayoutParams( barwidth*2, separatorHeight );
	    separator_params.topMargin = textHeight+markerHeight;
	    separator_params.leftMargin = xmarg;
	    container.addView( separator, separator_params );

		
		// Applies the initial mode's styling only now, once labels and markers all exist.
		setSelected();
		
	}
	
	private void addControls(int height) {
		final int match = FrameLayout.LayoutParams.MATCH_PARENT;
		
		// White container filling the whole bar; it holds every label, marker and separator.
		container = new FrameLayout( getContext() );
		int c = Color.parseColor("#ffffff"); 
		container.setBackgroundColor(c);
		
		FrameLayout.LayoutParams flp =
				new FrameLayout.LayoutParams(match, match);
		flp.leftMargin = 0;
		flp.rightMargin = 0;
		addView( container, flp );
		
		addButtons( height );
	}
	
	public static MyRouteSelectorBar createRouteSelector( Activity activity, CSAWrapper celebrus, int offset, ViewGroup rootView,int id ) {
		final Point screen = MyApplication.getInstance().getScreenDimensions();
		// The bar is 7% of the screen height, for example 1920 * 7 / 100 = 134 px with integer
		// division.
		final int height = screen.y * 7 / 100;

		MyRouteSelectorBar panel = new MyRouteSelectorBar(celebrus, rootView.getContext(), activity );
		// The red background is covered, because the white container is added with MATCH_PARENT in
		// both directions.
		panel.setBackgroundColor( Color.RED );
		int match = FrameLayout.LayoutParams.MATCH_PARENT;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( match, height );
		// offset places the bar that many pixels from the top of rootView.
		flp.topMargin = offset;
		panel.setId( id );
		
		// The controls are built before the bar is added to rootView, so the bar is complete when
		// it is attached.
		panel.addControls(height);
		rootView.addView( panel, flp );
		
		return panel;
		
	}
}
