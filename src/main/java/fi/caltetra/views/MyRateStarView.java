/*
 * Shows a row of five tappable star images used as a rating. Tapping star n makes stars 1..n
 * black, while tapping the star equal to the current rating lowers it by one. Child ids 1..5
 * double as star ranks. The black star bitmap is decoded only for its size: it fixes the view
 * height and each star's width, and the gaps spread the stars evenly across the width.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fi.caltetra.R;

/**
 * present stars to use for star rating
 */
public class MyRateStarView extends FrameLayout implements View.OnClickListener
{
	/**
	 * calculateSpacing divides the free width by 4, the number of gaps between five stars.
	 */
	public static final int starcount = 5;
	
    Bitmap bm_black=null;
	Paint paint;
	
    /**
     * Current rating, from 0 to 5; it changes only in onClick.
     */
    private int starsgiven = 0;

    public MyRateStarView(Context context)
    {     
    	super(context);
    	
    	
        bm_black = BitmapFactory.decodeResource(getResources(), R.drawable.if_star_black);

        paint=new Paint();
        
        
       
        int starCount = starcount;
        for (int i = 0; i < starCount; i++) {
        	ImageView child = new ImageView(context);
        	// The id is the star's rank, starting at 1, and onClick reads it as the rating.
        	child.setId(i+1);
            child.setImageResource(R.drawable.if_star_gray);
            child.setOnClickListener(this);
            addView(child);
        	
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = bm_black.getHeight();
        
        // Keeps the parent's mode but swaps the size for the bitmap height, so under EXACTLY mode
        // the view is exactly one star tall.
        int heightMeasureSpecNew = MeasureSpec.makeMeasureSpec(height, heightMode);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpecNew);
    }
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // FrameLayout places the children first, then layoutChildren overrides every position.
        layoutChildren(left, top, right, bottom, false);
    }
    
    private final void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity)
    {
        final int count = getChildCount();

        // These are the far left and right edges in which we are performing layout.
        int parentLeft = getPaddingLeft();
        int parentRight = right - left - getPaddingRight();

        int parentTop = getPaddingTop();
        int parentBottom = bottom - top - getPaddingBottom();
        
		int w = parentRight-parentLeft;
		int h = parentBottom-parentTop;

		// For example, w 1000 and icon 100 give spacing (1000 - 500)/4 = 125, so the stars start
		// at 0, 225, 450, 675 and 900 and the last ends at 1000. Below 500 px of width, the
		// spacing goes negative and the stars overlap.
		int spacing = calculateSpacing(w);
		
		int offset = parentLeft;
		
		int iconwidth = bm_black.getWidth();
		
        for (int i = 0; i < count; i++){
            final View child = getChildAt(i);

            child.layout(offset,parentTop,offset+iconwidth,parentTop+h);
        	offset = offset + iconwidth + spacing;
        }
    }
    
	private int calculateSpacing(int w)
	{
		int iconwidth = bm_black.getWidth();
		
				
		int space_taken = iconwidth*starcount;
		int diff = w-space_taken;
		
		int spacing = diff/4;
		
		return spacing;
	}
    
   
	/**
	 * Index is how many stars to fill: 0 greys all and 5 fills all. It does not change starsgiven,
	 * and it casts every child to ImageView.
	 */
	public void clickOnStar(int index) 
	{
		int count = getChildCount();
		
		for(int i=0;i<count;i++){
			ImageView v = (ImageView) getChildAt(i);
			if(i<index){
				v.setImageResource(R.drawable.if_star_black);
			}
			else{
				v.setImageResource(R.drawable.if_star_gray);
			}
		}
		
		invalidate();
	}

	public int getStarsgiven()
	{
		return starsgiven;
	}

	@Override
	public void onClick(View v) 
	{
		int vid = v.getId();

		// For example, with rating 3, tapping star 3 gives 2 and tapping star 5 gives 5; tapping
		// star 1 at rating 1 gives 0.
		if(starsgiven==vid){
			starsgiven=vid-1;
		}else{
			starsgiven=vid;
		}
		
		clickOnStar(starsgiven);
	}
}
