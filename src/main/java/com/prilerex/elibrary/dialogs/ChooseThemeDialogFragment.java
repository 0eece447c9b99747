/*
 * Bottom-sheet picker that lets the user switch between dark and light display modes. Both the
 * sheet's dialog and its inflated content are themed from Utilities.getNightModeStatus(), so the
 * picker matches the current mode. A tap on either card dismisses the sheet and then reports the
 * choice to the hosting activity through OnColorModeClicked. The fragment must therefore be shown
 * from an activity that implements that interface.
 */
package com.prilerex.elibrary.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.interfaces.OnColorModeClicked;
import com.prilerex.elibrary.utils.KeyboardUtils;
import com.prilerex.elibrary.utils.Utilities;

public class ChooseThemeDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    private CardView darkModeBtn, lightModeBtn;
    private BottomSheetDialog dialog;
    private ContextThemeWrapper contextThemeWrapper;
    private OnColorModeClicked onColorModeClicked;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater contextThemeInflater = null;
        // The night or day style is wrapped around the activity so that the cloned inflater below
        // styles every view in the layout with it.
        if(Utilities.getNightModeStatus()){
             contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetThemeNight);
        }else{
             contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetTheme);
        }
        contextThemeInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = contextThemeInflater.inflate(R.layout.dialog_fragment_choose_theme, container, true);
        // Casting the host activity fails with ClassCastException at view creation unless that
        // activity implements OnColorModeClicked.
        onColorModeClicked = (OnColorModeClicked) getActivity();
        new KeyboardUtils(getActivity(), view.getRootView());
        initaliseView(view);
        initaliseListener();
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // DialogFragment calls onCreateDialog before onCreateView, so dialog is already set when
        // onClick dismisses it.
        if(Utilities.getNightModeStatus()){
             dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetThemeNight);
        }else{
             dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetTheme);
        }
        // Back press or a tap outside closes the sheet without a choice, so the callback then
        // never fires.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    private void initaliseView(View v) {
                darkModeBtn = v.findViewById(R.id.select_dark_mode);
                // Clicks pass true for select_dark_mode and false for select_light_mode.
                lightModeBtn = v.findViewById(R.id.select_light_mode);
                darkModeBtn.setOnClickListener(this);
                lightModeBtn.setOnClickListener(this);
    }
    private void initaliseListener() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a sheet still showing when the fragment is torn down.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_dark_mode:
                // The sheet is dismissed before the callback, so the activity can recreate itself
                // for the new mode while the sheet is already closing.
                dialog.dismiss();
                onColorModeClicked.onColorModeClicked(true);
                break;
                case R.id.select_light_mode:
                    dialog.dismiss();
                    onColorModeClicked.onColorModeClicked(false);
                    break;
        }
    }
}
