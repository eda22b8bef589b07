/*
 * Checks the dashboard's routing, its logout confirmation and the is_running guard. BUTTONS,
 * SCREENS and LINKS are parallel arrays: index i holds a dashboard button, the screen it opens and
 * that screen's website link. Opening a screen finishes the dashboard, so each loop starts a fresh
 * SelectOptions from the screen's extras before pressing the next button.
 */
package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends TeacherSession {
    private static final int[] BUTTONS = {R.id.so_btn_class_attendance, R.id.so_btn_bus_school, R.id.so_btn_bus_home,
            R.id.so_btn_messages, R.id.so_btn_upload_assignments, R.id.so_btn_change_pwd};
    private static final Class<?>[] SCREENS = {classAttendance.class, busAttendanceToSchool.class, busAttendanceToHome.class,
            Messages.class, uploadAssignments.class, ChangePwd.class};
    private static final int[] LINKS = {R.id.ca_link, R.id.bas_link, R.id.ba_link, R.id.msg_link, R.id.au_link, R.id.cp_link};

    @Test
    public void dashboardOpensEachScreenAndStartsTheMessageService() {
        SelectOptions dashboard = signIn("asha", "asha123");
        // Signing in starts MsgNotificationService, since no instance is running yet.
        Intent service = shadowOf(dashboard).getNextStartedService();
        assertEquals(MsgNotificationService.class.getName(), service.getComponent().getClassName());
        for (int i = 0; i < BUTTONS.length; i++) {
            Activity screen = open(dashboard, BUTTONS[i], SCREENS[i].asSubclass(Activity.class));
            // Every screen receives the signed-in teacher's EMPINFO, and 101 is asha's employee
            // id.
            assertEquals(101, ((employee) screen.getIntent().getParcelableExtra("EMPINFO")).getEmp_id());
            dashboard = start(SelectOptions.class, new Intent().putExtras(screen.getIntent()));
        }
    }

    @Test
    public void logoutAndBackAskToConfirm() {
        SelectOptions dashboard = signIn("asha", "asha123");
        dashboard.findViewById(R.id.so_btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No dismisses the dialog and leaves the dashboard open.
        confirm.findViewById(R.id.cd_btn_no).performClick();
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        // Back shows the same dialog. Yes then finishes the dashboard, sets the service's stop
        // flag, clears is_running and opens MainActivity with CLEAR_TOP.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_btn_yes).performClick();
        assertTrue(dashboard.isFinishing());
        assertTrue(MsgNotificationService.app_exited);
        assertFalse(MainActivity.is_running);
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void eachScreenOpensTheWebsite() {
        SelectOptions dashboard = signIn("asha", "asha123");
        for (int i = 0; i < BUTTONS.length; i++) {
            Activity screen = open(dashboard, BUTTONS[i], SCREENS[i].asSubclass(Activity.class));
            screen.findViewById(LINKS[i]).performClick();
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Each screen's link opens the DOMAIN string with ACTION_VIEW.
            assertEquals(Uri.parse(screen.getString(R.string.DOMAIN)), browser.getData());
            dashboard = start(SelectOptions.class, new Intent().putExtras(screen.getIntent()));
        }
    }

    @Test
    public void backReturnsToTheDashboardAndLeftScreensClose() {
        SelectOptions dashboard = signIn("asha", "asha123");
        for (int i = 0; i < BUTTONS.length; i++) {
            Activity screen = open(dashboard, BUTTONS[i], SCREENS[i].asSubclass(Activity.class));
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Back from a screen finishes it and starts a new dashboard carrying the same EMPINFO.
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertEquals(SelectOptions.class.getName(), back.getComponent().getClassName());
            assertEquals(101, ((employee) back.getParcelableExtra("EMPINFO")).getEmp_id());
            dashboard = start(SelectOptions.class, back);
        }
        Intent empInfo = new Intent().putExtras(dashboard.getIntent());
        MainActivity.is_running = false; // the app was left
        for (Class<?> screen : SCREENS) {
            if (screen != Messages.class) { // Messages has no such check: a notification may open it
                // With is_running false, each of these screens finishes as soon as it starts.
                assertTrue(start(screen.asSubclass(Activity.class), new Intent(empInfo)).isFinishing());
            }
        }
        // The dashboard finishes the same way through its onStart check.
        assertTrue(start(SelectOptions.class, empInfo).isFinishing());
    }
}
