/*
 * An image view that samples the pixel under a touch and draws a ring marker there. Each down or
 * move event maps the touch point through the inverse image matrix to a bitmap pixel. If that
 * pixel lies inside the bitmap, its color goes to the hosting MainActivity and becomes the inner
 * ring. With the magnifier on, the marker sits one radius above the finger so the finger does not
 * cover it. onResume reloads the two magnifier switches from the default preferences and must be
 * called by the host; until then both stay on.
 */
package com.cymetra.pipetteplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    private Context context;
    private Paint paint, centerPaint, activePaint;
    private float x = 10;
    private float y = 10;
    private int paintStokeWidth = 4;
    private int centerPaintStrokeWidth = 3;
    /**
     * Diameter of the magnifier, since the circles are drawn with half of it as their radius.
     * Field initialisers run after the super constructor, so getResources is available here.
     */
    private float radius = dpToPixel(56);
    private boolean magnifierIsEnabled = true;
    private boolean magnifierColorIsEnabled = true;
    private SharedPreferences prefs;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomImageView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the outer accent ring, the sampled color as an inner ring just inside it, and a
        // dot at the exact sampled point.
        if(magnifierIsEnabled) {
            canvas.drawCircle(x, y, radius / 2, paint);
            if (magnifierColorIsEnabled) {
                // Shrinks by one stroke width so the two rings sit side by side instead of
                // overlapping.
                canvas.drawCircle(x, y, (radius / 2) - (int) dpToPixel(paintStokeWidth), activePaint);
            }
            canvas.drawPoint(x, y, centerPaint);
        }
    }

    public void init(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeWidth(dpToPixel(centerPaintStrokeWidth));
        centerPaint.setColor(getResources().getColor(R.color.accent));
        // Alpha is set after setColor because setColor replaces alpha too; for activePaint the
        // touch handler later sets the pixel's own color, alpha included.
        centerPaint.setAlpha(170);
        activePaint = new Paint();
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(dpToPixel(paintStokeWidth));
        activePaint.setColor(getResources().getColor(R.color.white));
        activePaint.setAlpha(170);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPixel(paintStokeWidth));
        paint.setColor(getResources().getColor(R.color.accent));
        paint.setAlpha(170);
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        if(magnifierIsEnabled) {
                            // y moves up by the full radius, and that moved point is both drawn
                            // and sampled.
                            y = event.getY() - radius;
                        } else {
                            y = event.getY();
                        }
                        invalidate();
                        // Assumes a BitmapDrawable: other drawable types throw ClassCastException.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        float[] pixel = toBitmapPoint(x, y);
                        // The strict > 0 leaves bitmap row and column 0 unsampled, and points
                        // outside keep the previous color.
                        if (pixel[1] < bitmap.getHeight() && pixel[0] < bitmap.getWidth() && pixel[1] > 0 && pixel[0] > 0) {
                            // The context must be a MainActivity; any other host throws
                            // ClassCastException here.
                            MainActivity mainActivity = ((MainActivity) getContext());
                            mainActivity.setColors(bitmap.getPixel((int) pixel[0], (int) pixel[1]));
                            activePaint.setColor(bitmap.getPixel((int) pixel[0], (int) pixel[1]));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getX();
                        if(magnifierIsEnabled) {
                            y = event.getY() - radius;
                        } else {
                            y = event.getY();
                        }
                        invalidate();
                        BitmapDrawable bitmapDrawable2 = (BitmapDrawable) getDrawable();
                        Bitmap bitmap2 = bitmapDrawable2.getBitmap();
                        float[] pixel2 = toBitmapPoint(x, y);
                        if (pixel2[1] < bitmap2.getHeight() && pixel2[0] < bitmap2.getWidth() && pixel2[1] > 0 && pixel2[0] > 0) {
                            MainActivity mainActivity = ((MainActivity) getContext());
                            mainActivity.setColors(bitmap2.getPixel((int) pixel2[0], (int) pixel2[1]));
                            activePaint.setColor(bitmap2.getPixel((int) pixel2[0], (int) pixel2[1]));
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });
    }

    /**
     * Maps a point in view coordinates to bitmap pixel coordinates through the inverse of the image
     * matrix that the scale type sets.
     */
    private float[] toBitmapPoint(float viewX, float viewY) {
        // Padding is removed first because the image matrix maps drawable coordinates into the
        // content area inside the padding. E.g. with padding 0 and a matrix that scales by 2, a
        // touch at (100, 40) maps to pixel (50, 20).
        float[] point = {viewX - getPaddingLeft(), viewY - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    public float dpToPixel(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public void onResume() {
        magnifierIsEnabled = prefs.getBoolean("key_enable_magnifier", true);
        magnifierColorIsEnabled = prefs.getBoolean("key_enable_magnifier_color", true);
    }
}
