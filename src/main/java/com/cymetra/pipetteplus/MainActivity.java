/*
 * Opens the image handed over by StartActivity and shows it in CustomImageView; a camera result
 * arrives as a Bitmap, and a pick arrives as a content Uri that this class decodes itself. That
 * view calls back setColors with each picked pixel. setColors stores the color, writes it as hex
 * text and, through StartActivity.hexToRgb, as RGB text while tinting the swatch. The copy, save
 * and detail buttons then act on that state. If no image can be had, the activity finishes at
 * once.
 */
package com.cymetra.pipetteplus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Shows the image passed under StartActivity.BITMAP_KEY, fitted to the screen, and the color
 * picked from it in CustomImageView.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Key for the hex string sent to ColorActivity; MainActivityTest reads the extra by this
     * literal string, so a change here must be made there too.
     */
    public static final String EXTRA_COLOR = "com.cymetra.pipette.EXTRA_COLOR";

    private CustomImageView imageView;
    private View swatchView;
    private TextView hexView;
    private TextView rgbView;
    /**
     * The full ARGB value last picked, kept apart from the hex text because that text drops the
     * alpha byte.
     */
    private int pickedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageView = (CustomImageView) findViewById(R.id.activity_main_image);
        swatchView = findViewById(R.id.activity_main_swatch);
        hexView = (TextView) findViewById(R.id.activity_main_hex);
        rgbView = (TextView) findViewById(R.id.activity_main_rgb);
        findViewById(R.id.activity_main_copy).setOnClickListener(this);
        findViewById(R.id.activity_main_save).setOnClickListener(this);
        findViewById(R.id.activity_main_detail).setOnClickListener(this);

        Parcelable image = getIntent().getParcelableExtra(StartActivity.BITMAP_KEY);
        // A capture hands on its Bitmap, a pick its Uri.
        Bitmap bitmap = image instanceof Bitmap ? (Bitmap) image : loadBitmap((Uri) image);
        // Without an image there is nothing to pick from.
        if (bitmap == null) {
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        // Until the first touch, the top left pixel is the picked color.
        setColors(bitmap.getPixel(0, 0));
    }

    /**
     * Returns null for a null Uri, a stream that cannot be opened, or data that is not an image,
     * so onCreate needs one null check for every failure; the finally closes the stream whether or
     * not decoding worked.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            try {
                // Returns null when the stream is not an image.
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // Any failure, such as a deleted file, becomes null; MainActivityTest relies on this
            // to see the activity finish without a crash.
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume on, so the view picks up magnifier switches changed while another
        // screen was in front.
        imageView.onResume();
    }

    /**
     * Called by CustomImageView with the pixel under the magnifier.
     */
    public void setColors(int color) {
        pickedColor = color;
        // Masking off the alpha byte leaves six hex digits, and %06X zero-pads them; for example,
        // opaque blue 0xFF0000FF becomes 0x0000FF and prints as #0000FF.
        hexView.setText(String.format("#%06X", (0xFFFFFF & color)));
        // hexToRgb also tints the swatch with the color.
        rgbView.setText(StartActivity.hexToRgb(hexView.getText().toString(), swatchView));
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons registered in onCreate; any other id does nothing.
        switch (view.getId()) {
            case R.id.activity_main_copy:
                copyToClipboard(this, hexView.getText().toString());
                break;
            case R.id.activity_main_save:
                // Saves the int with its alpha byte rather than the hex text.
                ColorHelper.addColor(this, pickedColor);
                break;
            case R.id.activity_main_detail:
                Intent intent = new Intent(this, ColorActivity.class);
                // ColorActivity gets the hex text, not the int, so the alpha is not passed on.
                intent.putExtra(EXTRA_COLOR, hexView.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Static and taking any Context, so it needs no MainActivity instance; the toast repeats the
     * copied text after the copied label, for example ": #0000FF".
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("color", text));
        Toast.makeText(context, context.getString(R.string.copied) + ": " + text, Toast.LENGTH_SHORT).show();
    }
}
