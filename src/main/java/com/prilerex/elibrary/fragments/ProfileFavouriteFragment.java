/*
 * Shows the user's favourite books as a vertical list on the profile screen, and hides the host
 * activity's upload button whenever this tab becomes visible. onCreateView wires the views, the
 * presenter and the adapter, asks the presenter for favourites when the network is up, and then
 * fills the list straight away from the copy kept by Utilities. A successful response is stored
 * first and the list is rebuilt from that stored copy, so rows only ever come from saved data.
 * onResume fetches again only while a flag kept in Utilities is set.
 */
package com.prilerex.elibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.helper.RecyclerViewEmptyDataObserver;
import com.prilerex.elibrary.helper.PrilerexFragment;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.BookPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class ProfileFavouriteFragment extends PrilerexFragment implements View.OnClickListener, BookPresenter.View {
    private RecyclerView recyclerView;
    /**
     * Owned by the host ProfileActivity rather than this layout; shown in initialiseView and
     * hidden by setupFavoriteBook or onResponseFailure.
     */
    private ProgressBar progressBar;
    private BookPresenter bookPresenter;
    private String bookType;
    private FavouriteRecyclerViewAdapter favouriteRecyclerViewAdapter;
    /**
     * Lives in the activity's layout and is shared with the other profile tabs, each of which sets
     * its visibility when shown.
     */
    private FloatingActionButton fabUserUpload;
    private LinearLayout emptyDataSetView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_fab, container, false);
        // Order matters: prepareRecyclerView needs recyclerView and emptyDataSetView from
        // initialiseView, and the presenter call below needs the presenter made by
        // initialiseListeners.
        initialiseView(view);
        initialiseListeners();
        prepareRecyclerView();

        // Offline, only a toast is shown; the list is still filled from saved data below.
        if (UtilitiesFunctions.isNetworkAvailable(getActivity())) {


            bookPresenter.getFavouriteBook();

        } else PrilerexToast.showToastWithMessage("No internet connection!");

        // Runs whatever the network state, so saved favourites appear at once and a later
        // successful response redraws them.
        setupFavoriteBook();
        return view;
    }

    @Override
    protected void initialiseView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_profile_lib);
        // The cast means this fragment can only be hosted by ProfileActivity; any other host
        // throws ClassCastException.
        progressBar = ((ProfileActivity) getActivity()).getProgressBar();
        progressBar.setVisibility(View.VISIBLE);
        // Looked up in the activity, not in this fragment's view, so it is null if the activity
        // layout has no such button; setUserVisibleHint checks for that.
        fabUserUpload = getActivity().findViewById(R.id.fab_user_upload);
        emptyDataSetView = view.findViewById(R.id.empty_data_set);

    }

    @Override
    protected void initialiseListeners() {
        // The presenter reports back through this fragment's BookPresenter.View methods.
        bookPresenter = new BookPresenter(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFavouriteResponseSuccess(ServerModel addResponsModel) {

    }


    @Override
    public void onFavouriteResponseSuccess(FavouriteBookModel favouriteBookModel) {
        // Stored before the null check, so a null or list-less response is still handed to
        // Utilities but does not redraw the list.
        Utilities.saveFavBookData(favouriteBookModel);
        if (favouriteBookModel != null && favouriteBookModel.getBooksList() != null) {
            setupFavoriteBook();

        }

    }

    private void setupFavoriteBook() {

        // Hidden first, even when nothing has been saved yet.
        progressBar.setVisibility(View.GONE);

        FavouriteBookModel favouriteBookModel = Utilities.getFavBookData();
        // With no saved data the adapter keeps whatever it showed before.
        if (favouriteBookModel != null) {

            // clear() notifies with no model, and add() replaces the model without notifying, so
            // the notify after add is what draws the new rows.
            favouriteRecyclerViewAdapter.clear();

            favouriteRecyclerViewAdapter.add(favouriteBookModel);

            favouriteRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBookResponseSuccess(BookModel bookModel) {

    }

    @Override
    public void onCommentResponseSuccess(BookModel bookModel) {

    }

    @Override
    public void onCategoryBookResponseSuccess(FavouriteBookModel favouriteBookModel) {

    }

    @Override
    public void onResponseFailure(String message) {
        progressBar.setVisibility(View.GONE);
        // The presenter's message is dropped in favour of a fixed text.
        PrilerexToast.showToastWithMessage("Something went wrong!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch is started and the flag cleared at once, so later resumes do not refetch until
        // the flag is set again; the result arrives through onFavouriteResponseSuccess.
        if (Utilities.isFavouriteChoose()) {
            bookPresenter.getFavouriteBook();
            Utilities.saveFavouriteChoose(Boolean.FALSE);
        }
    }

    private void prepareRecyclerView() {
        favouriteRecyclerViewAdapter = new FavouriteRecyclerViewAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Registered before setAdapter so the observer receives every change notification from
        // this adapter, including those from clear().
        favouriteRecyclerViewAdapter.registerAdapterDataObserver(new RecyclerViewEmptyDataObserver(recyclerView, emptyDataSetView));
        recyclerView.setAdapter(favouriteRecyclerViewAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can run before onCreateView, when fabUserUpload is still null, hence the null check.
        if(isVisibleToUser){
            if(fabUserUpload!=null){
                fabUserUpload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds a single FavouriteBookModel and uses its books list as the rows; getItemCount is zero
     * while the model or its list is null.
     */
    private class FavouriteRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private FavouriteBookModel favouriteBookModel;


        @Override
        public void add(Object t) {
            // Replaces the held model instead of appending, so a second add discards the first.
            favouriteBookModel = PrilerexType.getType(t, FavouriteBookModel.class);
        }


        @Override
        public void clear() {
            favouriteBookModel = null;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).
                    inflate(R.layout.item_profile_library, parent, false);
            return new VHLibrary(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHLibrary vhLibrary = (VHLibrary) holder;
            // Safe to dereference here because getItemCount returns zero whenever the model or its
            // list is null, so no row is bound then.
            vhLibrary.tvBookTitle.setText(favouriteBookModel.getBooksList().get(position).getName());
            vhLibrary.tvBookAuthor.setText(favouriteBookModel.getBooksList().get(position).getAuthorName());
            // The description is parsed as HTML so its tags render as styled text.
            vhLibrary.tvBookDetail.setText(Html.fromHtml(favouriteBookModel.getBooksList().get(position).getDescription()));
            // The rating comes as text; a value such as "4.5" gives 4.5 stars, while a non-numeric
            // or null string throws NumberFormatException or NullPointerException.
            float stars = Float.parseFloat(favouriteBookModel.getBooksList().get(position).getRating());
            vhLibrary.ratingBar.setRating(stars);
            // Glide is tied to the activity, so loading follows that activity's lifecycle.
            Glide.with(ProfileFavouriteFragment.this.getActivity())
                    .load(favouriteBookModel.getBooksList().get(position).getFeaturedImage())
                    .into(vhLibrary.ivBookCover);

        }

        @Override
        public int getItemCount() {
            if (favouriteBookModel != null && favouriteBookModel.getBooksList() != null) {
                return favouriteBookModel.getBooksList().size();
            } else return 0;
        }

        /**
         * Only the whole-row layout is clickable; each tap opens the matching book's details.
         */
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
                switch (view.getId()) {
                    case R.id.ll_library_book:
                        // A tap before the list is laid out again after a change has no row.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            break;
                        Intent intent = new Intent(ProfileFavouriteFragment.this.getActivity(), DetailsActivity.class);
                        // getAdapterPosition gives the row's current position, and the book id is
                        // passed as text under the key "bookID".
                        intent.putExtra("bookID", favouriteBookModel.getBooksList().get(getAdapterPosition()).getId().toString());
                        startActivity(intent);
                        break;
                }
            }
        }
    }

}
