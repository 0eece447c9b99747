/*
 * Lists feed entries with a user, an action icon, book details and counts, loading them through
 * HomePresenter and keeping the last answer in Utilities. onCreateView sets up the views, then the
 * listeners (which create the presenter), then the adapter, and only then requests the feed,
 * because each later step uses what the earlier one made. A successful answer is saved and read
 * back into the inner adapter, which holds a single FeedsModel and builds one item_timeline row
 * per entry. There is no pull to refresh here, so this fragment requests the feed only from
 * onCreateView.
 */
package com.prilerex.elibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.UserUploadActivity;
import com.prilerex.elibrary.helper.PrilerexFragment;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.FeedsModel;
import com.prilerex.elibrary.model.HomeModel;
import com.prilerex.elibrary.presenters.HomePresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserFeedsFragment extends PrilerexFragment implements View.OnClickListener, HomePresenter.View {

    private ImageView btnBack;
    private FloatingActionButton fabUserUpload;
    private HomePresenter homePresenter;
    private RecyclerView recyclerView;
    /**
     * The one copy of the shown feed; setUpFeedsData swaps its model wholesale.
     */
    private TimelineRecyclerViewAdapter timelineRecyclerViewAdapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned unattached, as the framework attaches a fragment's view itself.
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        initialiseView(view);
        initialiseListeners();
        prepareRecyclerView();

        // Without a network no request is sent and no callback follows, so the bar must be hidden
        // here; if nothing is cached, the list stays empty.
        if (UtilitiesFunctions.isNetworkAvailable(getActivity())) {
            // Results return through onFeedsResponseSuccess or onResponseFailure.
            homePresenter.getFeedsData();
        } else {
            PrilerexToast.showToastWithMessage("No internet connection!");
            progressBar.setVisibility(View.GONE);
        }

        // This runs even offline, so cached rows appear at once, and then the progress bar is
        // hidden.
        setUpFeedsData();

        return view;
    }

    private void setUpFeedsData() {
        // While nothing is cached the bar stays until the request answers or fails.
        if (Utilities.getFeedsData() != null) {
            progressBar.setVisibility(View.GONE);
            // The model is replaced, not appended, so the cached feed shown at creation and the
            // fresh one saved later never appear together.
            timelineRecyclerViewAdapter.add(Utilities.getFeedsData());
            // Needed because add leaves notification to the caller.
            timelineRecyclerViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initialiseView(View view) {
        progressBar = view.findViewById(R.id.progress_bar_feed);
        // Visible from the start; only a cached feed, no network, or a failure hides it.
        progressBar.setVisibility(View.VISIBLE);
        btnBack = view.findViewById(R.id.back);
        fabUserUpload = view.findViewById(R.id.fab_user_upload);
        recyclerView = view.findViewById(R.id.recycler_view_timeline);
    }

    @Override
    protected void initialiseListeners() {
        btnBack.setOnClickListener(this);
        fabUserUpload.setOnClickListener(this);
        // Made here with this fragment as its view, so the feed request in onCreateView depends on
        // this running first.
        homePresenter = new HomePresenter(this);
    }

    private void prepareRecyclerView() {
        timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter();

        // Top-down vertical order with the first entry at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(timelineRecyclerViewAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back switches the MainActivity view pager to page 1 (the cast throws if the host is
        // another activity); the upload button opens UserUploadActivity.
        switch (view.getId()) {
            case R.id.back:
                ((MainActivity) getActivity()).getViewPager().setCurrentItem(1);
                break;
            case R.id.fab_user_upload:
                startActivity(new Intent(getActivity(), UserUploadActivity.class));
                break;
        }
    }

    @Override
    public void onResponseFailure(String errorMessage) {
        // Hides the bar whether or not any rows are shown, then reports the message.
        progressBar.setVisibility(View.GONE);
        PrilerexToast.showToastWithMessage(errorMessage);
    }

    @Override
    public void onFeedsResponseSuccess(FeedsModel feedsModel) {
        // Saved before setUpFeedsData because that method reads the feed from Utilities, not from
        // this parameter.
        Utilities.saveFeedsData(feedsModel);
        setUpFeedsData();
    }

    @Override
    public void onHomeResponseSuccess(HomeModel homeModel) {

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides the soft keyboard on resume; exceptions, for instance from a null activity,
            // are swallowed so onResume completes.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } catch (Exception e) {}
    }


    /**
     * Inner so it can reach the fragment's getActivity(), getResources() and startActivity.
     */
    private class TimelineRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private final int TYPE_FAVOURITE = 0, TYPE_BOOK_ADD = 1;
        private FeedsModel feedsModel;

        @Override
        public void add(Object object) {
            // One call replaces every row, since getItemCount reads this model's getData() size.
            feedsModel = PrilerexType.getType(object, FeedsModel.class);
        }

        @Override
        public void clear() {
            this.feedsModel = null;
            // Notifies on its own, unlike add, and leaves zero rows.
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // All rows share item_timeline and VHTimeline.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_timeline, viewGroup, false);
            return new VHTimeline(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            VHTimeline vhTimeline = (VHTimeline) viewHolder;
            // i indexes the getData() list that getItemCount measured.
            FeedsModel.Datum datum = feedsModel.getData().get(i);

            // Case-insensitive match: "Fab" or "fab" gives the bookmark icon, "uploaded" the add
            // icon, and any other type the review text and comment icon.
            if (datum.getType().equalsIgnoreCase("fab")) {
                // Html.fromHtml renders the bold tags, so the user's first name appears bold ahead
                // of the action string.
                vhTimeline.tvUsernameAction.setText(Html.fromHtml("<b>" + datum.getUser().getFirstName() + "</b>" + " " + getResources().getString(R.string.timeline_book_favourites)));
                vhTimeline.ivFeedIcon.setImageResource(R.drawable.ic_bookmark_fill_24dp);
            } else if (datum.getType().equalsIgnoreCase("uploaded")) {
                vhTimeline.tvUsernameAction.setText(Html.fromHtml("<b>" + datum.getUser().getFirstName() + "</b>" + " " + getResources().getString(R.string.timeline_book_added)));
                vhTimeline.ivFeedIcon.setImageResource(R.drawable.ic_add_new);
            } else {
                vhTimeline.tvUsernameAction.setText(Html.fromHtml("<b>" + datum.getUser().getFirstName() + "</b>" + " " + getResources().getString(R.string.timeline_book_review)));
                vhTimeline.ivFeedIcon.setImageResource(R.drawable.ic_comment_fill);
            }

            RequestOptions placeholderOption = new RequestOptions()
                    .error(R.drawable.ic_placeholder_user);
            Glide.with(getActivity()).load(datum.getUser().getImage()).apply(placeholderOption).into(vhTimeline.profilePicture);
            Glide.with(getActivity()).load(datum.getBook().getFeaturedImage()).into(vhTimeline.ivBookCover);
            vhTimeline.tvBookTitle.setText(datum.getBook().getName());
            // HTML in the description is rendered as formatting.
            vhTimeline.tvBookDetail.setText(Html.fromHtml(datum.getBook().getDescription()));
            vhTimeline.tvBookAuthor.setText(datum.getBook().getAuthorName());
            vhTimeline.tvTime.setText(UtilitiesFunctions.durationEnglish(datum.getUpdatedTime()));
            // Parsed from text: a count of 0 or 1 shows just fav_count, and 7 shows "7 " followed
            // by fav_counts.
            if (Integer.parseInt(datum.getBook().getFavouriteCount().toString()) <= 1) {
                vhTimeline.tvFavCount.setText(getResources().getString(R.string.fav_count));
            } else {
                vhTimeline.tvFavCount.setText(datum.getBook().getFavouriteCount() + " " + getResources().getString(R.string.fav_counts));
            }
            // Size 0 shows zero_quote alone, 1 shows "1 " and one_quote, and 2 or more, say 3,
            // shows "3 " and many_quote.
            if (datum.getBook().getComment().size() <= 0) {
                vhTimeline.tvReviewCount.setText(getResources().getString(R.string.zero_quote));
            } else if (datum.getBook().getComment().size() == 1) {
                vhTimeline.tvReviewCount.setText(datum.getBook().getComment().size() + " " + getResources().getString(R.string.one_quote));
            }
            else {
                vhTimeline.tvReviewCount.setText(datum.getBook().getComment().size() + " " + getResources().getString(R.string.many_quote));
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // No model gives zero rows, as before the first add or after clear.
            if (feedsModel != null) {
                count = feedsModel.getData().size();
            }

            return count;
        }

        /**
         * Looks each view up once per row; clicks are taken only on the book container.
         */
        private class VHTimeline extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout llContainerBook;
            private CircleImageView profilePicture;
            private TextView tvUsernameAction, tvTime, tvBookTitle, tvBookAuthor, tvBookDetail, tvFavCount, tvReviewCount;
            private ImageView ivFeedIcon, ivBookCover;

            public VHTimeline(View itemView) {
                super(itemView);

                profilePicture = itemView.findViewById(R.id.user_profile_pic);
                tvUsernameAction = itemView.findViewById(R.id.txt_name_action);
                tvTime = itemView.findViewById(R.id.txt_time);
                tvBookTitle = itemView.findViewById(R.id.tv_book_title);
                tvBookAuthor = itemView.findViewById(R.id.tv_book_author);
                tvBookDetail = itemView.findViewById(R.id.tv_book_detail);
                tvFavCount = itemView.findViewById(R.id.likes_count);
                tvReviewCount = itemView.findViewById(R.id.review_count);
                ivFeedIcon = itemView.findViewById(R.id.iv_icon);
                ivBookCover = itemView.findViewById(R.id.book_cover_image_view);
                llContainerBook = itemView.findViewById(R.id.ll_library_book);
                llContainerBook.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_library_book:
                        // A tap before the list is laid out again after a change has no row.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            break;
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        // The book id of the entry at the current adapter position is passed to
                        // DetailsActivity as the string extra "bookID".
                        intent.putExtra("bookID", feedsModel.getData().get(getAdapterPosition()).getBook().getId().toString());
                        startActivity(intent);
                        break;
                }
            }
        }

    }
}
