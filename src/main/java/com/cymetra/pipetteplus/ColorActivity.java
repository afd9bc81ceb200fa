/*
 * Shows one color full-screen, lets the user shift its hue by dragging and has a button that
 * copies the hex text. The color arrives as a string in MainActivity.EXTRA_COLOR and goes straight
 * to ColorView, which keeps textView in step once bindTextView has run. A hue hint shows until its
 * "got it" button is tapped once.
 */
package com.cymetra.pipetteplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

public class ColorActivity extends ActionBarActivity implements View.OnClickListener {
    private ColorView colorView;
    private TextView textView;
    private FloatingActionButton copyButton;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_color);
        prefs = getSharedPreferences("com.cymetra.pipette.KEY_NAME", MODE_PRIVATE);
        colorView = (ColorView) findViewById(R.id.activity_color_colorview);
        textView = (TextView) findViewById(R.id.activity_color_textview);
        copyButton = (FloatingActionButton) findViewById(R.id.activity_color_copy);
        // The extra must be a string Color.parseColor accepts, such as "#FF8000"; anything else
        // throws here.
        colorView.setColor(getIntent().getStringExtra(MainActivity.EXTRA_COLOR));
        colorView.bindTextView(textView);
        copyButton.setOnClickListener(this);
        // Only the positive button clears the flag; closing the dialog another way leaves it set,
        // so the hint returns next time.
        if(prefs.getBoolean("com.cymetra.pipette.KEY_IS_FIRST_HUE", true)) {
            new AlertDialog.Builder(ColorActivity.this)
                    .setMessage(R.string.modify_hue)
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("com.cymetra.pipette.KEY_IS_FIRST_HUE", false).apply();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.activity_color_copy:
                // Copies whatever ColorView last wrote into textView, which follows hue drags.
                MainActivity.copyToClipboard(getApplicationContext(), textView.getText().toString());
        }
    }
}
