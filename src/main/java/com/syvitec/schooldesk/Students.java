/*
 * Holds one row's views (photo, name and checkbox) for a RecyclerView, and also serves as the
 * student model: the same object carries the id, name, class section, photo string and the
 * selected and deboarded flags. Utility builds these objects from the server list, and
 * StudentsAdapter reads and sets the flags while it binds rows.
 */
package com.syvitec.schooldesk;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class Students extends RecyclerView.ViewHolder {

    ImageView iv_childImg;
    TextView tv_stud_name;
    CheckBox _cb;
    View view;
    private String stud_name, class_sec, studImg;
    private int stud_id;
    private boolean selected, deboarded;

    public Students(View _view_lyt) {
        super(_view_lyt);
        iv_childImg = _view_lyt.findViewById(R.id.imageViewFlag);
        tv_stud_name = _view_lyt.findViewById(R.id.textViewName);
        _cb = _view_lyt.findViewById(R.id.cb);
        view = _view_lyt;
        // Starts false, so in 'D' mode the adapter keeps this student's checkbox visible until
        // setDeboarded(true) is called.
        deboarded = false;
    }

    public int getStud_id() {
        return this.stud_id;
    }

    public String getStudName() {
        return this.stud_name;
    }

    public String getClass_sec() {
        return this.class_sec;
    }

    public String getStudImg() {
        return this.studImg;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean hasDeboarded() {
        return this.deboarded;
    }

    public void setStud_id(int _id) {
        this.stud_id = _id;
    }

    public void setStudName(String s_name) {
        this.stud_name = s_name;
    }

    public void setClass_sec(String c_sec) {
        this.class_sec = c_sec;
    }

    public void setStudImg(String base64) {
        this.studImg = base64;
    }

    public void setSelected(boolean chk) {
        this.selected = chk;
    }

    public void setDeboarded(boolean db) {
        this.deboarded = db;
    }

}
