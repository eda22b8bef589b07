package com.syvitec.schooldesk;

import android.graphics.Bitmap;

/**
 * One assignment slot of uploadAssignments: its picture, the file it came from, and whether the
 * capture (status true) or the remove button shows.
 */
public class Assignments {
    boolean haveImage;
    private boolean status;
    private Bitmap image;
    private String filepath;
    private int listItemPosition;

    public boolean isHaveImage() {
        return haveImage;
    }

    public void setHaveImage(boolean haveImage) {
        this.haveImage = haveImage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getfilepath() {
        return filepath;
    }

    public void setfilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getListItemPosition() {
        return listItemPosition;
    }

    public void setListItemPosition(int listItemPosition) {
        this.listItemPosition = listItemPosition;
    }
}
