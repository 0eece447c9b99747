/*
 * Bottom sheet that lets the user either read a book already saved on the device or download it.
 * newInstance stores the file type, URL, title and an already-downloaded flag as arguments.
 * onCreateDialog reads them back before the view is built, and initaliseView then shows either the
 * open card or the download card. Opening starts ReaderActivity in local mode, and downloading
 * hands the URL to the system DownloadManager. Both paths derive the same file name from the title
 * with all whitespace removed.
 */
package com.prilerex.elibrary.dialogs;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.ReaderActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class SelectReaderDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    private CardView openParent, downloadParent;
    private boolean isFileExits;
    private BottomSheetDialog dialog;
    private ContextThemeWrapper contextThemeWrapper;
    private String bookUrl;
    private String bookTitle;
    private String fileType;
    private TextView headerTitle, headerSubTitle;
    /**
     * Argument keys written here must match those read in onCreateDialog, including the spelling
     * "isFileExits".
     */
    public static SelectReaderDialogFragment newInstance(String fileType, String bookUrl, boolean isFileExist, String bookTitle) {
        Bundle args = new Bundle();
        SelectReaderDialogFragment fragment = new SelectReaderDialogFragment();
        args.putString("fileType", fileType);
        args.putString("bookUrl", bookUrl);
        args.putBoolean("isFileExits", isFileExist);
        args.putString("bookTitle", bookTitle);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater contextThemeInflater = null;
        if(Utilities.getNightModeStatus()){
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetThemeNight);
        }else{
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetTheme);
        }
        contextThemeInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = contextThemeInflater.inflate(R.layout.dialog_reader_fragment, container, true);
        initaliseView(view);
        initaliseListener();
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are unpacked here because onCreateDialog runs before onCreateView;
        // initaliseView depends on isFileExits already being set.
        fileType = getArguments().getString("fileType");
        bookUrl = getArguments().getString("bookUrl");
        isFileExits = getArguments().getBoolean("isFileExits");
        bookTitle = getArguments().getString("bookTitle");
        if(Utilities.getNightModeStatus()){
             dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetThemeNight);
        }else{
             dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetTheme);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    private void initaliseView(View v) {
        openParent  = v.findViewById(R.id.open_parent);
        downloadParent = v.findViewById(R.id.download_parent);
        headerTitle = v.findViewById(R.id.header_title);
        headerSubTitle = v.findViewById(R.id.header_sub_title);
        openParent.setOnClickListener(this);
        downloadParent.setOnClickListener(this);
        // Exactly one card is visible: open plus "read" texts when the file exists, otherwise
        // download plus "save" texts.
        if(isFileExits){
            downloadParent.setVisibility(View.GONE);
            openParent.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.read_book);
            headerSubTitle.setText(R.string.read_book_des);
        }else{
            headerTitle.setText(R.string.save_book);
            headerSubTitle.setText(R.string.save_book_des);
            downloadParent.setVisibility(View.VISIBLE);
            openParent.setVisibility(View.GONE);
        }
    }
    private void initaliseListener() {
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.open_parent:
                String fileName = "";
                 // All whitespace is stripped, so the title "War and Peace" becomes
                 // "WarandPeace.pdf", the same name downloadFile writes; a null title throws here.
                 fileName = bookTitle.replaceAll("\\s","") + ".pdf";
                // Existence is checked again at tap time, since the flag passed in may be stale.
                if(UtilitiesFunctions.fileExist(getActivity(), fileName)){
                    Intent i = new Intent(getActivity(), ReaderActivity.class);
                    i.putExtra("bookUrl", bookUrl);
                    i.putExtra("bookTitle", bookTitle);
                    // The "local" type marks the book for opening from device storage rather than
                    // from bookUrl.
                    i.putExtra("type", "local");
                    startActivity(i);
                }else {
                    // The sheet stays open after this message, and after a successful open as
                    // well.
                    PrilerexToast.showLongToastWithMessage("Sorry, eLibrary couldn't locate file.");
                }
                break;
            case R.id.download_parent:
        String fileN = "";
         fileN = bookTitle.replaceAll("\\s","") + ".pdf";
                // Downloading is skipped when the file already exists, but the sheet is dismissed
                // in both cases.
                if(!UtilitiesFunctions.fileExist(getActivity(), fileN)){
                    downloadFile(bookUrl, bookTitle, getActivity());
                }
                if(dialog != null){
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     *  Function to download file from internet and save in directory
     * @param fileUrl
     */
    private void downloadFile(String fileUrl, String bookName, Context context){
        // Queues the download and returns at once; the transfer runs in the system
        // DownloadManager.
        Uri uri = Uri.parse(fileUrl);
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is saved in the public Downloads folder under the whitespace-free title plus
        // ".pdf", matching the name that fileExist is asked about.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,  bookName.replaceAll("\\s","") + ".pdf");
        // The system notification stays visible after the download completes, giving the user the
        // only sign that it finished.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        Long reference = downloadmanager.enqueue(request);
    }
}
