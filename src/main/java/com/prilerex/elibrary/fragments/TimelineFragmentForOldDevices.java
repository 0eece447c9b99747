/*
 * Shows a vertical list of feed entries, each pairing a user and an action icon picked from the
 * entry type with a book's cover, text and counts. onCreateView calls initialiseView,
 * initialiseListeners and prepareRecyclerView in that order, because the presenter must exist
 * before getFeedsData runs and the adapter must exist before setUpFeedsData fills it. Feed answers
 * arrive through the HomePresenter.View callbacks, are saved through Utilities and read back from
 * there, so the list shows the last saved feed. Pulling to refresh asks for the feed again, and
 * tapping a row's book area opens DetailsActivity.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class TimelineFragmentForOldDevices extends PrilerexFragment implements View.OnClickListener, HomePresenter.View,
        SwipeRefreshLayout.OnRefreshListener {

    private ImageView btnBack;
    private FloatingActionButton fabUserUpload;
    private HomePresenter homePresenter;
    private RecyclerView recyclerView;
    /**
     * Holds the only copy of the feed being shown; setUpFeedsData replaces its model rather than
     * appending to it.
     */
    private TimelineRecyclerViewAdapter timelineRecyclerViewAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (last argument false) because the fragment returns it for
        // the framework to attach.
        View view = inflater.inflate(R.layout.fragment_timeline_old_device, container, false);
        initialiseView(view);
        initialiseListeners();
        prepareRecyclerView();

        // Offline, no request is made and no callback will come, so the bar is hidden here; with
        // an empty cache the list then stays empty.
        if (UtilitiesFunctions.isNetworkAvailable(getActivity())) {
            // The answer comes back later through onFeedsResponseSuccess or onResponseFailure on
            // this fragment.
            homePresenter.getFeedsData();
        } else {
            PrilerexToast.showToastWithMessage("No internet connection!");
            progressBar.setVisibility(View.GONE);
        }

        // This runs whether or not a request was started, so the cached feed (if any) is shown at
        // once, and the progress bar is hidden when there is one.
        setUpFeedsData();

        return view;
    }

    private void setUpFeedsData() {
        // While nothing is cached the bar stays until the request answers or fails.
        if (Utilities.getFeedsData() != null) {
            progressBar.setVisibility(View.GONE);
            // add swaps in the whole saved model, so calling this once from onCreateView and again
            // after a fresh answer shows the new feed once, not both appended.
            timelineRecyclerViewAdapter.add(Utilities.getFeedsData());
            // add does not notify the adapter, so without this call the rows would not be redrawn.
            timelineRecyclerViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initialiseView(View view) {
        progressBar = view.findViewById(R.id.progress_bar_feed);
        // The bar starts visible and is hidden by a cached feed, by being offline, or by a failed
        // request.
        progressBar.setVisibility(View.VISIBLE);
        btnBack = view.findViewById(R.id.back);
        fabUserUpload = view.findViewById(R.id.fab_user_upload);
        recyclerView = view.findViewById(R.id.recycler_view_timeline);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        adView = view.findViewById(R.id.adView);
        // A default ad request loads the banner each time the view is built.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void initialiseListeners() {
        btnBack.setOnClickListener(this);
        fabUserUpload.setOnClickListener(this);
        // The presenter reports back to this fragment through HomePresenter.View, and creating it
        // here is why initialiseListeners must run before any feed request.
        homePresenter = new HomePresenter(this);
    }

    private void prepareRecyclerView() {
        timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter();

        // Vertical and not reversed, so the first feed entry is at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(timelineRecyclerViewAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back moves the host's view pager to page 1, and the cast requires the host activity to
        // be a MainActivity; the upload button opens UserUploadActivity.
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
        // Both the bar and the refresh spinner are stopped so neither keeps spinning after a
        // failed first load or refresh.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        PrilerexToast.showToastWithMessage(errorMessage);
    }

    @Override
    public void onFeedsResponseSuccess(FeedsModel feedsModel) {
        // Saving first matters because setUpFeedsData reads only from Utilities, not from the
        // argument.
        Utilities.saveFeedsData(feedsModel);
        setUpFeedsData();

        // This runs when the response answers a pull to refresh; the spinner shows until then.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            if (timelineRecyclerViewAdapter != null) {
                // clear sets the model to null and notifies, then setUpFeedsData re-reads the
                // just-saved feed, so a refresh briefly empties and then refills the list.
                timelineRecyclerViewAdapter.clear();
                setUpFeedsData();
            }
        }
    }

    @Override
    public void onHomeResponseSuccess(HomeModel homeModel) {

    }

    @Override
    public void onRefresh() {
        // The presenter is created in initialiseListeners; this check keeps a refresh from calling
        // getFeedsData on a presenter that does not exist yet.
        if (homePresenter != null) {
            homePresenter.getFeedsData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Keeps the soft keyboard hidden when the screen returns; any exception, such as
            // getActivity() returning null after detaching, is dropped so resuming carries on.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } catch (Exception e) {}
    }

    /**
     * Being an inner class, it uses the fragment's getActivity() and getResources() for inflating,
     * strings and Glide, and its startActivity for row taps.
     */
    private class TimelineRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private FeedsModel feedsModel;

        @Override
        public void add(Object object) {
            // The row count comes from this model's getData() list, so each add replaces every row
            // at once.
            feedsModel = PrilerexType.getType(object, FeedsModel.class);
        }

        @Override
        public void clear() {
            this.feedsModel = null;
            // Unlike add, clear notifies by itself, leaving zero rows until data is added again.
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every row uses item_timeline and a VHTimeline, whatever its view type.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_timeline, viewGroup, false);
            return new VHTimeline(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            VHTimeline vhTimeline = (VHTimeline) viewHolder;
            // i is an index into the same getData() list that getItemCount measures.
            FeedsModel.Datum datum = feedsModel.getData().get(i);

            // The type is compared ignoring case, so "FAB" counts as "fab"; "uploaded" gets the
            // add icon, and any other type text gets the review wording and comment icon.
            if (datum.getType().equalsIgnoreCase("fab")) {
                // The first name is wrapped in bold tags and the string is parsed by
                // Html.fromHtml, so only the name shows in bold before the action text.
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
            // The description is parsed as HTML, so tags in it are rendered rather than shown as
            // text.
            vhTimeline.tvBookDetail.setText(Html.fromHtml(datum.getBook().getDescription()));
            vhTimeline.tvBookAuthor.setText(datum.getBook().getAuthorName());
            vhTimeline.tvTime.setText(UtilitiesFunctions.durationEnglish(datum.getUpdatedTime()));
            // The count is turned into text and parsed as an int: 0 or 1 shows only the fav_count
            // string, while 3 shows "3 " followed by fav_counts.
            if (Integer.parseInt(datum.getBook().getFavouriteCount().toString()) <= 1) {
                vhTimeline.tvFavCount.setText(getResources().getString(R.string.fav_count));
            } else {
                vhTimeline.tvFavCount.setText(datum.getBook().getFavouriteCount() + " " + getResources().getString(R.string.fav_counts));
            }
            // Review wording follows the comment list size: 0 gives zero_quote alone, 1 gives "1 "
            // plus one_quote, and 4 gives "4 " plus many_quote.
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
            // Zero until a model is added, and again after clear.
            int count = 0;
            if (feedsModel != null) {
                count = feedsModel.getData().size();
            }

            return count;
        }

        /**
         * Looks up each row's views once; only the book container is clickable.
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
                        // The current adapter position picks the entry whose book id goes to
                        // DetailsActivity as the string extra "bookID".
                        intent.putExtra("bookID", feedsModel.getData().get(getAdapterPosition()).getBook().getId().toString());
                        startActivity(intent);
                        break;
                }
            }
        }

    }
}
