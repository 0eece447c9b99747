/*
 * Shows a downloaded book as a swipeable PDF reader with a page header, a page slider, a
 * jump-to-page dialog and one saved bookmark per book title. onCreate sets the theme, finds the
 * views and reads the book title from the launch extras before it builds the pager, because the
 * PDF path is derived from that title. Swipes, the slider and the jump dialog all change pages
 * through the pager, and its page-selected callback keeps currentReadingPage, the header and the
 * slider in step. A bookmark stores currentReadingPage under the book title, and onDestroy closes
 * the pager's adapter.
 */
package com.prilerex.elibrary.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;

public class ReaderActivity extends PrilerexActivity implements View.OnClickListener {

    private RelativeLayout root;
    private AppBarLayout toolbar;
    private ImageView btnBack, btnJump, btnFeather;
    private LinearLayout sliderParent;
    private PDFViewPager pdfViewPager;

    private Dialog dialog;

    private TextView tvHeading;
    private SeekBar mSlider;

    private String bookTitle, downloadType;
    /**
     * Zero-based index of the page on screen, updated on every page selection; this is the value a
     * bookmark saves.
     */
    private int currentReadingPage = 0;
    private boolean isShowSlider = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the inflated views take
        // the dark or light style.
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        initialiseViews();
        // Reads the extras "bookTitle" and "type"; without extras both stay null and the header
        // keeps its layout text.
        Bundle b = getIntent().getExtras();
        if(b!=null){
            bookTitle = b.getString("bookTitle");
            downloadType = b.getString("type");
            tvHeading.setText(bookTitle);
        }
        // Must come after the extras are read, because the pager is created here from
        // getPdfPathOnSDCard, which builds the file name from bookTitle.
        initialiseListener();
        // Only a toast is shown; the reader still opens, since the book is read from local
        // storage.
        if(!UtilitiesFunctions.isNetworkAvailable(this)){
            PrilerexToast.showToastWithMessage("No internet connection!");
        }
    }

    @Override
    protected void initialiseViews() {
        root = findViewById(R.id.root_view);
        toolbar = findViewById(R.id.toolbar);
        btnBack = findViewById(R.id.back);
        tvHeading = findViewById(R.id.tv_heading);
        btnJump = findViewById(R.id.jump_to_page);
        btnFeather = findViewById(R.id.move_to_reading);
        sliderParent = findViewById(R.id.slide_parent);
        mSlider = findViewById(R.id.mSlider);
    }

    @Override
    protected void initialiseListener() {
        btnBack.setOnClickListener(this);
        btnFeather.setOnClickListener(this);
        // The PDFViewPager is created in code rather than found in the layout, so
        // updateLocalLayout has to place it in the root.
        pdfViewPager = new PDFViewPager(ReaderActivity.this, getPdfPathOnSDCard());
        updateLocalLayout();
        // This replaces the book title set in onCreate. The header counts pages from 1, so the
        // first page of a 12-page file reads "Page 1 of 12".
        tvHeading.setText("Page " + (pdfViewPager.getCurrentItem() + 1) + " of " + pdfViewPager.getAdapter().getCount());

        pdfViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes, slider releases, jumps and bookmark returns all end here, so this index
                // always follows the visible page.
                currentReadingPage = position;
                tvHeading.setText("Page " + (position + 1) + " of " + pdfViewPager.getAdapter().getCount());
                try {
                    // Moves the slider thumb to the new zero-based index so the slider follows
                    // swipes as well.
                    setUpSliderPosition(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if(pdfViewPager.getAdapter()!=null){
            // The slider's maximum becomes the page count, so for a 12-page book the slider runs
            // from 0 to 12.
            doSliderSetupWork("-1.0", String.valueOf(pdfViewPager.getAdapter().getCount()));
        }

        btnJump.setOnClickListener(this);
    }

    private void doSliderSetupWork(String s, String s1) {
        mSlider.setMax(Integer.parseInt(s1));
        mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (pdfViewPager != null) {
                    pdfViewPager.setCurrentItem(seekBar.getProgress(), true);
                }
            }
        });
    }

    private void setUpSliderPosition(int position) {
        if (mSlider != null) {
            try {
                // A progress set from code does not reach onStopTrackingTouch, so this does not
                // feed back into the pager.
                mSlider.setProgress(position);
            } catch (Exception e) {

            }
        }
    }

    protected String getPdfPathOnSDCard(){
        // All whitespace is removed before ".pdf" is added: the title "War and Peace" gives
        // "WarandPeace.pdf" in the public Downloads directory.
        String pdfName = bookTitle.replaceAll("\\s","") + ".pdf";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        return file.getAbsolutePath();
    }

    /**
     * The root is rebuilt in a fixed order: toolbar, then the pager at full width and wrapped
     * height, then the slider, which is drawn on top.
     */
    public void updateLocalLayout() {
        // The toolbar and slider parent come from the inflated layout and are detached here so
        // they can be re-added around the pager.
        root.removeAllViewsInLayout();
        // An index of -1 appends the view at the end.
        root.addView(toolbar, -1);
        root.addView(pdfViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(sliderParent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pdfViewPager!=null){
            // The adapter is closed when the screen is destroyed; the checks skip this when no
            // pager or adapter was made.
            if(pdfViewPager.getAdapter()!=null){
                ((PDFPagerAdapter)pdfViewPager.getAdapter()).close();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the back, jump and bookmark buttons, told apart by view id.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.jump_to_page:
                jumpToPageDialogue();
                break;

            case R.id.move_to_reading:
                new AlertDialog.Builder(ReaderActivity.this)
                        .setTitle("Place Bookmark")
                        .setMessage("eLibrary will add this page to bookmark. You can find bookmark later..")
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The zero-based index is saved, keyed by book title: while the
                                // header reads "Page 5 of 12" the saved value is "4".
                                Utilities.saveReadingPageNo(String.valueOf(currentReadingPage), bookTitle);
                                PrilerexToast.showLongToastWithMessage("Bookmark Placed");
                            }
                        })
                        .setNegativeButton("Find Bookmark", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A null saved value means there is no bookmark for this title.
                                // Otherwise the stored string is parsed back to the same
                                // zero-based index, so the pager and slider return to the page
                                // that was showing.
                                if (Utilities.getSavedPageNo(bookTitle) != null) {
                                    if (pdfViewPager.getAdapter() != null) {
                                        pdfViewPager.setCurrentItem(Integer.parseInt(Utilities.getSavedPageNo(bookTitle)));
                                        try {
                                            setUpSliderPosition(Integer.parseInt(Utilities.getSavedPageNo(bookTitle)));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else
                                    PrilerexToast.showToastWithMessage("No Bookmark Found");
                            }
                        })
                                .show();
                break;
        }
    }


    private void jumpToPageDialogue() {
        // A new dialog is built on each tap and kept in the field so the jump button's listener
        // can dismiss it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_jump_to_page);
        Window window = dialog.getWindow();
        // Full width, content height and bottom gravity make the dialog sit as a strip along the
        // bottom edge of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        ImageView cross = dialog.findViewById(R.id.cross);
        EditText pageNumberEditText = dialog.findViewById(R.id.etxt_page_num);
        Button jumpToPageButton = dialog.findViewById(R.id.btn_jump);

        jumpToPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // An empty entry puts an error on the field and keeps the dialog open.
                if (pageNumberEditText.getText().toString().isEmpty()) {
                    pageNumberEditText.setError("Enter page number!");
                    pageNumberEditText.requestFocus();
                } else {
                    int num;
                    try {
                        num = Integer.parseInt(pageNumberEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        // more digits than an int holds: no such page
                        num = Integer.MAX_VALUE;
                    }
                    // The entered number counts from 1, as the header does; the pager index is one
                    // less.
                    if (num > pdfViewPager.getAdapter().getCount()) {
                        // A number above the page count, including the MAX_VALUE used for input
                        // too long to parse, only raises this toast, and the dialog stays open.
                        PrilerexToast.showToastWithMessage("Page not available");
                    } else {
                        // Entering 5 in a 12-page book selects index 4, which also fires
                        // onPageSelected to update the header, the slider and the bookmark index.
                        pdfViewPager.setCurrentItem(num - 1);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.dismiss();
                    }
                }
            }
        });
        if(dialog.getWindow()!=null){
            // Keeps the keyboard hidden when the dialog opens, until the page field is tapped.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Tapping outside closes the dialog without jumping.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
