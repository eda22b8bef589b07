/*
 * Lets an employee fill ten image slots in a list with photos from the camera or the gallery, crop
 * each one, and upload them together in one multipart request. A row's capture button calls
 * selectImage, which records the row index and launches the camera or a gallery pick through the
 * single shared activityResultLauncher. SELECTION_FLAG records which launch is pending, so the
 * result callback can send camera and gallery images on to CropImage and place cropped images back
 * into the adapter. The upload button collects the file paths of filled rows and calls
 * uploadAssignmentFunction, which posts them through Retrofit. A "SUCCESS" reply deletes the files
 * and empties the slots.
 */
package com.syvitec.schooldesk;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class uploadAssignments extends AppCompatActivity {
    /**
     * Used only as the request code for the camera permission request; image results come back
     * through activityResultLauncher, not through request codes.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    /**
     * Used only as the request code for the storage permission request made before a gallery pick.
     */
    private static final int RESULT_SELECT_IMAGE = 100;
    private final static String TAG = "uploadAssignments";
    private final Utility utility = new Utility();
    private employee empInfo;
    private String website_name;
    /**
     * Pending-launch marker: 'C' after the camera is launched, 'G' after a gallery pick, 'X' after
     * the crop screen, ' ' on cancel. All launches share one callback, so the flag must be set
     * before each launch.
     */
    private char SELECTION_FLAG;
    /**
     * The activity itself, set in onCreate; callbacks use it both as a Context and as an Activity.
     */
    uploadAssignments context;
    /**
     * Carries EMPINFO back to SelectOptions when goback runs.
     */
    Bundle sendBundle;
    /**
     * Built once in onCreate from the current time in milliseconds, so every camera capture during
     * this activity's life writes to the same file name.
     */
    private String photoFileName;
    /**
     * Set just before the camera is launched and read when the 'C' result arrives.
     */
    File photoFile;
    /**
     * Row index saved by selectImage and used when the cropped image returns.
     */
    private int position;
    private uploadAssignmentImageAdapter AssignmentImageAdapter;
    private AssignmentUploadService uploadService;
    /**
     * Shown in onPreExecute and dismissed on each success, error and exception path of the upload.
     */
    ProgressDialog mProgressDialog;
    /**
     * Registered in onCreate, because a launcher must be registered before the activity reaches
     * STARTED.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assignments_upload);

        context = this;
        // empInfo is used on the next lines without a null check, so the caller must supply the
        // EMPINFO extra.
        empInfo = getIntent().getParcelableExtra("EMPINFO");
        sendBundle = new Bundle();
        sendBundle.putParcelable("EMPINFO", empInfo);

        //Create unique filename.
        photoFileName = System.currentTimeMillis() + ".jpg";

        TextView au_school_name = findViewById(R.id.au_school_name);
        au_school_name.setTypeface(Typeface.DEFAULT_BOLD);
        au_school_name.setText(empInfo.getSchool_name());

        TextView todayDate = findViewById(R.id.au_date);
        String mToday = "Today is : " + Utility.getDateUK() + " ";
        todayDate.setText(mToday);

        TextView pageTitle = findViewById(R.id.au_page_title);
        pageTitle.setTypeface(Typeface.DEFAULT_BOLD);
        pageTitle.setText("Upload Assignments");

        TextView empName = findViewById(R.id.au_emp_name);
        String name = "Name: " + empInfo.getEmp_name();
        empName.setText(name);

        createListeners();

        // Init empty assignment slots
        List<Assignments> assignments = new ArrayList<>();
        // Builds the ten empty slots and the adapter. The adapter must exist before any crop
        // result calls setImageInItem.
        PrepareEmptyModelClassSpace(assignments);

        utility.getSubjectsTaught(empInfo.getEmp_id(), empInfo.getClient_id(), context);
        //////////////////////////////////////////////////////////////////////////////
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Full upload URL made from the DOMAIN and uploadAssignments string resources. It serves
        // as Retrofit's base URL and is also passed to each upload call.
        website_name = (getString(R.string.DOMAIN)).concat(getString(R.string.uploadAssignments));

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs whole requests and responses, including the bytes of each uploaded
        // image.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        // Retrofit requires a base URL that ends in '/', hence the appended slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl((website_name + "/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        uploadService = retrofit.create(AssignmentUploadService.class);
        //////////////////////////////////////////////////////////////////////////////
        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.assignments_row, null, false);
        final ZoomableRelativeLayout group = (ZoomableRelativeLayout) view;
        // Touching the row view sets up its zoom handling. Returning false leaves the touch event
        // unconsumed.
        group.setOnTouchListener((V, event) -> {
            group.init(view.getContext());
            return false;
        });
        ///////////////////Initialize Activity launcher///////////////////////////////////////////
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Sends every launcher result to the private handler below, which branches
                        // on SELECTION_FLAG.
                        uploadAssignments.this.onActivityResult(result);
                    }
                });
        //////////////////////////////////////////////////////////////////////////////
    }

    //Returns the File for a photo stored on disk given the fileName
    private File getPhotoFileUri(String fileName) {
        // Get safe storage directory for photos
        // Use `getExternalFilesDir` on Context to access package-specific directories.
        // This way, we don't need to request external read/write runtime permissions.
        File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SchoolDesk");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // A failed directory creation is only logged. The returned File still points into the
            // missing directory, so the camera write can then fail.
            Log.d("SchoolDesk", "failed to create directory");
        }

        // Return the file target for the photo based on filename
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Only RESULT_OK is handled; a cancelled launch leaves SELECTION_FLAG unchanged. Typical
     * trace: camera OK with flag 'C' → crop launched and flag set to 'X' → crop OK → bitmap placed
     * at the saved position.
     */
    private void onActivityResult(ActivityResult result) {
        if(result.getResultCode() == Activity.RESULT_OK){
            Intent data = result.getData();
            if (SELECTION_FLAG == 'C') {             //Take a photo case
                String filePath = photoFile.getAbsolutePath();

                StartImageAcquireAndCrop(filePath);
            } else if (SELECTION_FLAG == 'G') {      //Gallery case
                // A gallery pick returns the chosen image as a content Uri in the result intent's
                // data.
                if ((data != null) && ((data.getData()) != null)) {
                    try {
                        Uri photoUri = data.getData();
                        // getPath can return null when the media store has no DATA row, and that
                        // null path is then passed to the crop screen.
                        String filePath = getPath(photoUri);
                        StartImageAcquireAndCrop(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure resolving or launching shows the error text in a dialog and
                        // marks the result as cancelled.
                        new CustomDialog(context, null, e.toString(), false, false, true, context).show();
                        setResult(Activity.RESULT_CANCELED, new Intent());
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                }
            }
            else if (SELECTION_FLAG == 'X') {
                //Get our saved file into a bitmap object:
                String filePath = data.getStringExtra("image-path");
                // The crop screen returns the saved image location in its "image-path" extra. The
                // adapter gets both the decoded bitmap and the path; the path is what is uploaded
                // later.
                if (filePath != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                    AssignmentImageAdapter.setImageInItem(position, myBitmap, filePath);
                }
            }
        }
    }

    /**
     * Called from a row's capture button with that row's index, which is kept in position for the
     * crop result.
     */
    public void selectImage(int positionOfItem) {
        position = positionOfItem;
        final CharSequence[] items = {getString(R.string.takeAFoto), getString(R.string.chooseFromGallery), getString(R.string.dialogUserCancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(uploadAssignments.this, R.style.alertDialogStyle);
        builder.setTitle(getString(R.string.addFoto));
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(getString(R.string.takeAFoto))) {
                // When the permission is missing, only the request is made and nothing is
                // launched; the user must pick the option again after granting it.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photoFile = getPhotoFileUri(photoFileName);
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    Uri fileProvider = FileProvider.getUriForFile(uploadAssignments.this, "com.codepath.fileprovider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // We can open the camera activity
                        try {
                            // Asks for result data in addition to the EXTRA_OUTPUT file. The 'C'
                            // branch reads only photoFile and ignores the returned data.
                            intent.putExtra("return-data", true);
                            // Set only once the camera intent resolves, just before launch, so the
                            // callback knows to read photoFile.
                            SELECTION_FLAG = 'C';
                            activityResultLauncher.launch(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (items[item].equals(getString(R.string.chooseFromGallery))) {
                try {
                    // Only read permission is checked, but read and write are both requested
                    // together.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_SELECT_IMAGE);
                    } else {
                        Intent mint = new Intent();
                        mint.setAction(Intent.ACTION_PICK);
                        mint.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mint.setType("image/*");
                        SELECTION_FLAG = 'G';
                        activityResultLauncher.launch(mint);
                    }
                } catch (Exception e) {
                    new CustomDialog(context, null, e.toString(), false, false, true, context).show();
                }

            } else if (items[item].equals(getString(R.string.dialogUserCancel))) {
                // Clearing the flag means a stray result would match none of the branches in
                // onActivityResult.
                SELECTION_FLAG = ' ';
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * helper to retrieve the path of an image URI
     */
    public String getPath(Uri uri) {
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = {MediaStore.Images.Media.DATA};
        // Stays null when the query returns no rows.
        String path = null;
        // try-with-resources closes the cursor. If the query returns null, moveToFirst throws, and
        // the catch in the gallery branch reports it.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        }
        return path;
    }

    /**
     * Hands the image to CropImage with scaling on and a 3:4 aspect ratio. The crop result comes
     * back on the same launcher with flag 'X'.
     */
    private void StartImageAcquireAndCrop(String FILEPATH) {
        Intent intentCrop = new Intent(context, CropImage.class);
        intentCrop.putExtra("image-path", FILEPATH);
        intentCrop.putExtra("scale", true);
        intentCrop.putExtra("aspectX", 3);
        intentCrop.putExtra("aspectY", 4);
        SELECTION_FLAG = 'X';
        activityResultLauncher.launch(intentCrop);
    }

    /**
     * Runs when the upload button is pressed. It counts filled rows first so the path array can be
     * sized exactly. Example: rows 0, 3 and 7 hold images → totalFiles is 3 → the array holds
     * those three paths in row order.
     */
    private void upLoadAssignments() {
        try {
            Spinner mSpinner = context.findViewById(R.id.spinner);
            // The spinner's selected item is cast to String and sent as subject_class; a
            // non-String item throws and is reported by the catch below.
            String assignment_subject_class = (String) mSpinner.getSelectedItem();

            int totalFiles = 0;

            uploadAssignmentImageAdapter uploadAssignmentAdapter = AssignmentImageAdapter;

            // The adapter's backing list is cast to ArrayList, which holds because
            // PrepareEmptyModelClassSpace creates an ArrayList.
            ArrayList<Assignments> imageItem = (ArrayList<Assignments>) uploadAssignmentAdapter._data;

            //Calculate no files to upload
            for (int index = 0; index < imageItem.size(); index++) {
                Assignments item = imageItem.get(index);

                if (item.haveImage)
                    totalFiles++;
            }
            String[] NEW_FILENAMES = new String[totalFiles];

            int fileIndex = 0;
            for (int index = 0; index < imageItem.size(); index++) {
                Assignments item = imageItem.get(index);

                if (item.haveImage) {
                    NEW_FILENAMES[fileIndex++] = item.getfilepath();

                    // Stops scanning once the array is full; later rows cannot add paths.
                    if (fileIndex >= totalFiles)
                        break;
                }
            }
            if (totalFiles > 0) {
                uploadAssignmentFunction(assignment_subject_class, empInfo.getEmp_id(), empInfo.getClient_id(), NEW_FILENAMES, website_name, context);
            } else {
                // With no filled slot, nothing is sent and the user is asked to retry.
                new CustomDialog(context, null, "No assignment image. Retry", false, false, false, context).show();
            }

        } catch (Exception e) {
            new CustomDialog(context, null, e.toString(), false, false, true, context).show();
        }
    }

    /**
     * Called after a "SUCCESS" reply. It deletes each uploaded image file and returns every filled
     * slot to the empty state, with no image and the capture button showing.
     */
    private void removeAssignmentFiles() {
        try {
            uploadAssignmentImageAdapter uploadAssignmentAdapter = AssignmentImageAdapter;

            ArrayList<Assignments> imageItem = (ArrayList<Assignments>) uploadAssignmentAdapter._data;
            for (int index = 0; index < imageItem.size(); index++) {
                Assignments item = imageItem.get(index);

                if (item.haveImage) {

                    Utility.delete_file(item.getfilepath());
                    item.setfilepath(null);

                    item.setHaveImage(false);
                    item.setStatus(true);
                    item.setImage(null);

                    // Reset to the placeholder image
                    Bitmap imageSrc = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.select_hint);
                    // viewHolder only refers to the row most recently built by getView, so these
                    // view changes reach that one row. notifyDataSetChanged below redraws every
                    // row from the reset model.
                    uploadAssignmentAdapter.viewHolder.imageView.setImageBitmap(imageSrc);

                    uploadAssignmentAdapter.viewHolder.clickImage.setVisibility(View.VISIBLE);
                    uploadAssignmentAdapter.viewHolder.removeImage.setVisibility(View.GONE);

                }
            }
            uploadAssignmentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new CustomDialog(context, null, e.toString(), false, false, true, context).show();
        }
    }

    /**
     * Runs the upload in an AsyncTask. doInBackground only builds the multipart body and enqueues
     * the call, so it returns before the server answers. The outcome is handled in the Retrofit
     * callbacks, which run on the main thread by default on Android.
     */
    public void uploadAssignmentFunction(final String assignment_subject_class, final int emp_id, final int client_id, final String file_names[], final String website, Context context) {
        class uploadAssignment extends AsyncTask<String, ImageView, String> {
            /**
             * Still "FALSE" when doInBackground returns, because the callbacks set it later;
             * onPostExecute does not use it.
             */
            String result = "FALSE";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String uploadText = "Uploading assignment. Please wait...";

                SpannableString spannableText = new SpannableString(uploadText);

                // The dialog is stored in the activity field so the callbacks can dismiss it.
                mProgressDialog = Utility.getProgressDialog(spannableText, context);
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {
                super.onPostExecute(httpResponseMsg);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    ArrayList<String> NEW_FILENAMES = new ArrayList<>();
                    Collections.addAll(NEW_FILENAMES, file_names);
                    //create RequestBody instance from file
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);

                    // Fixed form fields sent with every upload: flag, employee id, client id and
                    // the selected subject/class.
                    builder.addFormDataPart("flag", "TA");
                    builder.addFormDataPart("id", Integer.toString(emp_id));
                    builder.addFormDataPart("client_id", Integer.toString(client_id));
                    builder.addFormDataPart("subject_class", assignment_subject_class);

                    for (int index = 0; index < NEW_FILENAMES.size(); index++) {
                        File file = new File(NEW_FILENAMES.get(index));
                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        builder.addFormDataPart("file[]", file.getName(), requestFile);
                    }
                    MultipartBody requestBody = builder.build();

                    // The full upload URL is passed with the body; the service method's signature
                    // decides how it is used.
                    Call<String> call = uploadService.uploadMultiFiles(website, requestBody);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            // Success means a non-null body equal to "SUCCESS" in any letter case.
                            // Any other reply, including an empty body, takes the error branch.
                            if ((response.body() != null) && (response.body().equalsIgnoreCase("SUCCESS"))) {
                                // Files are deleted and slots reset before the success dialog, so
                                // the same images cannot be uploaded a second time.
                                removeAssignmentFiles();
                                result = "TRUE";
                                mProgressDialog.dismiss();
                                new CustomDialog((Activity) context, null, "Assignment uploaded successfully!", false, false, false, context).show();
                            } else {
                                result = "FALSE";
                                mProgressDialog.dismiss();
                                new CustomDialog((Activity) context, null, "Error uploading assignment. Login again and retry!", false, false, false, context).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                            result = "FALSE";
                            mProgressDialog.dismiss();
                            new CustomDialog((Activity) context, null, t.getMessage(), false, false, true, context).show();
                        }
                    });
                } catch (Exception e) {
                    result = "FALSE";
                    ((Activity) context).runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        new CustomDialog((Activity) context, null, e.toString(), false, false, true, context).show();
                    });
                }
                return result;
            }
        }
        // The execute arguments are not read; doInBackground uses the captured final parameters.
        new uploadAssignment().execute(Integer.toString(emp_id), Integer.toString(client_id), website);
    }

    private void createListeners() {
        //Obtain references to Buttons
        ShapeableImageView btnGoBack = findViewById(R.id.btnBackuploadAssignments);
        // The upload button, wired below to upLoadAssignments.
        ShapeableImageView btnNext = findViewById(R.id.btnUploadAssignments);

        //////////////////////Next button/////////////////////////////////
        btnNext.setOnClickListener(view -> upLoadAssignments());

        /////////////Back button//////////////////////////////////////////////////////////
        btnGoBack.setOnClickListener(view -> goback());

        /*__________________________Adding click event listeners________________*/
        new ButtonTouchListener(context, btnNext);
        new ButtonTouchListener(context, btnGoBack);
    }

    /**
     * Creates ten slots. haveImage false with status true is the empty state, in which a row shows
     * the hint image and the capture button.
     */
    private void PrepareEmptyModelClassSpace(List<Assignments> assignments) {

        //Initialize assignments
        for (int index = 0; index < 10; index++) {
            Assignments my_assignment = new Assignments();
            //Initially no image
            my_assignment.setHaveImage(false);
            my_assignment.setStatus(true);
            assignments.add(my_assignment);
        }
        //Array of Model Class Objects
        AssignmentImageAdapter = new uploadAssignmentImageAdapter(assignments, context);

        // Bind adapter to the ListView
        ListView lstView = findViewById(R.id.assignment_list);
        // The adapter keeps this same list, so later changes made through the adapter are what
        // upLoadAssignments reads.
        lstView.setAdapter(AssignmentImageAdapter);
    }

    @Override
    protected void onStart() {
        // Finishes at once if MainActivity.is_running is false, so this screen is not used without
        // that flag being set.
        super.onStart();
        // The activity is about to become visible.
        if (!MainActivity.is_running)
            finish();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Activity stopped");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "Activity stopped");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goback, so SelectOptions is started with EMPINFO instead of just
        // popping this activity.
        goback();
    }

    private void goback() {
        // Starts SelectOptions with EMPINFO and then finishes, so this activity is not left on the
        // back stack.
        context.startActivity(new Intent(context, SelectOptions.class).putExtras(sendBundle));
        finish();
    }

    /**
     * Open web browser.
     */
    public void openBrowser(View v) {
        // The view's tag must hold the URL string; a null or non-String tag fails here.
        String url = (String) v.getTag();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * List adapter for the image slots. It shares its backing list with the activity, and the
     * activity reads and resets that list directly.
     */
    public static class uploadAssignmentImageAdapter extends BaseAdapter {

        List<Assignments> _data;
        Context _c;
        /**
         * Replaced on every getView call, so it refers only to the last row built.
         */
        ViewHolder viewHolder;

        public uploadAssignmentImageAdapter(List<Assignments> getData, Context context) {
            _data = getData;
            _c = context;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Assignments getItem(int i) {
            return _data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, since the list always holds the same ten slots.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            // Inflate the layout.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.assignments_row, null);

            }
            // A new holder is made on every call instead of being stored in the row's tag, so
            // views are looked up again each time.
            viewHolder = new ViewHolder();
            viewHolder.clickImage = convertView.findViewById(R.id.capture);
            viewHolder.removeImage = convertView.findViewById(R.id.cancel);
            viewHolder.imageView = convertView.findViewById(R.id.imgPrv);

            //Get the current item.
            final Assignments assignment = _data.get(position);
            // Saves the current position in the model so the click listener below sends the right
            // row index to selectImage.
            assignment.setListItemPosition(position);

            if (assignment.isHaveImage())
                viewHolder.imageView.setImageBitmap(assignment.getImage());
            else {
                Bitmap imageSrc = BitmapFactory.decodeResource(_c.getResources(), R.mipmap.select_hint);
                viewHolder.imageView.setImageBitmap(imageSrc);
            }

            // Show the capture or the remove button depending on the item status
            if (assignment.isStatus()) {
                viewHolder.clickImage.setVisibility(View.VISIBLE);
                viewHolder.removeImage.setVisibility(View.GONE);
            } else {
                viewHolder.removeImage.setVisibility(View.VISIBLE);
                viewHolder.clickImage.setVisibility(View.GONE);
            }
            // Keep the row buttons from taking focus
            viewHolder.clickImage.setFocusable(false);
            viewHolder.removeImage.setFocusable(false);

            // Pick an image for this row
            viewHolder.clickImage.setOnClickListener(view -> ((uploadAssignments) _c).selectImage(assignment.getListItemPosition()));

            // Remove only changes the flags. The bitmap, path and file stay, but upLoadAssignments
            // skips the row because haveImage is false.
            viewHolder.removeImage.setOnClickListener(view -> {
                assignment.setStatus(true);
                assignment.setHaveImage(false);
                notifyDataSetChanged();
            });
            return convertView;
        }

        /**
         * Called when a cropped image returns. It stores the bitmap and its file path at the given
         * row.
         */
        public void setImageInItem(int indexPosition, Bitmap mImageSrc, String PathOfImage) {
            Assignments item = _data.get(indexPosition);
            item.setImage(mImageSrc);
            // status false switches the row to the remove button; haveImage true shows the bitmap
            // and makes the row count for upload.
            item.setStatus(false);
            item.setHaveImage(true);
            //image File path
            item.setfilepath(PathOfImage);

            notifyDataSetChanged();
        }

        //UI object holder
        private static class ViewHolder {

            ImageView imageView;
            ImageButton removeImage;
            ImageButton clickImage;
        }
    }
}
