/*
 * Drives StartActivity under Robolectric: the navigation drawer and its fragments, the gallery and
 * camera hand-offs to MainActivity, the hex and RGB converter page, the first-use hint, the
 * favorites list and the floating-button service. setUp resets the static serviceIsRunning flag,
 * because statics outlive each test's fresh activity, and idles the main looper so the first
 * fragment is in place. openRow clicks a drawer row and returns the view of whatever fragment then
 * fills the content frame, so tests reach each page as a user would.
 */
package com.cymetra.pipetteplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity activity;

    @Before
    public void setUp() {
        // Without this reset, a test that started the service would make the next test's first
        // float-button tap stop the service instead of starting it.
        StartActivity.serviceIsRunning = false;
        activity = Robolectric.setupActivity(StartActivity.class);
        shadowOf(getMainLooper()).idle();
    }

    private View openRow(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.start_left_drawer);
        // Item click with a null view; the position and the id are both the row index.
        drawer.performItemClick(null, position, position);
        // Fragment transactions are posted, so the looper must run before the frame holds the new
        // fragment.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.start_content_frame).getView();
    }

    @Test
    public void drawerSwapsFragmentsAndSettingsRowPutsTitleBack() {
        ListView drawer = (ListView) activity.findViewById(R.id.start_left_drawer);
        // Four rows, at positions 0 to 3: Home, the converter, Favorites and Settings.
        assertEquals(4, drawer.getAdapter().getCount());
        View settingsRow = drawer.getAdapter().getView(3, null, drawer);
        assertEquals("Settings", ((TextView) settingsRow.findViewById(R.id.list_item_text)).getText().toString());
        assertNotNull(((ImageView) settingsRow.findViewById(R.id.list_item_icon)).getDrawable());
        assertEquals("Home", activity.getTitle().toString());

        assertNotNull(openRow(2).findViewById(R.id.fragment_favorites_list));
        assertEquals("Favorites", activity.getTitle().toString());

        // The Settings row starts SettingsActivity instead of swapping a fragment, so the title
        // and the checked row must stay on Favorites.
        openRow(3);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Favorites", activity.getTitle().toString());
        assertEquals(2, drawer.getCheckedItemPosition());
    }

    @Test
    public void pickedImageOpensMainActivityWithItsUri() {
        activity.findViewById(R.id.fragment_load_loadbutton).performClick();
        // The load button asks for a result, so the picker intent sits in the started-for-result
        // queue.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // Fakes a gallery answer; StartActivity must forward the Uri unchanged under BITMAP_KEY.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(image));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(image, main.getParcelableExtra(StartActivity.BITMAP_KEY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraItemOpensMainActivityWithThePhoto() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Calls onOptionsItemSelected directly with the toolbar's menu item; a return of true
        // means the item was handled.
        assertTrue(activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_camera)));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // Without an output location the camera returns no Uri, only a small Bitmap under "data".
        Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        // Opaque orange, 255-128-0, so MainActivity's first picked pixel at (0, 0) reads #FF8000.
        photo.eraseColor(0xFFFF8000);
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("#FF8000", ((TextView) main.findViewById(R.id.activity_main_hex)).getText().toString());

        // A cancelled capture, as when the camera is left with Back, starts nothing.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_camera));
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Empties the queue so the next assertion sees only what the cancelled result started.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_CANCELED, new Intent());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void converterFollowsTheFocusedFieldAndTintsThePage() {
        View page = openRow(1);
        EditText hex = (EditText) page.findViewById(R.id.fragment_convert_hex);
        EditText rgb = (EditText) page.findViewById(R.id.fragment_convert_rgb);
        View convert = page.findViewById(R.id.fragment_convert_convertbutton);

        // The converter reads whichever field has focus, so focus is set before each click.
        hex.requestFocus();
        hex.setText("#FF8000");
        convert.performClick();
        assertEquals("255-128-0", rgb.getText().toString());
        // The page takes the color with full alpha, so 0xFF is followed by FF8000.
        assertEquals(0xFFFF8000, ((ColorDrawable) page.getBackground()).getColor());

        rgb.requestFocus();
        rgb.setText("0-128-255");
        convert.performClick();
        // The values 0, 128 and 255 give the hex digits 00, 80 and FF.
        assertEquals("#0080FF", hex.getText().toString());
        assertEquals(0xFF0080FF, ((ColorDrawable) page.getBackground()).getColor());

        hex.requestFocus();
        // Unparseable hex leaves the RGB field empty rather than throwing.
        hex.setText("xyz");
        convert.performClick();
        assertEquals("", rgb.getText().toString());
    }

    @Test
    public void firstUseHintStopsOnlyAfterOkWithTheBoxTicked() {
        // Opening the converter shows the hint; OK with the box unticked only dismisses it.
        openRow(1);
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.dialog_first_ok).performClick();
        assertFalse(hint.isShowing());

        openRow(0);
        openRow(1);
        hint = ShadowDialog.getLatestDialog();
        ((CheckBox) hint.findViewById(R.id.dialog_first_checkbox)).setChecked(true);
        // Cancel with the box ticked still saves nothing, so the hint comes back.
        hint.findViewById(R.id.dialog_first_cancel).performClick();

        openRow(0);
        openRow(1);
        Dialog third = ShadowDialog.getLatestDialog();
        // Each opening creates a new dialog object rather than showing the earlier one again.
        assertTrue(third != hint && third.isShowing());
        ((CheckBox) third.findViewById(R.id.dialog_first_checkbox)).setChecked(true);
        third.findViewById(R.id.dialog_first_ok).performClick();
        // OK with the box ticked writes false under IS_FIRST_CONVERT in the static prefs.
        assertFalse(StartActivity.prefs.getBoolean(StartActivity.IS_FIRST_CONVERT, true));

        openRow(0);
        openRow(1);
        // No dialog is created, so the latest dialog is still the third one.
        assertSame(third, ShadowDialog.getLatestDialog());
    }

    @Test
    public void favoritesListSavedColorsCopyOnTapAndDeleteOnLongPress() {
        View page = openRow(2);
        // An empty list shows the hint text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_favorites_hint).getVisibility());

        ColorHelper.addColor(activity, 0xFF00FF00);
        ColorHelper.addColor(activity, 0xFF0000FF);
        // Leaving and reopening the page rebuilds the list from the stored colors.
        openRow(0);
        page = openRow(2);
        ListView list = (ListView) page.findViewById(R.id.fragment_favorites_list);
        assertEquals(View.GONE, page.findViewById(R.id.fragment_favorites_hint).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 holds the second color added; the title drops the alpha byte, as in MainActivity.
        assertEquals("#0000FF", ((TextView) row.findViewById(R.id.list_color_item_title)).getText().toString());
        assertEquals(0xFF0000FF, ((ColorDrawable) row.findViewById(R.id.list_color_item_body).getBackground()).getColor());

        list.performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#0000FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Calls the long-click listener directly at position 0, the green entry; confirming then
        // deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are the colors as decimal strings, so the remaining blue is compared
        // as Integer.toString(0xFF0000FF), which is -16776961.
        assertEquals(Integer.toString(0xFF0000FF), list.getAdapter().getItem(0));
    }

    @Test
    public void floatButtonStartsAndStopsTheOverlayWhoseTapOpensTheStartScreen() {
        View floatButton = activity.findViewById(R.id.fragment_load_start_float);

        floatButton.performClick();
        // The activity only asks for the service and Robolectric does not run it, so the service
        // is built by hand below from the same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        ShadowWindowManagerImpl windowManager = extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Counts the existing windows, so the overlay is the one added after them.
        int screens = windowManager.getViews().size();
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, started).create();
        List<View> windows = windowManager.getViews();
        assertEquals(screens + 1, windows.size());
        View overlay = windows.get(screens);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        overlay.performClick();
        // The tap starts StartActivity from the service's own context.
        Intent front = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second tap on the same button stops the service instead of starting another one.
        floatButton.performClick();
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // stopService only records the request here, so destroy is called to run onDestroy, which
        // removes the overlay.
        service.destroy();
        assertEquals(screens, windowManager.getViews().size());
    }
}
