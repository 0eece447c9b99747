/*
 * Bottom sheet shown for a maintenance break, with its style chosen from the current night-mode
 * status like the app's other sheets. Its layout is inflated through a themed inflater, and only
 * the logout card is given a click listener. Tapping logout just dismisses the sheet. Back press
 * and outside taps also close it.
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
import com.prilerex.elibrary.utils.Utilities;

public class MaintenanceBreakDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    private  CardView logoutButton;
    private  CardView refreshAppButton;
    private BottomSheetDialog dialog;
    private ContextThemeWrapper contextThemeWrapper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater contextThemeInflater = null;
        // Dark or light bottom-sheet style, matching the style chosen for the dialog below.
        if(Utilities.getNightModeStatus()){
             contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetThemeNight);
        }else{
             contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BottomSheetTheme);
        }
        contextThemeInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = contextThemeInflater.inflate(R.layout.dialog_error_fragment, container, true);
        initaliseView(view);
        initaliseListener();
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Runs before onCreateView, so dialog exists by the time a click arrives.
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
        // Only the logout card is looked up and wired, so clicks reach onClick from it alone.
        logoutButton = v.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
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
            // Logout here only closes the sheet; no session state is touched in this class.
            case R.id.logout:
                    if(dialog != null){
                        dialog.dismiss();
                    }
                break;
        }
    }
}
