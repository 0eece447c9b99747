/*
 * Lets the user upload a book in two paged steps: a title and description on the first page, then
 * a cover image and a pdf file on the second. All four are then sent through the library
 * presenter. The pager adapter inflates each page and stores its widgets in the activity's fields,
 * so those fields stay null until their page exists. One Next button checks the text and moves on
 * from page one, and starts the upload on page two. Picking a file may first go through a storage
 * permission request, whose grant reopens the picker. Success clears the form and returns to page
 * one, while failure re-enables the button.
 */
package com.prilerex.elibrary.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.NonSwipeableViewPager;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.UserLibraryModel;
import com.prilerex.elibrary.model.UserUploadModel;
import com.prilerex.elibrary.presenters.UserLibraryPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UserUploadActivity extends PrilerexActivity implements View.OnClickListener, UserLibraryPresenter.View {

    private UserLibraryPresenter userLibraryPresenter;

    /**
     * Parent of the Next and Previous buttons. Delayed transitions on it animate their label and
     * visibility changes when the page switches.
     */
    private ViewGroup transitionsContainer;
    /**
     * Within this class, page changes happen only through setCurrentItem calls in onClick.
     */
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    Button btnNext, btnPrev;
    private EditText etTitle, etDescription;
    private TextView txtFileName, txtImageName;

    private ProgressBar progressBarUpload;

    private ImageView ivCoverImage, ivPdfFile;
    // layouts of the upload pages
    private int[] layouts;

    // back button
    private ImageView btnBack;
    /**
     * The files to upload. Both must be non-null before the upload starts, and clearFields resets
     * them to null.
     */
    private File coverImageFile, pdfFile;

    //for permissions
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set theme
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_upload);

        initialiseViews();
        initialiseListener();

        // Keeps the keyboard hidden when the screen opens, even though the first page starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapter is created in initialiseListener, so that call must come before this line.
        viewPager.setAdapter(viewPagerAdapter);

        ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // beginDelayedTransition needs API 19, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(transitionsContainer);
                }
                // Starts from the last-page state: an Upload label with Previous shown. The check
                // below undoes this on any other page, so with two layouts page 0 shows Next
                // without Previous, and page 1 shows Upload with Previous.
                btnNext.setText(R.string.upload);

                btnPrev.setVisibility(View.VISIBLE);

                // every page except the last shows 'Next' and hides the previous button
                if (position != layouts.length - 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(transitionsContainer);
                    }
                    btnNext.setText(R.string.next);
                    btnPrev.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(viewListener);

    }

    /**
     * This method is called to initialise different components of view
     */
    @Override
    protected void initialiseViews() {
        transitionsContainer = findViewById(R.id.transitions_container);
        viewPager = findViewById(R.id.view_pager);

        // The buttons are found in the transitions container, outside the pager pages, so they
        // stay on screen for both steps.
        btnNext = (Button) transitionsContainer.findViewById(R.id.btn_next);
        btnPrev = (Button) transitionsContainer.findViewById(R.id.btn_previous);
        btnBack = findViewById(R.id.back);

        progressBarUpload = (ProgressBar) findViewById(R.id.progress_bar);

        // layouts of the upload pages
        layouts = new int[]{
                R.layout.fragment_user_upload_1,
                R.layout.fragment_user_upload_2};

    }

    /**
     * This method is called to set listeners on different components of view
     */
    @Override
    protected void initialiseListener() {
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Created here and not in initialiseViews; onCreate attaches the adapter only after this
        // method has run.
        viewPagerAdapter = new ViewPagerAdapter();
        userLibraryPresenter = new UserLibraryPresenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Previous is visible only on the last page, so it always returns to page 0.
            case R.id.btn_previous:

                // moving to previous pager
                viewPager.setCurrentItem(0);
                break;
            case R.id.back:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // On page 0, where the text fields are shown, the keyboard is hidden from both of
                // them before the activity closes.
                if (viewPager.getCurrentItem() == 0) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(etDescription.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                }
                finish();
                break;
            // The button's label picks the mode: a label equal to "Next" means the text-checking
            // step, and any other label means the upload step.
            case R.id.btn_next:
                // on the first page validate the text, on the last page upload the book
                if (btnNext.getText().equals("Next")) {

                    // etTitle stays null until the adapter has inflated page 0; until then this
                    // tap does nothing.
                    if (etTitle != null) {
                        // The title is checked before the description, so only the first empty
                        // field is marked at a time.
                        if (etTitle.getText().toString().isEmpty()) {
                            PrilerexToast.showToastWithMessage("Title is empty.");
                            etTitle.setError("Write title.");
                        } else if (etDescription.getText().toString().isEmpty()) {
                            PrilerexToast.showToastWithMessage("Description is empty.");
                            etDescription.setError("Write description.");
                        } else {
                            // Moves on only when both fields are non-empty. The text is not
                            // trimmed, so a single space counts as filled.
                            viewPager.setCurrentItem(1);

                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(etDescription.getWindowToken(), 0);
                        }
                    }
                } else if (txtImageName != null) {
                    if (!UtilitiesFunctions.isNetworkAvailable(this))
                        PrilerexToast.showToastWithMessage("No internet connection! Try again!");
                    else {
                        // Checked in order: no cover at all, then no pdf at all, then either file
                        // still null. The third check blocks the upload whenever a file is null,
                        // even if its label already shows text.
                        if (txtImageName.getText().toString().isEmpty() && coverImageFile == null) {
                            PrilerexToast.showToastWithMessage("Select Cover Image.");
                        } else if (txtFileName.getText().toString().isEmpty() && pdfFile == null) {
                            PrilerexToast.showToastWithMessage("Select .pdf file.");
                        } else if (coverImageFile == null || pdfFile == null) {
                            PrilerexToast.showToastWithMessage("Please select necessary documents.");
                        } else {
                            // While the upload runs, the button is disabled and the spinner shown.
                            // Only onResponseFailure or clearFields turn the button back on, so it
                            // cannot be sent twice.
                            progressBarUpload.setVisibility(View.VISIBLE);
                            btnNext.setEnabled(false);
                            userLibraryPresenter.userUpload(etTitle.getText().toString(), etDescription.getText().toString(),
                                    coverImageFile, pdfFile);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onLibraryResponseSuccess(UserLibraryModel userLibraryResponse) {

    }

    @Override
    public void onUploadResponseSuccess(UserUploadModel uploadResponse) {
        UtilitiesFunctions.showDialogResult(this, "Book has been uploaded! Waiting for admin approval..");
        // After the result dialog the form is reset so that another book can be entered.
        clearFields();
    }

    @Override
    public void onResponseFailure(String message) {
        // Only the button and spinner are restored. The entered text and chosen files stay in
        // place for another attempt.
        btnNext.setEnabled(true);
        progressBarUpload.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns every input to its starting state: empty labels and fields, placeholder icons, null
     * files, page 0 and a hidden spinner. It uses the page-two widgets, which exist here because
     * an upload can only start from page two.
     */
    private void clearFields() {
        txtImageName.setText("");
        txtFileName.setText("");
        etDescription.setText("");
        etTitle.setText("");
        btnNext.setEnabled(true);
        Glide.with(this).load(R.drawable.ic_add_image).into(ivCoverImage);
        Glide.with(this).load(R.drawable.ic_file_upload).into(ivPdfFile);
        coverImageFile = null;
        pdfFile = null;
        viewPager.setCurrentItem(0);
        progressBarUpload.setVisibility(View.INVISIBLE);
    }

    /**
     * Request code for the gallery pick. The pdf picker uses 1024, and the permission requests
     * reuse 1 and 1024.
     */
    public static final int GET_FROM_GALLERY = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK, so a cancelled pick changes nothing.
        if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            Bitmap bitmap = null;
            try {
                // The bitmap is decoded from the chosen URI and written to storage under its
                // display name by persistImage. That stored file, not the URI, is what gets
                // uploaded. On an IOException the stack trace is printed and the earlier cover
                // choice stays.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                String imageName = UtilitiesFunctions.getFileName(this, selectedImageUri);

                //save image in storage
                coverImageFile = UtilitiesFunctions.persistImage(bitmap, imageName);
                ivCoverImage.setImageURI(selectedImageUri);
                txtImageName.setText(imageName);
            } catch (IOException e) {
                e.printStackTrace();
            }


        } else if (requestCode == 1024 && resultCode == RESULT_OK) {
            // The picker returns a list under "ResultPickFILE". Only its first entry is used,
            // which matches the MaxNumber of 1 set when the picker was opened.
            ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
            Log.e("onActivityResult: ", new GsonBuilder().create().toJson(list));
            String path = list.get(0).getPath();
            pdfFile = new File(path);
            // The label shows the full path, not just the file name.
            txtFileName.setText(path);
        }
    }

    /**
     * @return true if all the permissions are granted or else returns false.
     */
    private boolean checkPermissions() {
        // Returns false at the first permission that is not granted, so the result is true only
        // when both are granted.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grandResults) {
        switch (requestCode) {
            case 1:
            case 1024:
                // Only the first result, WRITE_EXTERNAL_STORAGE, is checked. Code 1 is requested
                // from the cover tap and 1024 from the pdf tap, and a grant opens that tap's picker.
                if (grandResults.length > 0 && grandResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //open the pdf picker again through its tap, or the image picker
                    if (requestCode == 1024)
                        ivPdfFile.performClick();
                    else
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_FROM_GALLERY);
                } else {
                    // On denial, a dialog offers to open this app's system settings page, built
                    // from its package URI, where the permission can be granted by hand. Cancel
                    // just closes the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(null)
                            .setMessage("Needs permissions to upload file.")
                            .setPositiveButton("Go to Settings", (dialog, which) -> {
                                Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Needed because the settings screen is started as its own task.
                                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri appplication_package_uri = Uri.fromParts("package", getPackageName(), null);
                                settingIntent.setData(appplication_package_uri);

                                startActivity(settingIntent);
                            })
                            .setNegativeButton("Cancel ", null)
                            .show();
                }
                break;
        }
    }

    public static final int GET_PDF = 0;

    /**
     * Inflates the two upload pages and handles taps on the cover and pdf icons of the second
     * page. It writes the inflated widgets straight into the activity's fields, which is why the
     * activity checks them for null before use.
     */
    private class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The position indexes layouts, so position 0 gives the text page and position 1 the
            // file page.
            View view = layoutInflater.inflate(layouts[position], container, false);
            if (position == 0) {
                etTitle = view.findViewById(R.id.title_edit_text);
                etDescription = view.findViewById(R.id.description_edit_text);
            } else {
                txtImageName = (TextView) view.findViewById(R.id.tv_image_name);
                txtFileName = (TextView) view.findViewById(R.id.tv_file_name);

                ivCoverImage = (ImageView) view.findViewById(R.id.iv_image_upload);
                ivPdfFile = (ImageView) view.findViewById(R.id.iv_file_upload);

                ivCoverImage.setOnClickListener(this);
                ivPdfFile.setOnClickListener(this);
            }

            // The adapter adds the page to the container itself. The returned view is the key that
            // isViewFromObject compares against.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void onClick(View view) {
            // Passed to the file picker as its "Suffix" extra.
            String[] mimeTypes = {"pdf"};

            switch (view.getId()) {
                case R.id.iv_image_upload:
                    // The runtime check applies only from API 23; older versions open the gallery
                    // directly. Request code 1 lets onRequestPermissionsResult open the gallery
                    // after a grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!checkPermissions())
                            ActivityCompat.requestPermissions(UserUploadActivity.this, permissions, 1);
                        else
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_FROM_GALLERY);
                    } else
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_FROM_GALLERY);

                    break;
                case R.id.iv_file_upload:

                    // pick a single pdf file
                    Intent intent = new Intent(UserUploadActivity.this, NormalFilePickActivity.class);
                    // MaxNumber 1 asks the picker for a single file.
                    intent.putExtra("MaxNumber", 1);
                    intent.putExtra("Suffix", mimeTypes);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Code 1024 is used for both the permission request and the pick, so after
                        // a grant onRequestPermissionsResult repeats this tap through
                        // performClick.
                        if (!checkPermissions())
                            ActivityCompat.requestPermissions(UserUploadActivity.this, permissions, 1024);
                        else
                            startActivityForResult(intent, 1024);
                    } else
                        startActivityForResult(intent, 1024);

                    break;
            }

        }
    }
}
