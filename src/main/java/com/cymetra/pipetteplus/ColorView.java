/*
 * A plain view that fills itself with one color and lets a horizontal drag rotate that color's hue
 * while keeping saturation and value. setColor seeds hsv and hue from a hex string. Each touch
 * move recomputes hsv[0] from the drag distance and repaints through updateColor, which also
 * rewrites the bound TextView as "#RRGGBB". hue is updated only on ACTION_UP, so each drag starts
 * from where the last one ended.
 */
package com.cymetra.pipetteplus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ColorView extends View implements View.OnTouchListener{
    private Context context;
    private Color color;
    private TextView textView;
    private float[] hsv = new float[3];
    private float hue = 0.0f;
    private float x = 0.0f;
    private int currentColor = 0;

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public ColorView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        this.setOnTouchListener(this);
    }

    public void setColor(String hexColor) {
        this.setBackgroundColor(Color.parseColor(hexColor));
        initHue(hexColor);
    }

    /**
     * hue is the base each drag starts from. currentColor is the color shown by bindTextView.
     */
    public void initHue(String hexColor) {
        int color = Color.parseColor(hexColor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Color.RGBToHSV(red, green, blue, hsv);
        Log.d("DEBUG", "HUE: " + Float.toString(hsv[0]));
        hue = hsv[0];
        // Round-trips through HSV, so currentColor is opaque even if the parsed color had alpha.
        currentColor = Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        float hueBefore = hue;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ret = true;
            x = event.getRawX();
            Log.d("DEBUG", "DOWN");
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.d("DEBUG", "MOVE");
            ret = true;
            // One pixel of drag is one degree, and the square root of the square is the absolute
            // value of the remainder. E.g. hue 100, down at x 50, move to x 80 gives 130; hue 10,
            // down at 300, move to 100 gives -190 % 360 = -190, used as 190.
            hsv[0] = (float)Math.sqrt(Math.pow((event.getRawX() + hueBefore - x) % 360f, 2));
            Log.d("DEBUG", "HUE: " + Float.toString(hsv[0]));
            updateColor();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            hue = hsv[0];
            ret = true;
        }
        return ret;
    }

    /**
     * Adds to the stored base directly, with no wrap into 0..360.
     */
    public void addHue(float f) {
        hue += f;
        hsv[0] = hue;
        Log.d("DEBUG", "HUE NOW: " + Float.toString(hsv[0]));
        updateColor();
    }

    public void bindTextView(TextView view) {
        textView = view;
        // Masks off alpha and prints six uppercase hex digits, e.g. 0xFFFF8000 gives "#FF8000".
        textView.setText(String.format("#%06X", (0xFFFFFF & currentColor)));
    }

    public void updateColor() {
        currentColor = Color.HSVToColor(hsv);
        this.setBackgroundColor(currentColor);
        this.invalidate();
        if(textView != null) {
            textView.setText(String.format("#%06X", (0xFFFFFF & currentColor)));
        }
    }
}
