/*
 * Shows the user's notifications in a vertical list and hides the host activity's upload button
 * when this tab becomes visible. It follows the same flow as the other profile tabs: fetch when
 * online, render the copy saved by Utilities straight away, and on success save the response and
 * redraw from the saved copy. Tapping a row marks it seen, both in the saved copy and through the
 * presenter; rows of type "automatic" also open the linked book's details.
 */
package com.prilerex.elibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.helper.PrilerexFragment;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ProfileNotificationModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.UserProfilePresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class ProfileNotificationFragment extends PrilerexFragment implements UserProfilePresenter.View {
    /**
     * Used both to load notifications and, from the row holder, to mark one as seen.
     */
    private UserProfilePresenter userProfilePresenter;
    private RecyclerView recyclerView;
    private NotificationRecyclerViewAdapter notificationRecyclerViewAdapter;
    private FloatingActionButton fabUserUpload;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the library layout, which supplies the recycler_view_profile_lib list.
        View view = inflater.inflate(R.layout.fragment_profile_library, container, false);
        initialiseView(view);
        initialiseListeners();
        // No empty-state observer is registered here, so an empty list shows no placeholder.
        prepareRecyclerView();

        // Offline, nothing is fetched and no message is shown; only saved notifications appear.
        if (UtilitiesFunctions.isNetworkAvailable(getActivity()))
            userProfilePresenter.getNotifications();

        // Renders saved notifications at once; a later response redraws them.
        setupNotifications();
        return view;
    }

    @Override
    protected void initialiseView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_profile_lib);
        fabUserUpload = getActivity().findViewById(R.id.fab_user_upload);
    }

    @Override
    protected void initialiseListeners() {
        userProfilePresenter = new UserProfilePresenter(this);
    }

    private void prepareRecyclerView() {
        notificationRecyclerViewAdapter = new NotificationRecyclerViewAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(notificationRecyclerViewAdapter);
    }


    @Override
    public void onUpdateResponseSuccess(LoginModel loginModel) {

    }

    @Override
    public void onPasswordUpdateSuccess(ServerModel serverModel) {

    }

    @Override
    public void onResponseFailure(String message) {
        PrilerexToast.showToastWithMessage(message);
    }

    @Override
    public void onNotificationResponseSuccess(ProfileNotificationModel profileNotificationModel) {

        // Stored before the check, so a response without data is still saved but leaves the list
        // unchanged.
        Utilities.saveNotificationData(profileNotificationModel);
        if(profileNotificationModel!=null&&profileNotificationModel.getData()!=null){
            setupNotifications();
        }
    }

    /**
     * Holds one ProfileNotificationModel. Rows come from its data list.
     */
    private class NotificationRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        /**
         * This is the same object that taps edit and then save back through Utilities, so the
         * saved copy carries the seen marks.
         */
        private ProfileNotificationModel notificationModel;


        @Override
        public void add(Object t) {
            // Replaces the held model rather than appending.
            notificationModel = PrilerexType.getType(t, ProfileNotificationModel.class);
        }


        @Override
        public void clear() {
            notificationModel = null;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_profile_notification, parent, false);
            return new VHNotification(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHNotification vhNotification = (VHNotification) holder;
            // Safe because getItemCount is zero while the model or its data list is null.
            ProfileNotificationModel.Datum datum = notificationModel.getData().get(position);
            // Name and description are parsed as HTML so their tags render as styled text.
            vhNotification.txtNotifTitle.setText(Html.fromHtml(datum.getName()));
            vhNotification.txtDiscription.setText(Html.fromHtml(datum.getDescription()));
            // The formatted date is split on spaces: the first piece fills the day field and the
            // second the month field, so a result with fewer than two pieces throws
            // ArrayIndexOutOfBoundsException, and pieces after the second are not shown.
            String date[] = UtilitiesFunctions.formatToClientDate(datum.getCreatedAt()).split(" ");
            vhNotification.txtDate.setText(date[0]);
            vhNotification.txtMonth.setText(date[1]);

        }

        @Override
        public int getItemCount() {
            // One row per entry in the data list.
            if (notificationModel != null && notificationModel.getData()!= null) {
                return notificationModel.getData().size();
            } else return 0;
        }

        /**
         * Only the card is clickable; the branch taken on a tap depends on the row's type.
         */
        private class VHNotification extends RecyclerView.ViewHolder implements View.OnClickListener {


            private TextView txtDate;
            private TextView txtDiscription;
            private TextView txtMonth;
            private TextView txtNotifTitle;
            private CardView cvParent;


            public VHNotification(@NonNull View itemView) {
                super(itemView);
                txtDate = itemView.findViewById(R.id.txt_notif_date);
                txtDiscription = itemView.findViewById(R.id.txt_notif_detail);
                txtMonth = itemView.findViewById(R.id.txt_notif_month);
                txtNotifTitle = itemView.findViewById(R.id.txt_notif_title);
                cvParent = itemView.findViewById(R.id.cv_notif_parent);
                cvParent.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.cv_notif_parent:
                        // A tap before the list is laid out again after a change has no row.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            break;
                        // A null type throws NullPointerException here, since equals is called on
                        // it.
                        if(notificationModel.getData().get(getAdapterPosition()).getType().equals("automatic")){
                            // This flag is set only for "automatic" rows, never in the else
                            // branch.
                            Utilities.saveNotificationSeen(Boolean.TRUE);
                            // Here the server request goes out before the local seen mark, the
                            // reverse of the else branch; either way both are done before the tap
                            // ends.
                            userProfilePresenter.makeNotificationSeen(notificationModel.getData().get(getAdapterPosition()).getId().toString());
                            notificationModel.getData().get(getAdapterPosition()).setSeen(1);
                            // Saving the edited model keeps the seen mark when the list is later
                            // rebuilt from the saved copy.
                            Utilities.saveNotificationData(notificationModel);
                            Intent intent = new Intent(ProfileNotificationFragment.this.getActivity(), DetailsActivity.class);
                            // The linked book's id is passed as text under "bookID" to the details
                            // screen.
                            intent.putExtra("bookID", notificationModel.getData().get(getAdapterPosition()).getBookId().toString());
                            startActivity(intent);

                        }
                        else{
                            // Other rows are only marked seen; no screen is opened.
                            notificationModel.getData().get(getAdapterPosition()).setSeen(1);
                            Utilities.saveNotificationData(notificationModel);
                            userProfilePresenter.makeNotificationSeen(notificationModel.getData().get(getAdapterPosition()).getId().toString());
                        }



                }

            }
        }

    }

    /**
     * Reads the saved copy, so both start-up and the success callback render the same source; with
     * nothing saved the adapter keeps its current rows.
     */
    private void setupNotifications() {
        ProfileNotificationModel notificationModel = Utilities.getNotificationData();
        if(notificationModel!=null){

            // clear() notifies with no model and add() only swaps it in, so the final notify is
            // what shows the new rows.
            notificationRecyclerViewAdapter.clear();
            notificationRecyclerViewAdapter.add(notificationModel);
            notificationRecyclerViewAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can run before onCreateView, while fabUserUpload is still null, hence the null check.
        if(isVisibleToUser){
            if(fabUserUpload!=null){
                fabUserUpload.setVisibility(View.GONE);
            }

        }
    }
}
