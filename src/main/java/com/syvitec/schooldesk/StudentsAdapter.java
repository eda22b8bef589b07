/*
 * Binds a list of student models to attendance rows and tracks which ones are ticked, depending on
 * the mode flag. Flag 'M' hides photos. Flag 'D' hides the checkbox of deboarded students and has
 * no select-all box. Flags 'A', 'B' and 'M' each wire up a select-all checkbox found in the host
 * Activity. A tap is not applied directly: it records the row in selectedPosition, and a full
 * rebind then flips that row's model. Callers read the result back from getStudentsList.
 */
package com.syvitec.schooldesk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StudentsAdapter extends RecyclerView.Adapter<Students> {

    private final ArrayList <Students> StudentsList;
    private final LayoutInflater layoutInflater;
    private final Context context;
    /**
     * Mode character; 'M', 'D', 'A' and 'B' are the values this class tests.
     */
    private final char flag;
    private CheckBox selectAllStudents;
    /**
     * -1 means no tap is pending; any other value is the row whose selection the next bind of that
     * position will flip.
     */
    private int selectedPosition;

    /**
     * context must be an Activity when flag is 'A', 'B' or 'M', because binding casts it to find
     * the select-all checkbox.
     */
    public StudentsAdapter(Context cxt, ArrayList<Students> studentsList, char f) {
        this.context = cxt;
        this.selectedPosition = -1;
        this.flag = f;
        // Copies the caller's list into a new ArrayList, so later adds or removals in the caller's
        // list do not change this adapter, though both lists share the same Students objects.
        this.StudentsList = new ArrayList<>();
        this.StudentsList.addAll(studentsList);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Students onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.attendance_row_item, parent, false);
        return new Students(view);
    }

    @Override
    public void onBindViewHolder(final Students viewholder, final int position) {

        viewholder.tv_stud_name.setText(StudentsList.get(position).getStudName());
        // The checkbox starts from the model's state; the steps below may override it.
        viewholder._cb.setChecked(StudentsList.get(position).isSelected());

        if (this.flag == 'M') { // Send Messages
            viewholder.iv_childImg.setVisibility(View.GONE);
        } else {
            // A null photo, or the literal text "null" in any case, leaves the ImageView as
            // inflated; a string that decodes to no bitmap does the same.
            if (StudentsList.get(position).getStudImg() != null
                    && !StudentsList.get(position).getStudImg().equalsIgnoreCase("null")) {
                Bitmap studImgBitmap = new Utility().getBitmapFromBase64(StudentsList.get(position).getStudImg());
                if (studImgBitmap != null) {
                    viewholder.iv_childImg.setImageBitmap(studImgBitmap);
                }
            }
        }

        // selectedPosition holds the last tapped row. Binding that row flips both the checkbox and
        // the model once.
        if (this.selectedPosition == position) {
            // Cleared first so that later binds of this row show the model state instead of
            // flipping again. Example: the model is unselected and the user taps; the line above
            // shows the box unchecked, then this branch checks it and marks the model selected.
            this.selectedPosition = -1;
            if (viewholder._cb.isChecked()) {
                viewholder._cb.setChecked(false);
                StudentsList.get(position).setSelected(false);
            } else {
                viewholder._cb.setChecked(true);
                StudentsList.get(position).setSelected(true);
            }
        } else {
            // In 'D' mode a deboarded student is forced to unselected and its checkbox is hidden,
            // so it cannot be ticked; a pending tap on that row skips this.
            if (this.flag == 'D') {
                if (StudentsList.get(position).hasDeboarded()) {
                    StudentsList.get(position).setSelected(false);
                    viewholder._cb.setChecked(false);
                    viewholder._cb.setVisibility(View.GONE);
                }
            }
        }

        // The lambda captures this bind's position; since getItemViewType gives every position its
        // own type, the holder is not reused for another position.
        viewholder._cb.setOnClickListener(view -> {
            // A single tap cancels 'select all' in the modes that have that box.
            if (this.flag != 'D') {
                this.selectAllStudents.setChecked(false);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        });

        // Looked up again on each bind from the host Activity; 'D' leaves it null, which is why
        // every use is guarded by flag != 'D'.
        if (this.flag == 'A') {
            this.selectAllStudents = ((Activity)this.context).findViewById(R.id.cs_chkbx_select_all);
        } else if (this.flag == 'B') {
            this.selectAllStudents = ((Activity)this.context).findViewById(R.id.bs_chkbx_select_all);
        } else if (this.flag == 'M') {
            this.selectAllStudents = ((Activity)this.context).findViewById(R.id.msg_chkbx_select_all);
        }

        if (this.flag != 'D') {
            // Each bind replaces the box's listener, so the most recently bound row's listener
            // handles it. It clears any pending tap and sets every model to the box's state, and
            // the rebind then shows that state on all rows.
            this.selectAllStudents.setOnClickListener(view -> {
                this.selectedPosition = -1;
                notifyDataSetChanged();
                if (selectAllStudents.isChecked()) {
                    for (int i=0; i<StudentsList.size(); i++) {
                        viewholder._cb.setChecked(true);
                        StudentsList.get(i).setSelected(true);
                        notifyDataSetChanged();
                    }
                } else {
                    for (int i=0; i< StudentsList.size(); i++) {
                        viewholder._cb.setChecked(false);
                        StudentsList.get(i).setSelected(false);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row a distinct view type, so RecyclerView never
        // recycles a row's holder into another position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return StudentsList.size();
    }

    /**
     * Returns the internal list itself, not a copy; callers read each isSelected() from it once
     * the user is done.
     */
    public ArrayList<Students> getStudentsList() {
        return StudentsList;
    }
}
