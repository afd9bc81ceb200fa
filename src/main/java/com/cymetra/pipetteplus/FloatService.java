/*
 * Keeps a plain button in a system window over other apps while the service lives. onCreate builds
 * the button and adds it through WindowManager, and onDestroy removes that same view, so both
 * callbacks share windowManager and floatButton and must stay paired. A tap on the button launches
 * StartActivity.
 */
package com.cymetra.pipetteplus;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Keeps a small floating button over other apps while it runs. A tap on it brings the start
 * screen to the front.
 */
public class FloatService extends Service {
    private WindowManager windowManager;
    private Button floatButton;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatButton = new Button(this);
        floatButton.setText(R.string.float_button);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FloatService.this, StartActivity.class);
                // The service has no task of its own, so the activity must be started in a new
                // task; without this flag startActivity from a Service context fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Wrap-content size; TYPE_PHONE lays the window over other apps, and FLAG_NOT_FOCUSABLE
        // sends key input to the window beneath while the button still takes taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the button to the top left corner; its x and y offsets stay at 0.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatButton, params);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(floatButton);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is only started and stopped.
        return null;
    }
}
