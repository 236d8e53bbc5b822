/*
 * Image view that paints one bitmap, centred vertically and inset by a fixed margin from the left
 * edge or, after setRight, the right edge.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private Bitmap bitmap = null;

    Paint p = null;

    int margin = 0;
    private boolean right = false;

    public MyImageView(Context context, int margin) {
        super(context);
        this.margin = margin;
    }

    public void setRight() {
        this.right = true;
    }

    void setBitmap( Bitmap drawable ) {
        bitmap = drawable;
        p = new Paint();
    }

    /**
     * super.onDraw is not called, so nothing but the bitmap from setBitmap is painted. Example:
     * 200x100 canvas, 40x40 bitmap, margin 10 and right set give x 150, y 30.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if( bitmap != null ) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int iw = bitmap.getWidth();
            int ih = bitmap.getHeight();
            int y = (h - ih) / 2;
            int x =
                    (right) ? w - iw - margin : margin;
            canvas.drawBitmap( bitmap, x, y, p );
        }
    }
}
