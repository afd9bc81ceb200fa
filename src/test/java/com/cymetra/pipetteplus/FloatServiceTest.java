package com.cymetra.pipetteplus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {

    @Test
    public void floatButtonStartsAndStopsTheOverlayWhoseTapOpensTheStartScreen() {
        StartActivity.serviceIsRunning = false;
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        shadowOf(getMainLooper()).idle();
        View floatButton = activity.findViewById(R.id.fragment_load_start_float);

        floatButton.performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        ShadowWindowManagerImpl windowManager = extract(activity.getSystemService(Context.WINDOW_SERVICE));
        int screens = windowManager.getViews().size();
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, started).create();
        List<View> windows = windowManager.getViews();
        assertEquals(screens + 1, windows.size());
        View overlay = windows.get(screens);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        overlay.performClick();
        Intent front = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        floatButton.performClick();
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(screens, windowManager.getViews().size());
    }
}
