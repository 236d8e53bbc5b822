/*
 * Builds and serves the fixed rows of a navigation drawer list. The constructor calls
 * buildViewArray, which creates every row view once and stores it in the views table under its
 * insertion position. It also records the ids of the tappable rows. getView then hands back the
 * stored view for each position, and callers identify a tapped row through the is...View checks,
 * which compare against those recorded ids. The today row's layout listener later sizes the last
 * spacer so the closing divider sits one margin above the screen bottom, and refresh discards and
 * rebuilds every row.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.profile.MyUserProfile;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class MyDrawerAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * One drawer row: the view handed out for it, whether the list treats it as enabled, and a
     * space flag that only the final stretched spacer sets.
     */
    public static class ViewItem {
        View v = null;
        boolean enabled = false;
        boolean isSpace = false;
        ViewItem( boolean isSpace )
        {
            this.isSpace = isSpace;
        }
    }

    /**
     * Shorthands for the layout size constants used by the row builders.
     */
    public final static int match = ViewGroup.LayoutParams.MATCH_PARENT;
    public final static int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Context context = null;
    /**
     * Inner view of the most recently created spacer. Each createSpaceView call overwrites it, so
     * after a build it points at the 1-pixel spacer before the closing divider, which the today
     * row's layout listener resizes.
     */
    private View spaceView = null;
    /**
     * Rows keyed 0..n-1 in creation order, because addItem uses the current size as the key;
     * getView, isEnabled and getCount all read it.
     */
    private Hashtable<Integer, ViewItem> views = null;

    /**
     * Id of the close ImageView itself, not of its container; onClick and isCloseView match
     * against it.
     */
    private int close_button_id = 0;

    /**
     * Ids of the row containers returned by addItem; a field stays 0 until its row is built. A
     * build sets only one of signin_id and profile_id, and sets logout_button_id only when a
     * profile exists.
     */
    private int settings_button_id = 0;
    private int feedback_button_id = 0;
    private int about_button_id = 0;
    private int lang_button_id = 0;
    private int reset_button_id = 0;
    private int diary_button_id = 0;

    private int signin_id = 0;
    private int profile_id = 0;
    private int logout_button_id = 0;

    /**
     * id_count is static, so ids keep increasing across all adapter instances and across refresh
     * calls; starting at ID_BASE keeps them nonzero, which the id != 0 checks depend on.
     */
    private static final int ID_BASE = 10001;
    private static int id_count = ID_BASE;

    /**
     * Returns the current counter value and then advances it, e.g. the first call returns 10001
     * and the next returns 10002.
     */
    private int getId() {
        int ret = id_count;
        id_count++;
        return ret;
    }

    private void setId( View v ) {
        v.setId(getId());
    }

    /**
     * Rows are built at once, so the profile state at construction decides which rows exist until
     * refresh is called.
     */
    public MyDrawerAdapter(Context context) {
        super();
        this.context = context;
        views = new Hashtable<>();
        buildViewArray();
    }

    /**
     * Returns a FrameLayout wrapping an empty, disabled view of the given height. The inner view,
     * not the wrapper, is kept in spaceView, so its FrameLayout.LayoutParams can be cast and
     * changed later.
     */
    private View createSpaceView( int height, Context ctx ) {
        View v = new View(ctx);
        setId(v);

        v.setEnabled(false);
        v.setOnClickListener(null);

        FrameLayout.LayoutParams flp =
                new FrameLayout.LayoutParams(match, height);

        FrameLayout fl = new FrameLayout(ctx);
        setId(fl);

        spaceView = v;
        fl.addView(v, flp);

        return fl;
    }

    /**
     * Divider row: a 1-pixel light gray line, inset by the default horizontal margin on both
     * sides, inside its own FrameLayout.
     */
    private View createLineView(Context context) {
        int xmargin = MyScreenTools.getDefaultXMargin(context);
        View v = new View(context);
        setId(v);

        int bcolor =
                context.getResources().getColor(R.color.if_light_gray);

        v.setBackgroundColor(bcolor);

        FrameLayout.LayoutParams flp =
                new FrameLayout.LayoutParams(match, 1);

        flp.leftMargin = (flp.rightMargin = xmargin);

        FrameLayout fl = new FrameLayout(context);
        setId(fl);
        fl.addView(v, flp);

        return fl;
    }

    /**
     * Right-aligned close icon whose clicks come back to onClick here. Only the ImageView gets an
     * id, so isCloseView matches the icon and not the row's container.
     */
    private View createCloseButtonView(Context context) {
        int res = R.drawable.if_close;

        FrameLayout container = new FrameLayout(context);

        FrameLayout.LayoutParams rlp =
                new FrameLayout.LayoutParams(wrap, wrap);

        int xmargin = MyScreenTools.getDefaultXMargin(context);

        rlp.leftMargin = (rlp.rightMargin = xmargin);
        rlp.gravity = (Gravity.RIGHT );

        ImageView b = new ImageView(context);
        b.setOnClickListener(this);
        setId(b);
        this.close_button_id = b.getId();
        b.setImageResource(res);
        b.setScaleType(ImageView.ScaleType.CENTER);

        container.addView(b, rlp);

        return container;
    }

    /**
     * Maps the app language to a Locale: Finnish, Norwegian Bokmål, Norwegian Nynorsk and Swedish
     * get their country-specific locale, and any other language falls back to English.
     */
    public static java.util.Locale createLocale() {
        MyApplication.MyLanguage lang =
                MyApplication.getInstance().getLanguage();
        java.util.Locale loc = null;

        if( lang == MyApplication.MyLanguage.fi )
            loc = new java.util.Locale("fi", "FI");
        else if( lang == MyApplication.MyLanguage.nb )
            loc = new java.util.Locale("nb", "NO");
        else if( lang == MyApplication.MyLanguage.nn )
            loc = new java.util.Locale("nn", "NO");
        else if( lang == MyApplication.MyLanguage.sv )
            loc = new java.util.Locale("sv", "SE");
        else
            loc = java.util.Locale.ENGLISH; //default in English

        return loc;
    }

    /**
     * Builds a new formatter on each call with the date order of the app language. Finnish puts a
     * dot after the day, the Norwegian and Swedish variants use day, month, year, and the English
     * fallback uses month, day, year.
     */
    private static SimpleDateFormat getFormatter() {
        MyApplication.MyLanguage lang =
                MyApplication.getInstance().getLanguage();
        SimpleDateFormat sdf = null;
        java.util.Locale loc = null;

        if( lang == MyApplication.MyLanguage.fi ) {
            loc = new java.util.Locale("fi", "FI");
            sdf = new SimpleDateFormat("dd. MMMM yyyy", loc);
        }
        else if( lang == MyApplication.MyLanguage.nb ) {
            loc = new java.util.Locale("nb", "NO");
            sdf = new SimpleDateFormat("dd MMMM yyyy", loc);
        }
        else if( lang == MyApplication.MyLanguage.nn ) {
            loc = new java.util.Locale("nn", "NO");
            sdf = new SimpleDateFormat("dd MMMM yyyy", loc);
        }
        else if( lang == MyApplication.MyLanguage.sv ) {
            loc = new java.util.Locale("sv", "SE");
            sdf = new SimpleDateFormat("dd MMMM yyyy", loc);
        }
        else {
            loc = java.util.Locale.ENGLISH; //default: English
            sdf =
                    new SimpleDateFormat("MMMM dd yyyy", loc);
        }

        return sdf;
    }

    /**
     * Joins the localized today label and the formatted current date with a comma and ends with a
     * colon, giving "<label>, <date>:".
     */
    private String getTodayString() {
        SimpleDateFormat sdf = getFormatter();
        java.util.Calendar calendar =
                java.util.Calendar.getInstance();
        String s = sdf.format(calendar.getTime());
        String today =
                context.getResources().getString(
                        R.string.Settings_today);
        return today+", "+s+":";
    }

    /**
     * Non-clickable caption row in light gray. It also carries the layout listener that resizes
     * the trailing spacer.
     */
    private View createTodayView(Context context) {
        int xmargin = MyScreenTools.getDefaultXMargin(context);
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        setId(tv);

        String s = getTodayString();
        tv.setText(s);

        Typeface font =
                MyFontAssets.getInstance(context).getFont(
                        MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30);

        tv.setTypeface( font );

        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;

        int bcolor =
                context.getResources().getColor(R.color.if_light_gray);
        int textsize =
                MyFontAssets.getInstance(context).getSize(context, style);
        tv.setTextSize( textsize );
        tv.setTextColor( bcolor );

        FrameLayout.LayoutParams flp =
                new FrameLayout.LayoutParams(match, wrap);

        flp.leftMargin = (flp.rightMargin = xmargin);

        FrameLayout fl = new FrameLayout(context);
        setId(fl);
        tv.setEnabled(false);
        tv.setOnClickListener(null);

        fl.addView(tv, flp);

        // once laid out, stretch the trailing space view to fill the screen
        ViewTreeObserver vto = fl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private boolean measured = false;

                    @Override
                    public void onGlobalLayout() {
                        // The measured flag limits the resize to the first global layout pass, and
                        // later passes do nothing. By then buildViewArray has finished, so
                        // spaceView is the last spacer.
                        if( !measured ) {
                            measured = true;
                            // Growing the spacer pushes the closing divider below it down by the
                            // same amount. Example: screen height 1920, divider top at 1400,
                            // margin 40 gives 480, which moves the divider to about 1879.
                            int padspace = getSpaceAlignViewHeight();
                            if( spaceView != null ) {
                                FrameLayout.LayoutParams params =
                                        (FrameLayout.LayoutParams)
                                                spaceView.getLayoutParams();
                                params.height = padspace;
                                spaceView.setLayoutParams(params);
                            }
                        }
                    }
                });

        return fl;
    }
    /**
     * Resolves the string resource and builds the same arrow row as the String overload.
     */
    private View createTextView( Context context, int id )
    {
        String s = context.getResources().getString( id );
        return createTextView(context, s);
    }

    /**
     * Menu row with green text on the left and a right-arrow icon pinned to the right edge. The
     * arrow bitmap is decoded only to read its width, which both sizes the icon slot and widens
     * the text's right margin so long labels stop before the arrow.
     */
    private View createTextView(Context context, String text) {
        int res = R.drawable.if_arrow_list_right;
        Bitmap mBitmap =
                BitmapFactory.decodeResource(context.getResources(), res);

        int arrow_w = mBitmap.getWidth();
        int xmargin = MyScreenTools.getDefaultXMargin(context);

        TextView tv = new TextView(context);

        setId(tv);

        tv.setText(text);

        tv.setGravity(Gravity.CENTER_VERTICAL);

        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_42;
        Typeface font =
                MyFontAssets.getInstance(context).getFont(
                        MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_42);
        tv.setTypeface( font );

        int textsize =
                MyFontAssets.getInstance(context).getSize(context, style);
        int color =
                MyFontAssets.getInstance(context).getColor(
                        context, MyFontAssets.MyColor.GREEN);
        tv.setTextSize( textsize );
        tv.setTextColor( color );

        FrameLayout.LayoutParams flp =
                new FrameLayout.LayoutParams(match, wrap);

        // Vertical spacing is half the horizontal margin, e.g. a 40-pixel margin gives 20 pixels
        // above and below the text.
        int ymargin = xmargin/2;

        flp.topMargin = ymargin;
        flp.bottomMargin = ymargin;

        flp.leftMargin = xmargin;
        // Example: margin 40 and a 24-pixel arrow give the text a 64-pixel right margin, while the
        // arrow spans the 24 pixels just inside the 40-pixel right margin.
        flp.rightMargin = xmargin + arrow_w;

        FrameLayout fl = new FrameLayout(context);
        setId(fl);

        fl.addView(tv, flp);

        FrameLayout.LayoutParams flp_bracket =
                new FrameLayout.LayoutParams(arrow_w, match);

        flp_bracket.leftMargin = (flp_bracket.rightMargin = xmargin);
        flp_bracket.gravity = ( Gravity.RIGHT );

        ImageView bracket = new ImageView( context );
        bracket.setImageResource( res );
        bracket.setScaleType(ImageView.ScaleType.CENTER);

        fl.addView( bracket, flp_bracket );

        return fl;
    }

    @Override
    public int getCount() {

        return views.size();
    }

    /**
     * No item objects are exposed; callers work with positions and the row views themselves.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Returning false makes the list ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    /**
     * Every row built here is added with enabled true, including spacers and dividers; a position
     * with no row reports false.
     */
    @Override
    public boolean isEnabled(int position) {
        Integer i = position;
        ViewItem vi = this.views.get(i);
        return (vi == null) ? false : vi.enabled;
    }

    /**
     * Both short overloads add the row as enabled; this one also sets the space flag.
     */
    private int addItem( View v, Hashtable<Integer, ViewItem> views,
                         boolean space )
    {
        return addItem( v, views, true, space );
    }

    private int addItem( View v, Hashtable<Integer, ViewItem> views ) {
        return addItem( v, views, true, false );
    }

    /**
     * Stores the row under a key equal to the current size, so the third call gets key 2. It
     * returns the id of the view passed, which for menu rows is the outer FrameLayout.
     */
    private int addItem( View v, Hashtable<Integer, ViewItem> views,
                         boolean enabled, boolean space ) {
        ViewItem vi = new ViewItem( space );
        vi.enabled = enabled;
        vi.v = v;
        int count = views.size();
        Integer key = count;
        views.put(key, vi);
        return v.getId();
    }

    /**
     * The call order here is the on-screen order: spacers, close button, today text, then dividers
     * around sign-in (no stored profile) or my profile, diary, language, settings, feedback, about,
     * log out (stored profile only) and reset, then a spacer and a closing divider.
     */
    private Hashtable<Integer, ViewItem> buildViewArray() {
        int margin = MyScreenTools.getDefaultXMargin(context);

        // The profile read here decides between the sign-in and my-profile rows and whether the
        // log out row is added.
        MyUserProfile profile = MyApplication.getInstance().getUserProfile();

        View dv = createSpaceView(margin, context);
        addItem(dv, views);

        View close = createCloseButtonView(context);
        addItem(close, views);

        dv = createSpaceView(margin, context);
        addItem(dv, views);

        View today = createTodayView(context);
        addItem(today, views);

        dv = createSpaceView(margin*2, context);
        addItem(dv, views);

        View lv = createLineView(context);
        addItem(lv, views);

        if( profile == null ) {
            View signin = createTextView(context, R.string._1_4_Title);
            signin_id = addItem(signin, views);
        } else {
            View my_profile = createTextView(context, R.string.Menu_My_Profile);
            profile_id = addItem(my_profile, views);
        }

        lv = createLineView(context);
        addItem(lv, views);

        View diary = createTextView(context, R.string.Menu_diary);
        diary_button_id = addItem(diary, views);

        lv = createLineView(context);
        addItem(lv, views);

        View lang = createTextView(context, R.string.Title_language);
        lang_button_id = addItem(lang, views);

        lv = createLineView(context);
        addItem(lv, views);

        View settings_button = createTextView(context, R.string.Menu_Settings);
        settings_button_id = addItem(settings_button, views);

        lv = createLineView(context);
        addItem(lv, views);

        View feedback = createTextView(context, R.string.Menu_Feedback);
        feedback_button_id = addItem(feedback, views);

        lv = createLineView(context);
        addItem(lv, views);

        View about = createTextView(context, R.string.Menu_About);
        about_button_id = addItem(about, views);

        lv = createLineView(context);
        addItem(lv, views);

        if( profile != null ) {
            View logout = createTextView(context, R.string.Menu_Log_out);
            logout_button_id = addItem(logout, views);

            lv = createLineView(context);
            addItem(lv, views);
        }

        View reset = createTextView(context, R.string.Menu_Reset);
        reset_button_id = addItem(reset, views);

        lv = createLineView(context);
        addItem(lv, views);

        // This 1-pixel spacer is the last one created, so spaceView ends up pointing at it and the
        // today row's listener stretches it. It is the only row flagged as a space.
        dv = createSpaceView(1, context);
        addItem(dv, views, true);

        // The closing divider holds the last key, and it is the view that getSpaceAlignViewHeight
        // measures.
        lv = createLineView(context);
        addItem(lv, views);

        return views;
    }

    /**
     * Returns the prebuilt view for the position and ignores convertView, because each row is a
     * distinct view held in views. A position with no row gets a fresh divider.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integer i = position;
        ViewItem vi = this.views.get(i);
        return (vi == null) ?
                createLineView(parent.getContext()) :
                vi.v;
    }

    /**
     * Only the close icon registers this listener; its tap posts the close-drawer event to the
     * application with no payload.
     */
    @Override
    public void onClick(View v) {
        if( v.getId() == close_button_id )
            MyApplication.getInstance().postEvent(
                    MyActivityMain.EVENT_CLOSE_DRAWER, null);
    }

    /**
     * Returns the space left below the top of the last row, minus one margin, measured against the
     * y value of the screen dimensions and clamped at 0. Example: height 1920, row top at 1400 on
     * screen, margin 40 gives 480; with no rows it returns 0.
     */
    public int getSpaceAlignViewHeight() {
        Point p =
                MyApplication.getInstance().getScreenDimensions();

        int ret = 0;

        int margin = MyScreenTools.getDefaultXMargin(context);

        if( views != null && views.size() != 0 ) {
            ViewItem last = views.get(views.size() - 1);
            View view = last.v;

            int[] loc = new int[2];
            view.getLocationOnScreen(loc);

            int y = loc[1];

            ret = p.y - (y + margin);
        }

        if( ret < 0 )
            ret = 0;

        return ret;
    }

    /**
     * The id != 0 test means any button id field still at 0 never matches.
     */
    public boolean isLogout( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == logout_button_id);
    }

    public boolean isCloseView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == close_button_id);
    }
    /**
     * Only one of the sign-in and profile checks can match the rows of a build, since a build
     * creates only one of those rows.
     */
    public boolean isSignInView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == signin_id);
    }
    public boolean isProfileView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == profile_id);
    }
    public boolean isSettingsView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == settings_button_id);
    }
    public boolean isFeedbackView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == feedback_button_id);
    }
    public boolean isAboutView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == about_button_id);
    }
    public boolean isLangView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == lang_button_id);
    }
    public boolean isResetView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == reset_button_id);
    }
    public boolean isDiaryView( View v ) {
        return ((v.getId() != 0) &&
                v.getId() == diary_button_id);
    }

    /**
     * Rebuilds every row with new views and ids, reading the profile again, then tells the list to
     * redraw. The new today row registers its own layout listener, so the new trailing spacer is
     * stretched again.
     */
    public void refresh() {

        views.clear();

        buildViewArray();

        notifyDataSetChanged();
    }
}
