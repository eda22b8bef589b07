/*
 * Drives the assignment upload screen as a signed-in teacher through Robolectric. It covers an
 * empty upload, a camera shot, a failing gallery pick, two gallery picks, removing one slot and
 * uploading the rest. The helpers share one path: choose opens a slot's source dialog, the started
 * intent gets a picture and a result, and crop runs the real CropImage on it before returning the
 * result to the screen. The asserted widths show which crop each slot holds, and the final checks
 * show the slots reset and the crop files removed.
 */
package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssignmentsTest extends TeacherSession {

    /**
     * Clicks the row's capture view, then an item in the newest dialog's list. In these tests item
     * 0 leads to the camera intent and item 1 to ACTION_PICK.
     */
    private static void choose(uploadAssignments screen, ListView slots, int slot, int item) {
        slots.getChildAt(slot).findViewById(R.id.capture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Crops what the camera or gallery gave, as the host starts CropImage, and hands the result back. */
    private static void crop(uploadAssignments screen) {
        // The crop request is the newest activity started for a result, so this call must come
        // right after the camera or gallery result is delivered.
        Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImage crop = start(CropImage.class, cropping);
        crop.findViewById(R.id.crop_save).performClick();
        shadowOf(screen).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Idling runs the work the screen posted to the main looper on receiving the crop, so the
        // row shows the new picture before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's picture: a MediaStore row whose DATA column names its file. */
    private static void fromGallery(uploadAssignments screen, ListView slots, int slot) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "slot" + slot + ".jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
            // A 400x600 picture is written here; its crop keeps the full 400 width, the value
            // asserted for slot 1.
            Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        choose(screen, slots, slot, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        crop(screen);
    }

    private static int shownWidth(ListView slots, int slot) {
        return ((BitmapDrawable) ((ImageView) slots.getChildAt(slot).findViewById(R.id.imgPrv)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void teacherUploadsAssignmentPhotos() throws Exception {
        uploadAssignments screen = open(signIn("asha", "asha123"), R.id.so_btn_upload_assignments, uploadAssignments.class);
        Spinner subjects = screen.findViewById(R.id.spinner);
        // The subjects arrive asynchronously, and three entries are expected for this teacher.
        waitUntil(() -> subjects.getAdapter() != null);
        assertEquals(3, subjects.getAdapter().getCount());
        String subject = (String) subjects.getSelectedItem();
        ListView slots = screen.findViewById(R.id.assignment_list);
        waitUntil(() -> slots.getChildCount() >= 3);
        screen.findViewById(R.id.btnUploadAssignments).performClick();
        // This is asserted without waiting: with every slot empty, the message is expected right
        // away.
        assertEquals("No assignment image. Retry", lastMessage());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering an app for ACTION_IMAGE_CAPTURE makes the capture intent resolve in the
        // test's package manager.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choose(screen, slots, 0, 0);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera result carries no data. The 300x300 photo is written to the EXTRA_OUTPUT uri
        // the screen put into the capture intent, which is where the screen reads it from.
        try (OutputStream photo = screen.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        crop(screen);

        choose(screen, slots, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No provider serves this uri, so reading it fails. The assertion matches the exception
        // text shown by its java.lang. prefix.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/picked/1")));
        assertTrue(lastMessage().startsWith("java.lang."));

        fromGallery(screen, slots, 1);
        fromGallery(screen, slots, 2);
        waitUntil(() -> !slots.isLayoutRequested());
        // Slot 0's square photo ends up 225 wide and slot 1's 400x600 picture stays 400 wide. Both
        // match a 3:4 crop: min(300, 300*3/4) = 225 and min(400, 600*3/4) = 400.
        assertEquals(225, shownWidth(slots, 0));
        assertEquals(400, shownWidth(slots, 1));
        slots.getChildAt(2).findViewById(R.id.cancel).performClick();
        waitUntil(() -> !slots.isLayoutRequested());
        // Remove brings the capture button back, and slot 2 is then left out of the upload count
        // below.
        assertEquals(View.VISIBLE, slots.getChildAt(2).findViewById(R.id.capture).getVisibility());

        File stored = new File("target/uploads/1/101/" + subject);
        // Files are counted first because earlier runs may have left files in the same folder; 101
        // is the employee id.
        int before = stored.exists() ? stored.list().length : 0;
        screen.findViewById(R.id.btnUploadAssignments).performClick();
        awaitMessage("Assignment uploaded successfully!");
        // Two files arrive, from slots 0 and 1; the removed slot 2 is not sent.
        assertEquals(before + 2, stored.list().length);

        waitUntil(() -> !slots.isLayoutRequested());
        int placeholder = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.select_hint).getWidth();
        for (int slot = 0; slot < 2; slot++) {
            // After the upload, each sent row shows the select_hint placeholder again and its
            // capture button is back.
            assertEquals(placeholder, shownWidth(slots, slot));
            assertEquals(View.VISIBLE, slots.getChildAt(slot).findViewById(R.id.capture).getVisibility());
        }
        // After three crops, at most one crop_ file may remain in the SchoolDesk pictures folder.
        assertFalse(new File(screen.getExternalFilesDir("Pictures"), "SchoolDesk").list((d, n) -> n.startsWith("crop_")).length > 1);
    }
}
