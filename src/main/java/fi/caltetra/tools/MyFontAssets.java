/*
 * Loads four typefaces from the app assets once, in the constructor run by the first getInstance
 * call, and keeps them in a shared instance. getFont and getSize map a MyFontStyle to one of those
 * typefaces and to a pixel size, and getColor maps a MyColor to a color resource. A font that
 * comes back null is logged and replaced by the platform default typeface of matching weight.
 */
package fi.caltetra.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import fi.caltetra.R;

/**
 * 
 * Class for encapsulating various font and font-sizing related properties of the project.
 *
 */

public class MyFontAssets {

    // CONSTANTS
	public static final String STR_FONT_GARAGE_BOLD 	 = "fonts/GarageGothicForIf-Bold.otf";
	public static final String STR_FONT_OPEN_SANS_BOLD   = "fonts/OpenSans-Bold.ttf";
	public static final String STR_FONT_OPEN_SANS_REGULAR= "fonts/OpenSans-Regular.ttf";
	public static final String STR_FONT_OPEN_SANS_LIGHT  = "fonts/OpenSans-Light.ttf";
	
    /**
     * The number in each style name is the size before halving in getSize; NAVI_BIG stands for 70.
     */
    public static enum MyFontStyle {
    	//*********************************
    	GARAGE_BOLD_NAVI_BIG,
    	GARAGE_BOLD_48,
    	GARAGE_BOLD_40,
    	//*********************************
    	OPEN_SANS_BOLD_16,
    	OPEN_SANS_BOLD_30,
    	//*********************************
    	OPEN_SANS_LIGHT_75,
    	//*********************************
    	OPEN_SANS_REGULAR_26,
    	OPEN_SANS_REGULAR_30,
    	OPEN_SANS_REGULAR_34,
    	OPEN_SANS_REGULAR_36,
    	OPEN_SANS_REGULAR_42
    };
    
    /**
     * Each value maps to one color resource in getColor.
     */
    public static enum MyColor {
    	BLACK,
    	GREEN,
    	GRAY	
    };
	
    // attributes
    private static MyFontAssets instance 		= null;
    /**
     * Set only in the constructor; each holds either the asset font or its default replacement.
     */
    private Typeface fontGarageBold 			= null;
    private Typeface fontOpenSansBold 			= null;
    private Typeface fontOpenSansRegular 		= null;
    private Typeface fontOpenSansLight 			= null;

    // constructor
    private MyFontAssets(Context context) {
    	this.fontGarageBold = Typeface.createFromAsset(context.getAssets(), STR_FONT_GARAGE_BOLD);
    	this.fontOpenSansBold = Typeface.createFromAsset(context.getAssets(), STR_FONT_OPEN_SANS_BOLD);
    	this.fontOpenSansRegular = Typeface.createFromAsset(context.getAssets(), STR_FONT_OPEN_SANS_REGULAR);
    	this.fontOpenSansLight = Typeface.createFromAsset(context.getAssets(), STR_FONT_OPEN_SANS_LIGHT);
    	
    	// The default is bold for the two bold fonts and normal for the regular and light fonts.
    	if(this.fontGarageBold == null) {
    		Log.w(getClass().getSimpleName(), "Could not read font " +STR_FONT_GARAGE_BOLD+ ". Using default");
    		this.fontGarageBold = Typeface.defaultFromStyle(Typeface.BOLD);
    	}
    	
    	if(this.fontOpenSansBold == null) {
    		Log.w(getClass().getSimpleName(), "Could not read font " +STR_FONT_OPEN_SANS_BOLD+ ". Using default");
    		this.fontOpenSansBold = Typeface.defaultFromStyle(Typeface.BOLD);
    	}
    	
    	if(this.fontOpenSansRegular == null) {
    		Log.w(getClass().getSimpleName(), "Could not read font " +STR_FONT_OPEN_SANS_REGULAR+ ". Using default");
    		this.fontOpenSansRegular = Typeface.defaultFromStyle(Typeface.NORMAL);
    	}
    	
    	if(this.fontOpenSansLight == null) {
    		Log.w(getClass().getSimpleName(), "Could not read font " +STR_FONT_OPEN_SANS_LIGHT+ ". Using default");
    		this.fontOpenSansLight = Typeface.defaultFromStyle(Typeface.NORMAL);
    	}
    }
    
