/*
 * Runs MainActivity under Robolectric against a small PNG written to a temporary folder. Each test
 * touches the image view at known picture coordinates and checks the hex, RGB and swatch outputs,
 * the three buttons, the settings switch, or the finish on a bad image. Native graphics mode is
 * needed so the bitmap is really encoded, decoded and drawn. Each test gets a fresh activity from
 * setUp through controller, which passes the file Uri under StartActivity.BITMAP_KEY and runs the
 * full setup lifecycle.
 */
package com.cymetra.pipetteplus;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Holds picture.png and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** A 100 x 80 picture, red on the left half and blue on the right, with a green band from row 60 down. */
    @Before
    public void setUp() throws Exception {
        Bitmap image = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        // Rows 60 to 79 overwrite both halves, so the green band lies below both the red and the
        // blue.
        for (int y = 60; y < 80; y++) {
            for (int x = 0; x < 100; x++) {
                image.setPixel(x, y, Color.GREEN);
            }
        }
        // Written as a file so that MainActivity decodes it through the Uri path, as it does for a
        // gallery pick.
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = controller(Uri.fromFile(file));
        activity = main.get();
    }

    /**
     * Builds a second activity beside the one from setUp; used for the null and missing-file
     * cases.
     */
    private MainActivity open(Uri uri) {
        return controller(uri).get();
    }

    private ActivityController<MainActivity> controller(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(StartActivity.BITMAP_KEY, uri);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Touches with the finger over picture pixel (x, fingerY). The picture is shown 3.2 times
     * enlarged, so with the magnifier on, the pixel 56 / 3.2 = 17.5 pixels above the finger is picked.
     */
    private void touch(int action, float x, float fingerY) {
        // Maps picture coordinates through the view's image matrix into view coordinates, so tests
        // name picture pixels rather than screen points; at scale 3.2, picture x 75 lands 240 view
        // pixels right of the picture's left edge.
        float[] point = {x, fingerY};
        ((ImageView) activity.findViewById(R.id.activity_main_image)).getImageMatrix().mapPoints(point);
        // Uses zero down and event times and zero meta state; only the action and the position
        // vary between calls.
        activity.findViewById(R.id.activity_main_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void touchAndDragPickThePixelAboveTheFinger() {
        // Confirms the 3.2 scale that the touch offsets rest on; at another scale the touches
        // below would hit other pixels.
        assertEquals(3.2f, ((ImageView) activity.findViewById(R.id.activity_main_image)).getImageMatrix().mapRadius(1), 0.01f);
        // The finger at (75, 30) picks about (75, 12.5), which is in the right half above the
        // band, so the color is blue.
        touch(MotionEvent.ACTION_DOWN, 75, 30);
        assertEquals("#0000FF", text(R.id.activity_main_hex));
        assertEquals("0-0-255", text(R.id.activity_main_rgb));
        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.activity_main_swatch).getBackground()).getColor());

        // The finger at (20, 30) picks about (20, 12.5), which is red.
        touch(MotionEvent.ACTION_MOVE, 20, 30);
        assertEquals("#FF0000", text(R.id.activity_main_hex));
        assertEquals("255-0-0", text(R.id.activity_main_rgb));

        // Beside the picture, and under the finger (above the picture's top), nothing changes.
        touch(MotionEvent.ACTION_MOVE, 150, 30);
        // Row 10 minus 17.5 is -7.5, above the picture, so red stays picked.
        touch(MotionEvent.ACTION_MOVE, 75, 10);
        assertEquals("#FF0000", text(R.id.activity_main_hex));
    }

    @Test
    public void copyPutsTheHexOnTheClipboard() {
        touch(MotionEvent.ACTION_DOWN, 75, 30);
        activity.findViewById(R.id.activity_main_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#0000FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast must carry the same hex that went to the clipboard.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("#0000FF"));
    }

    @Test
    public void saveAddsThePickedColorToFavorites() {
        touch(MotionEvent.ACTION_DOWN, 75, 30);
        activity.findViewById(R.id.activity_main_save).performClick();
        // Index 0 is the only saved color, since Robolectric starts each test with empty
        // preferences.
        assertEquals(Integer.valueOf(Color.BLUE), ColorHelper.getColorList(activity).get(0));
    }

    @Test
    public void detailOpensColorActivityWhoseDragChangesTheHueAndWhoseButtonCopies() {
        // Picks red at about (20, 12.5) before opening the detail screen.
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        activity.findViewById(R.id.activity_main_detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Read by the literal key, so this also checks the value of MainActivity.EXTRA_COLOR.
        assertEquals("#FF0000", detail.getStringExtra("com.cymetra.pipette.EXTRA_COLOR"));

        ColorActivity colorActivity = Robolectric.buildActivity(ColorActivity.class, detail).setup().get();
        // Dismisses the hint dialog that ColorActivity shows on opening, then idles the looper so
        // the dismissal is handled before the label is read.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        TextView label = (TextView) colorActivity.findViewById(R.id.activity_color_textview);
        assertEquals("#FF0000", label.getText().toString());

        View swatch = colorActivity.findViewById(R.id.activity_color_colorview);
        // A 120 pixel drag to the right on the swatch is expected to move the hue from red to pure
        // green.
        swatch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertEquals("#00FF00", label.getText().toString());

        colorActivity.findViewById(R.id.activity_color_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#00FF00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the hint and the drag, the first-hue flag in that named preferences file is
        // expected to be false.
        assertFalse(colorActivity.getSharedPreferences("com.cymetra.pipette.KEY_NAME", Context.MODE_PRIVATE)
                .getBoolean("com.cymetra.pipette.KEY_IS_FIRST_HUE", true));
    }

    @Test
    public void magnifierSwitchedOffInSettingsPicksUnderTheFingerOnceResumed() {
        // With the magnifier on, the finger at (20, 70) picks row 52.5, which is still red above
        // the green band.
        touch(MotionEvent.ACTION_DOWN, 20, 70);
        assertEquals("#FF0000", text(R.id.activity_main_hex));

        // Pausing first lets the later resume run MainActivity.onResume, which refreshes
        // CustomImageView's settings.
        main.pause();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(getMainLooper()).idle();
        ListView switches = settings.getListView();
        // There are two switches; a click on row 0 toggles the first one, which this test expects
        // to turn the magnifier off.
        assertEquals(2, switches.getAdapter().getCount());
        switches.performItemClick(null, 0, 0);
        main.resume();

        touch(MotionEvent.ACTION_DOWN, 20, 70);
        // Now the pixel under the finger, row 70, is picked, and it lies in the green band.
        assertEquals("#00FF00", text(R.id.activity_main_hex));
    }

    @Test
    public void missingOrUnreadableImageClosesWithoutCrash() {
        // A null Uri and a missing file both finish in onCreate, while the setUp activity with a
        // readable image stays open.
        assertTrue(open(null).isFinishing());
        assertTrue(open(Uri.fromFile(new File(folder.getRoot(), "gone.png"))).isFinishing());
        assertFalse(activity.isFinishing());
    }
}
