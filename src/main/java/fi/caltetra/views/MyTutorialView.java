/*
 * Shows a full-screen tutorial overlay: a dimmed bitmap mask with a circular cut-out, a text
 * block, a button and a hand-drawn arrow, all chosen by the current STATE. factory builds the view
 * and then addViews adds the children. Each button click advances state (SCREEN_1 to 2 to 3 to 4)
 * and then calls myReLayout, which resizes children, sets the cut-out radius and requests layout.
 * onLayout then regenerates the mask, and MyArrowView reads the parent's state when it draws.
 * onTouch consumes touches that reach the overlay, so views beneath it get no input.
 */
package fi.caltetra.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;

@SuppressLint("ClickableViewAccessibility")
public class MyTutorialView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Fixed ids let myReLayout and onLayout find the children that addViews creates with
	 * findViewById.
	 */
	private static final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int ID_MASK_VIEW = 43208;
    private static int ID_BUTTON_VIEW = 43209;
    private static int ID_TEXT_VIEW = 43210;
    private static int ID_ARROW_VIEW = 43211;

    private STATE state = STATE.SCREEN_1;  
    /**
     * Stays 0 until myReLayout runs, so a mask built before then has a zero-radius hole on screens
     * 1 and 2.
     */
    private int radius1 = 0;
    private Paint paint = null;
    private Bitmap mask = null;

    private MyActivityMain attachedActivity;
    CSAWrapper celebrus = null;
    
	public MyTutorialView(MyActivityMain attachedActivity, Context context, CSAWrapper celebrus) {
		super(context);
	    this.attachedActivity = attachedActivity;
	    this.celebrus = celebrus;
		init(context);
	}

	private void init(Context context) {
		MyApplication ac = MyApplication.getInstance();
		// A returning user on an app update starts at SCREEN_4 and skips the first three screens.
		boolean tutorialWasShown = ac.permanentWasTutorialShown();
		boolean isAppUpdating = ac.isAppUpdating(context);
		if (tutorialWasShown && isAppUpdating) {
			state = STATE.SCREEN_4;
			attachedActivity.addTutorialMarker();
		}
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		setOnTouchListener(this);
	}

	/**
	 * requestLayout leads to onLayout, which rebuilds the mask for the new state; SCREEN_4 states
	 * also add the activity's tutorial marker.
	 */
	public void setState(STATE state) {
	  this.state = state;
	  if(state == STATE.SCREEN_4 || state == STATE.SCREEN_4_UPDATE) {
		  attachedActivity.addTutorialMarker();
	  }
	  requestLayout();
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      
      // A new bitmap is built on every layout pass, so the hole always matches the current state
      // and radius1.
      mask = createBitmapMask(getContext());
      ImageView iv = (ImageView) findViewById(ID_MASK_VIEW);
      if (iv != null) {
          iv.setImageBitmap(mask);
      }
    }
	
	public Bitmap createBitmapMask(Context context){
		Paint transparentPaint = new Paint();
		transparentPaint.setAntiAlias(true);
		
		transparentPaint.setStyle(Paint.Style.FILL);
		
		int margin = MyScreenTools.getDefaultXMargin(context);
		
		Drawable img_compass = getResources().getDrawable(R.drawable.if_locate);
		// Half the icon width is added to the margin so the hole is centred on the icon, e.g.
		// margin 16 and icon width 48 give centre (40, 40).
		int w_button_offset = img_compass.getIntrinsicWidth()/2;
		
		// get the bitmap as big as this view, even if the view now has no dimensions yet:

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        
        // Bitmap.createBitmap throws on a zero width or height, which is what the measured size is
        // before the first measure.
        w = Math.max(w, 1);
        h = Math.max(h, 1);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        transparentPaint.setColor(Color.parseColor("#cc000000"));
        canvas.drawRect(0, 0, w, h, transparentPaint);
        
        // punch a null-alpha hole on the mask PNG canvas
        
        transparentPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode zeroes every pixel the circle covers, whatever colour is set, which cuts a
        // fully transparent hole through the dark fill.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

	   if (state == STATE.SCREEN_1) {
	        margin = margin +  w_button_offset;
			canvas.drawCircle(margin,margin, radius1, transparentPaint);
	   } else 	if (state == STATE.SCREEN_2) {
          	
	        margin = margin + w_button_offset;
          	// SCREEN_2 mirrors SCREEN_1 horizontally, putting the hole in the top-right corner.
          	canvas.drawCircle(w - margin,margin, radius1, transparentPaint);
          	
	   } else if (state == STATE.SCREEN_3) {
	        // The centre lies margin pixels below the bottom edge with radius w/2, so only the top
	        // cap shows, as a dome rising from the bottom.
	        canvas.drawCircle(w/2,h + margin, w/2 , transparentPaint);
	   } else {
  	
		   	// Any other state (SCREEN_4 and SCREEN_4_UPDATE) gets a larger hole centred 80dp below
		   	// the middle, with radius radius1 plus 55dp.
		   	float positionOffSet = MyApplication.convertDpToPx(context, 80);
		   	float radiusOffSet = MyApplication.convertDpToPx(context, 55);
   	   
			// both updated & new users will use this screen:
			canvas.drawCircle(w/2,h/2 + positionOffSet, radius1 + radiusOffSet, transparentPaint); 
	   }
	
		return bmp;
	}

	public static final int percent(int percent, int value) {
		// Integer division truncates, e.g. percent(87, 1920) = 167040 / 100 = 1670.
		final int ret = (value * percent) / 100;
		return ret;
	}

	private String getTextViewText() {
		final String text = state == STATE.SCREEN_1 ? getResources()
				.getString(R.string._2_0a_Tutorial_Menu) : state == STATE.SCREEN_2 ? getResources()
				.getString(R.string._2_0b_Tutorial_Assistance) : state == STATE.SCREEN_3 ? getResources()
						.getString(R.string._2_0c_Tutorial_Menu) : getResources()
								.getString(R.string.Tutorial_poi);
		return text;
	}

	/**
	 * Besides choosing the label, this sends an onboarding navigation event for screens 1 to 3 on
	 * every call, and myReLayout calls it on each transition.
	 */
	private String getButtonText() {
		int buttonTextId;
		if (state == STATE.SCREEN_1) {
			// since screen tutorial_1 is actually our first screen:
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ONBOARDING_1);
			buttonTextId = R.string.Button_Continue;
		} else if (state == STATE.SCREEN_2) {
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ONBOARDING_2);
			buttonTextId = R.string.Button_Continue;
		} else if (state == STATE.SCREEN_3) {
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ONBOARDING_3);
			buttonTextId = R.string.Button_Continue;
		} else if (state == STATE.SCREEN_4) {
			// Only SCREEN_4 says "got it"; SCREEN_4_UPDATE falls through to Continue.
			buttonTextId = R.string.Tutorial_gotit;
		} else {
			buttonTextId = R.string.Button_Continue;
		}
		final String buttonText = getResources().getString(buttonTextId);
		return buttonText;
	}

	private void myReLayout() {
		// Sizes come from the application's screen dimensions, not from this view's measured size.
		final Point screen = MyApplication.getInstance()
				.getScreenDimensions();
		{
			final Button button = (Button) findViewById(ID_BUTTON_VIEW);
			if (button != null) {
				LayoutParams params = getLayoutForButton(0, 0,
						screen.x, screen.y);
				button.setLayoutParams(params);
				button.setText(getButtonText());
			}
		}
		final int max = screen.x > screen.y ? screen.x
				: screen.y;
		// Ten percent of the longer side, e.g. 1920 gives a radius of 192.
		radius1 = percent(10, max);

		{
			AutoResizeTextView tv = (AutoResizeTextView) findViewById(ID_TEXT_VIEW);
			if (tv != null) {
				FrameLayout.LayoutParams params = getLayoutForTextView(
						0, 0, screen.x, screen.y);
				tv.setLayoutParams(params);
			}
			final String text = getTextViewText();
			tv.setText(text);
		}
		// The layout pass rebuilds the mask with the newly set radius1.
		requestLayout();

		{
			MyArrowView mav = (MyArrowView) findViewById(ID_ARROW_VIEW);
			// Arrow-head length scales with width, e.g. 1080 / 20 = 54.
			mav.arrowsize = screen.x / 20;
			if (mav != null) {
				mav.invalidate();
			}
		}
	}

	private FrameLayout.LayoutParams getLayoutForTextView(int left, int top,
			int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		// The block is 70% of the width and centred, e.g. w = 1080 gives bw = 756 and leftMargin
		// 162.
		final int bw = percent(70, w);
		int bh = percent(40, h);
		// SCREEN_3 gets a taller block (50%) placed near the top, leaving the lower half for the
		// dome cut-out.
		if (state == STATE.SCREEN_3) {
			bh = percent(50, h);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bw, bh);
		params.leftMargin = (w - bw) / 2;
		if (state == STATE.SCREEN_1) {
			params.topMargin = percent(30, h);
		} if (state == STATE.SCREEN_2) {
			params.topMargin = percent(30, h);
		} if (state == STATE.SCREEN_3) {
			params.topMargin = percent(5, h);
		} if (state == STATE.SCREEN_4 || state == STATE.SCREEN_4_UPDATE) {
			params.topMargin = percent(5, h);
		}
		return params;
	}

	private FrameLayout.LayoutParams getLayoutForButton(int left, int top,
			int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		final int bw = percent(70, w);
		// Width is 70% of the screen and height wraps the text; top margin is 87% of the height
		// except on SCREEN_3, where 55% puts it above the dome.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bw,
				wrap);
		params.leftMargin = (w - bw) / 2;
		if (state == STATE.SCREEN_1) {
			params.topMargin = percent(87, h);
		} 
		if (state == STATE.SCREEN_2) {
			params.topMargin = percent(87, h);
		}
		if (state == STATE.SCREEN_3) {
			params.topMargin = percent(55, h);
		}
		if (state == STATE.SCREEN_4 || state == STATE.SCREEN_4_UPDATE) {
			params.topMargin = percent(87, h);
		}
		return params;
	}

	private void addViews() {
		FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(getContext());
		iv.setId(ID_MASK_VIEW);
		// Children are added in z-order: the mask goes at the bottom, then the button, the text,
		// and the arrow on top.
		addView(iv, fullParams);

		Button b_continue = new Button(getContext());
		int bgcolor = getResources().getColor(R.color.if_bg_color);
		b_continue.setTextColor(bgcolor);
		Drawable dr = getResources().getDrawable(
				R.drawable.if_button_bg_selector);
		b_continue.setBackgroundDrawable(dr);
		// This placeholder is replaced by getButtonText when myReLayout runs at the end of
		// addViews.
		b_continue.setText("Continue");
		final MyTutorialView view = this;
		b_continue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state == STATE.SCREEN_1) {
					view.setState(STATE.SCREEN_2);
				} else if (state == STATE.SCREEN_2) {
					view.setState(STATE.SCREEN_3);
				} else if (state == STATE.SCREEN_3) {
					view.setState(STATE.SCREEN_4);
				} else {
					MyApplication.getInstance().postEvent(MyActivityMain.EVENT_CLOSE_TUTORIAL, null);
				}
				// Runs after setState so the button, text and arrow match the new state.
				myReLayout();
			}
		});
		b_continue.setId(ID_BUTTON_VIEW);
		addView(b_continue);

		AutoResizeTextView tv = new AutoResizeTextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setId(ID_TEXT_VIEW);
		final MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_42;
		final Typeface tf = MyFontAssets.getInstance(getContext()).getFont(
				style);
		final int size = MyFontAssets.getInstance(getContext())
				.getSize(getContext(), style);
		tv.setTypeface(tf);
		tv.setTextSize(size);
		addView(tv);

		MyArrowView arrow = new MyArrowView(getContext(), this, 20);
		arrow.setId(ID_ARROW_VIEW);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(arrow, flp);
		
		myReLayout();
	}

	public static MyTutorialView factory(MyActivityMain attachedActivity,
			ViewGroup parent, CSAWrapper celebrus) {
		MyTutorialView view = new MyTutorialView(attachedActivity, parent
				.getContext(), celebrus);
		// The constructor adds no children, so the view must come from here for myReLayout and
		// onLayout to find anything.
		view.addViews();
		return view;
	}

	enum STATE {
		SCREEN_1, 
		SCREEN_2, 
		SCREEN_3, 
		SCREEN_4, 
		SCREEN_4_UPDATE,
	};
	
	public static class MyArrowView extends View {
    	
    	MyTutorialView parent = null;
    	int arrowsize = 20;
    	
    	private Paint paint = null;
    	
    	public MyArrowView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
   	
    	public MyArrowView(Context context, MyTutorialView parent, int arrowsize) {
    		super(context);
    		this.parent = parent;
    		this.arrowsize = arrowsize;
		}
    	
    	/**
    	 * The canvas is rotated about the tip, and two strokes go back from it, so at 0 degrees
    	 * the head points along +x; save and restore keep the rotation off later drawing.
    	 */
    	private void drawArrowHead(Canvas canvas, int degrees, int x, int y) {
    		canvas.save();
    		canvas.rotate(degrees, x, y);
			canvas.drawLine(x, y, x - arrowsize, arrowsize + y, paint);
			canvas.drawLine(x, y, x - arrowsize, y - arrowsize, paint);
			canvas.restore();
    	}
    	
    	private void drawCurve(Canvas canvas, int px, int py, int px2, int py2, int enddegree) {
    		Point screen = MyApplication.getInstance().getScreenDimensions();
    		// Arguments are percentages of the screen, e.g. 33 and 8 on 1080x1920 give (356, 153).
    		float x1 = percent(px, screen.x);
    		float y1 = percent(py, screen.y);
    		float x2 = percent(px2, screen.x);
    		float y2 = percent(py2, screen.y);
   		
    		Path myPath = new Path();
    		float diffx = (x2 - x1);
    		float diffy = (y2 - y1);
			// The control point sits 5% of the way across and 90% of the way down, so the curve
			// runs mostly vertically before bending sideways. SCREEN_1 on 1080x1920 goes from
			// (540, 480) through control (530.8, 185.7) to (356, 153).
			float viax = x1 + ((diffx/2)/10);
			float viay = y1 + (9 * diffy / 10);
    		myPath.moveTo(x1, y1);
			myPath.quadTo(viax, viay , x2, y2);
			canvas.drawPath(myPath, paint);

			drawArrowHead(canvas, enddegree, (int)x2, (int)y2);
		}
       	
    	private void drawVerticalCurve(Canvas canvas, int px, int py, int px2, int py2, int enddegree) {
    		Point screen = MyApplication.getInstance().getScreenDimensions();
    		float x1 = percent(px, screen.x);
    		float y1 = percent(py, screen.y);
    		float x2 = percent(px2, screen.x);
    		float y2 = percent(py2, screen.y);
    		Path myPath = new Path();
    		float diffy = (y2 - y1);
			// The control point is pulled left by a tenth of the screen height, halfway down, so
			// the curve bulges left. SCREEN_3 on 1080x1920 runs from (129, 864) via (-63, 1104) to
			// (129, 1344).
			float viax = x1 + (-screen.y/10);
			float viay = y1 + ((diffy)*5/10);
    		myPath.moveTo(x1, y1);
			myPath.quadTo(viax, viay , x2,y2);
			canvas.drawPath(myPath, paint);
			drawArrowHead(canvas, enddegree, (int)x2, (int)y2);
    	}
       	
    	@Override
    	protected void onDraw(Canvas canvas) {
    		super.onDraw(canvas);
    		// The paint is created once, on the first draw, and reused after that.
    		if (paint == null) {
    			paint = new Paint();
    			paint.setAntiAlias(true);
    			paint.setColor(Color.WHITE);
    			paint.setStyle(Paint.Style.STROKE);
    			paint.setStrokeWidth(4);
    		}
   		
    		// The arrow's path follows the parent's state: it points up-left on screen 1, up-right
    		// on screen 2, and curves downward on screens 3 and 4.
    		if (parent.state == STATE.SCREEN_1) {
    			drawCurve(canvas, 50, 25, 33, 8, -160);
    		} else if (parent.state == STATE.SCREEN_2) {
    			drawCurve(canvas, 50, 25, 67, 8, -20);
    		} else if  (parent.state == STATE.SCREEN_3) {
    			drawVerticalCurve(canvas, 12, 45, 12, 70, 45);
    		} else {
    			drawVerticalCurve(canvas, 10, 20, 18, 50, 40);
    		}
    	}
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the overlay; the button still gets its own clicks
		// as a child.
		return true;
	}

}
