package com.cymetra.pipetteplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void magnifierOffPicksThePixelUnderTheFingerOnceMainActivityResumes() throws Exception {
        // Red above row 60, blue from there down.
        Bitmap image = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int y = 60; y < 100; y++) {
            for (int x = 0; x < 40; x++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(StartActivity.BITMAP_KEY, Uri.fromFile(file));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextView hex = (TextView) main.get().findViewById(R.id.activity_main_hex);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 80, 0);

        main.get().findViewById(R.id.activity_main_image).dispatchTouchEvent(touch);
        assertEquals("#FF0000", hex.getText().toString());

        main.pause();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(getMainLooper()).idle();
        ListView switches = settings.getListView();
        assertEquals(2, switches.getAdapter().getCount());
        switches.performItemClick(null, 0, 0);
        main.resume();

        main.get().findViewById(R.id.activity_main_image).dispatchTouchEvent(touch);
        assertEquals("#0000FF", hex.getText().toString());
    }
}
