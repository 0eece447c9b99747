/*
 * Lists the user's own library entries, read from the articles of a UserLibraryModel, and shows
 * the host activity's upload button whenever this tab becomes visible. onCreateView wires the
 * views, the presenter and the adapter, asks for the library only when the network is up, and
 * fills the list at once from the copy kept by Utilities. A successful response is stored and the
 * list is rebuilt from the stored copy. Tapping a row opens the details screen for that entry's
 * id.
 */
package com.prilerex.elibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.helper.RecyclerViewEmptyDataObserver;
import com.prilerex.elibrary.helper.PrilerexFragment;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.UserLibraryModel;
import com.prilerex.elibrary.model.UserUploadModel;
import com.prilerex.elibrary.presenters.UserLibraryPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class ProfileLibraryFragment extends PrilerexFragment implements View.OnClickListener, UserLibraryPresenter.View {
    private RecyclerView recyclerView;
    private UserLibraryPresenter userLibraryPresenter;
    private MyLibraryRecyclerViewAdapter myLibraryRecyclerViewAdapter;
    /**
     * Found in the activity's layout; this tab shows it while the other profile tabs hide it.
     */
    private FloatingActionButton fabUserUpload;
    private LinearLayout emptyDataSetView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_library, container, false);
        // Order matters: prepareRecyclerView uses the views found here, and the fetch below needs
        // the presenter from initialiseListeners.
        initialiseView(view);
        initialiseListeners();
        prepareRecyclerView();

        // Offline, nothing is requested and no message is shown; the saved copy below is all the
        // user sees.
        if (UtilitiesFunctions.isNetworkAvailable(getActivity()))
            userLibraryPresenter.getUserLibrary();

        // Shows saved data immediately; the response, if any, redraws later through
        // onLibraryResponseSuccess.
        setupUserLibrary();

        return view;
    }

    @Override
    protected void initialiseView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_profile_lib);
        fabUserUpload = getActivity().findViewById(R.id.fab_user_upload);
        emptyDataSetView = view.findViewById(R.id.empty_data_set);
    }

    @Override
    protected void initialiseListeners() {
        userLibraryPresenter = new UserLibraryPresenter(this);
    }

    /**
     * Always reads the saved copy, not the response, so both the start-up call and the success
     * callback render the same source.
     */
    private void setupUserLibrary() {
        UserLibraryModel userLibraryModel = Utilities.getUserLibraryData();
        if (userLibraryModel != null) {
            // clear() notifies with an empty adapter and add() only replaces the model, so the
            // final notify is what shows the new rows.
            myLibraryRecyclerViewAdapter.clear();
            myLibraryRecyclerViewAdapter.add(userLibraryModel);
            myLibraryRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    private void prepareRecyclerView() {
        myLibraryRecyclerViewAdapter = new MyLibraryRecyclerViewAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Registered before setAdapter so every change notification, including the one from
        // clear(), reaches the empty-state observer.
        myLibraryRecyclerViewAdapter.registerAdapterDataObserver(new RecyclerViewEmptyDataObserver(recyclerView, emptyDataSetView));
        recyclerView.setAdapter(myLibraryRecyclerViewAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLibraryResponseSuccess(UserLibraryModel userLibraryModel) {
        // Saved before the check, so an empty or null response still reaches Utilities but leaves
        // the current list as it is.
        Utilities.saveUserLibraryData(userLibraryModel);
        if(userLibraryModel!=null&&userLibraryModel.getArticles()!=null){
            setupUserLibrary();
        }

    }

    @Override
    public void onUploadResponseSuccess(UserUploadModel userUploadModel) {

    }

    @Override
    public void onResponseFailure(String message) {
        // Unlike the favourites tab, the presenter's own message is shown.
        PrilerexToast.showToastWithMessage(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can be called before onCreateView, while fabUserUpload is still null, hence the null
        // check.
        if(isVisibleToUser){
            if(fabUserUpload!=null){
                fabUserUpload.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Holds one UserLibraryModel whose articles list supplies the rows; zero rows while either is
     * null.
     */
    private class MyLibraryRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private UserLibraryModel userLibraryModel;


        @Override
        public void add(Object t) {
            // Replaces the held model instead of appending to it.
            userLibraryModel = PrilerexType.getType(t, UserLibraryModel.class);
        }


        @Override
        public void clear() {
            userLibraryModel = null;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_profile_library, parent, false);
            return new  VHLibrary(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHLibrary vhLibrary = (VHLibrary) holder;
            vhLibrary.tvBookTitle.setText(userLibraryModel.getArticles().get(position).getTitle());
            // The author is shown with a "by " prefix added in front of the returned name.
            vhLibrary.tvBookAuthor.setText("by "+ userLibraryModel.getArticles().get(position).getAuthor());
            // Shown as plain text; any markup in the description is not rendered.
            vhLibrary.tvBookDetail.setText(userLibraryModel.getArticles().get(position).getDescription());
            // The rating is already numeric here and goes straight to the bar.
            float stars = userLibraryModel.getArticles().get(position).getRating();
            vhLibrary.ratingBar.setRating(stars);
            Glide.with(ProfileLibraryFragment.this.getActivity())
                    .load(userLibraryModel.getArticles().get(position).getImage())
                    .into(vhLibrary.ivBookCover);

        }

        @Override
        public int getItemCount() {
            if (userLibraryModel != null && userLibraryModel.getArticles()!= null) {
                // The row count equals the number of articles.
                return userLibraryModel.getArticles().size();
            } else return 0;
        }

        private class VHLibrary extends RecyclerView.ViewHolder implements View.OnClickListener {

            private LinearLayout llBookView;
            private ImageView ivBookCover;
            private TextView tvBookTitle;
            private TextView tvBookAuthor;
            private TextView tvBookDetail;
            private RatingBar ratingBar;


            public VHLibrary(@NonNull View itemView) {
                super(itemView);
                llBookView = itemView.findViewById(R.id.ll_library_book);
                ivBookCover = itemView.findViewById(R.id.book_cover_image_view);
                tvBookTitle = itemView.findViewById(R.id.tv_book_title);
                tvBookAuthor = itemView.findViewById(R.id.tv_book_author);
                tvBookDetail = itemView.findViewById(R.id.tv_book_detail);
                ratingBar = itemView.findViewById(R.id.rating);
                llBookView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.ll_library_book:
                        // A tap before the list is laid out again after a change has no row.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            break;
                        Intent intent = new Intent(ProfileLibraryFragment.this.getActivity(), DetailsActivity.class);
                        // The current adapter position picks the article; its id is passed as text
                        // under "bookID".
                        intent.putExtra("bookID", userLibraryModel.getArticles().get(getAdapterPosition()).getId().toString());
                        startActivity(intent);


                }

            }
        }
    }

}
