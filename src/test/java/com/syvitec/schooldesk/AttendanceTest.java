/*
 * Runs the three attendance screens end to end for signed-in teachers: tick students, upload, then
 * reopen the screen from a copy of its intent to see the stored state. loadedList waits until the
 * caption shows the expected count and every adapter item has a child view. box reaches a row's
 * checkbox through its Students holder. tick clicks the box and waits for the redraw. Boxes are
 * read only through box, since a holder may not exist before layout.
 */
package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends TeacherSession {

    private static RecyclerView loadedList(Activity screen, int listId, int captionId, String caption) {
        // The caption carries the loaded count, so matching it shows the list has arrived before
        // any rows are counted.
        waitUntil(() -> caption.equals(((TextView) screen.findViewById(captionId)).getText().toString()));
        RecyclerView list = screen.findViewById(listId);
        // Every item needs a view first, or box could find no holder for a later row.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static CheckBox box(RecyclerView list, int row) {
        waitUntil(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(row) != null);
        // Students is the row's view holder, and _cb is its checkbox.
        return ((Students) list.findViewHolderForAdapterPosition(row))._cb;
    }

    private static void tick(RecyclerView list, int row) {
        box(list, row).performClick();
        waitUntil(() -> !list.isLayoutRequested()); // the row flips when it is drawn again
    }

    @Test
    public void classTeacherUploadsClassAttendance() {
        SelectOptions dashboard = signIn("asha", "asha123");
        classAttendance screen = open(dashboard, R.id.so_btn_class_attendance, classAttendance.class);
        assertEquals("VI - A", ((TextView) screen.findViewById(R.id.ca_class_id)).getText().toString());
        RecyclerView list = loadedList(screen, R.id.class_list, R.id.cs_list_caption, "List of Class Students: 4");
        // Select all, then untick row 1: 4 - 1 = 3 present, the count expected in the message.
        screen.findViewById(R.id.cs_chkbx_select_all).performClick();
        tick(list, 1);
        screen.findViewById(R.id.btnUploadClassAttendance).performClick();
        awaitMessage("Attendance recorded: 3 student(s) present.");

        // A copy of the intent reopens the screen with the same EMPINFO, so the ticks it shows
        // come from the saved attendance.
        classAttendance again = start(classAttendance.class, new Intent(screen.getIntent()));
        RecyclerView reloaded = loadedList(again, R.id.class_list, R.id.cs_list_caption, "List of Class Students: 4");
        assertTrue(box(reloaded, 0).isChecked());
        assertFalse(box(reloaded, 1).isChecked());
        assertTrue(box(reloaded, 3).isChecked());
        CheckBox all = again.findViewById(R.id.cs_chkbx_select_all);
        // The first click on select all ticks every row and the second clears them, so the upload
        // has nobody to send.
        all.performClick();
        all.performClick();
        again.findViewById(R.id.btnUploadClassAttendance).performClick();
        // The class screen's message ends with a period; the bus screens' message does not.
        assertEquals("No student selected.", lastMessage());
    }

    @Test
    public void busAttendanceToSchoolWithAnAmpersandPassword() {
        // The password contains & and #, which must reach the server intact for sign-in to
        // succeed.
        SelectOptions dashboard = signIn("vikram", "bus&ride#1");
        busAttendanceToSchool screen = open(dashboard, R.id.so_btn_bus_school, busAttendanceToSchool.class);
        assertEquals("B-9", ((TextView) screen.findViewById(R.id.bus_no)).getText().toString());
        RecyclerView list = loadedList(screen, R.id.bus_list, R.id.bs_list_caption, "List of Bus Boarders: 3");
        // An upload before any tick gives the empty-selection message at once.
        screen.findViewById(R.id.btnUploadBusAttendance).performClick();
        assertEquals("No student selected", lastMessage());
        tick(list, 0);
        tick(list, 2);
        screen.findViewById(R.id.btnUploadBusAttendance).performClick();
        // Ticking rows 0 and 2 gives 2 boarded.
        awaitMessage("Attendance recorded: 2 student(s) boarded.");

        busAttendanceToSchool again = start(busAttendanceToSchool.class, new Intent(screen.getIntent()));
        RecyclerView reloaded = loadedList(again, R.id.bus_list, R.id.bs_list_caption, "List of Bus Boarders: 3");
        assertTrue(box(reloaded, 0).isChecked());
        assertFalse(box(reloaded, 1).isChecked());
        assertTrue(box(reloaded, 2).isChecked());
    }

    @Test
    public void busAttendanceToHomeDropsBoardedStudents() {
        SelectOptions dashboard = signIn("meena", "meena123");
        busAttendanceToSchool boarding = open(dashboard, R.id.so_btn_bus_school, busAttendanceToSchool.class);
        loadedList(boarding, R.id.bus_list, R.id.bs_list_caption, "List of Bus Boarders: 4");
        // All four students are boarded first, so the to-home run has boarded students to drop.
        boarding.findViewById(R.id.bs_chkbx_select_all).performClick();
        boarding.findViewById(R.id.btnUploadBusAttendance).performClick();
        awaitMessage("Attendance recorded: 4 student(s) boarded.");

        Intent empInfo = new Intent(boarding.getIntent());
        busAttendanceToHome screen = start(busAttendanceToHome.class, empInfo);
        RecyclerView list = loadedList(screen, R.id.bus_list, R.id.bs_list_caption, "List of Bus Boarders: 4");
        screen.findViewById(R.id.btnUploadBusAttendance).performClick();
        assertEquals("No student selected", lastMessage());
        tick(list, 1);
        screen.findViewById(R.id.btnUploadBusAttendance).performClick();
        awaitMessage("Attendance recorded: 1 student(s) dropped home.");

        busAttendanceToHome again = start(busAttendanceToHome.class, new Intent(empInfo));
        RecyclerView reloaded = loadedList(again, R.id.bus_list, R.id.bs_list_caption, "List of Bus Boarders: 4");
        assertEquals(View.VISIBLE, box(reloaded, 0).getVisibility());
        // Row 1, already dropped home, comes back with its checkbox hidden, while row 0, not yet
        // dropped, can still be ticked.
        assertEquals(View.GONE, box(reloaded, 1).getVisibility());
    }
}