	/**
	 * Returns a font to be used with the TypeFace of a View.
	 * 
	 * @param style
	 * @return the typeface matching the style
	 */

    public Typeface getFont(MyFontStyle style) {
    	Typeface tf = null;
    	
    	// Styles are grouped by family; every OPEN_SANS_REGULAR style, and a null style, falls
    	// through to the regular font.
    	if(style == MyFontStyle.GARAGE_BOLD_NAVI_BIG     ||
    	   style == MyFontStyle.GARAGE_BOLD_48           || 
    	   style == MyFontStyle.GARAGE_BOLD_40) {
    		tf = this.fontGarageBold;
    	}else if(style == MyFontStyle.OPEN_SANS_BOLD_30   ||
 			     style == MyFontStyle.OPEN_SANS_BOLD_16){
    		tf = this.fontOpenSansBold;
    	}else if(style == MyFontStyle.OPEN_SANS_LIGHT_75) {
    		tf = this.fontOpenSansLight;
    	}else {
    		tf = this.fontOpenSansRegular;
    	}
    	
    	return tf;
    }
    
    /**
     * Returns a suitable font size in pixels.
     * 
     * @param context
     * @param style
     * @return font size in pixels
     */
    
    public int getSize(Context context, MyFontStyle style) {
    	// 26 is the starting value, so a null style yields 13 after halving.
    	int size = 26;
    	
    	if(style == MyFontStyle.GARAGE_BOLD_NAVI_BIG) {
    		size = 70;
    	}
    	
    	if(style == MyFontStyle.GARAGE_BOLD_48) {
    		size = 48;
    	}
    	
    	if(style == MyFontStyle.GARAGE_BOLD_40) {
    		size = 40;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_BOLD_30) {
    		size = 30;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_BOLD_16) {
    		size = 16;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_LIGHT_75) {
    		size = 75;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_REGULAR_26) {
    		size = 26;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_REGULAR_30) {
    		size = 30;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_REGULAR_34) {
    		size = 34;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_REGULAR_36) {
    		size = 36;
    	}
    	
    	if(style == MyFontStyle.OPEN_SANS_REGULAR_42) {
    		size = 42;
    	}

    	// Integer halving drops any remainder: OPEN_SANS_LIGHT_75 gives 37, GARAGE_BOLD_NAVI_BIG
    	// gives 35 and OPEN_SANS_BOLD_16 gives 8.
    	return (size/2);
    }
    
    /**
     * Returns a suitable color.
     * 
     * @param context
     * @param color
     * @return the color value
     */
    
    public int getColor(Context context, MyColor color) {
    	
    	// A null color matches no branch and falls through to the black default below.
    	if(color == MyColor.BLACK) {
    		return context.getResources().getColor(R.color.if_black);
    	}else if(color == MyColor.GRAY) {
    		return context.getResources().getColor(R.color.if_light_gray);
    	}else if(color == MyColor.GREEN) {
    		return context.getResources().getColor(R.color.if_light_green);
    	}
    	    	
    	return context.getResources().getColor(R.color.if_black); // default
    }

    /**
     * Singleton instance getter.
     * 
     * @param context
     * @return the shared instance
     */
    
    public static MyFontAssets getInstance(Context context) {
		// Only the context of the first call is used to load fonts; later calls return the same
		// instance whatever context they pass.
		if(instance == null) {
			instance = new MyFontAssets(context);
		}
		return instance;
	}
}
