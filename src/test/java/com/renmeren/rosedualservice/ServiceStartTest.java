/*
 * Starting the service is checked to put it in the foreground and add exactly one window, a big
 * view, on the HDMI display that the base class attached. It is also checked to set the
 * display-suspend property to "0" and to broadcast a request for the current HDMI mode.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import com.renmeren.rosedualservice.dualvideoscreen.DualWindowBigView;
import com.renmeren.rosedualservice.service.DualWindowService;

import org.junit.Test;

public class ServiceStartTest extends ServiceTestBase {

    @Test
    public void startAddsWindowOnSecondDisplayAndAsksForHdmiMode() {
        DualWindowService service = startService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        assertEquals(1, hdmiWindowViews().size());
        DualWindowBigView view = bigView();
        assertEquals(hdmiDisplayId, view.getContext().getDisplay().getDisplayId());
        assertEquals("0", SystemProperties.get("rose.display0.suspend"));
        // The flag is OR-ed over every broadcast sent so far, so the mode request passes wherever
        // it sits in the list, not only when it was sent last.
        boolean asked = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            asked |= "com.renmeren.common.ACTION_ROSE_HDMI_GET_CUR_MODE".equals(intent.getAction());
        }
        assertTrue(asked);
    }
}
