/*
 * Crops a picture to a fixed width-to-height ratio for a caller that started it for a result.
 * onCreate decodes the file, computes the centred crop once and keeps it in croppedImage. save
 * later compresses that field, so it can only run after onCreate has succeeded; an unreadable file
 * ends the screen at once as cancelled.
 */
package com.syvitec.schooldesk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the largest centred aspectX:aspectY part of the picture at image-path. Save writes it as a
 * new JPEG and returns its path as image-path; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {
    private Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Intent intent = getIntent();
        Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra("image-path"));
        // decodeFile returns null for a missing or undecodable file, and finishing and returning
        // here keeps the lines below from using a null bitmap.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        // This takes the widest crop that fits both sides, using integer division. A 300x300
        // picture at 3:4 gives width min(300, 225) = 225 and height 300. A 400x600 picture gives
        // width min(400, 450) = 400 and height 533, placed (600-533)/2 = 33 pixels down.
        int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        croppedImage = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        ImageView preview = findViewById(R.id.crop_preview);
        preview.setImageBitmap(croppedImage);
        findViewById(R.id.crop_save).setOnClickListener(v -> save());
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void save() {
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SchoolDesk");
        directory.mkdirs();
        File croppedFile = new File(directory, "crop_" + System.currentTimeMillis() + ".jpg");
        // The stream is closed before the result is set, so the file is complete when the caller
        // reads it. On failure the dialog shows and the screen stays open with no result set.
        try (FileOutputStream fos = new FileOutputStream(croppedFile)) {
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            new CustomDialog(this, null, e.toString(), false, false, true, this).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", croppedFile.getAbsolutePath()));
        finish();
    }
}
