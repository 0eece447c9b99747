/*
 * Shows a vertical list of timeline entries, each a user's action on a book, with native ads mixed
 * in between them. On creation the fragment shows the last saved feed at once and, when a network
 * is available, asks the presenter for fresh data. A successful answer is saved, the list is
 * rebuilt from that saved copy, and then a batch of native ads is requested. When the batch
 * finishes, the ads are inserted into the same list object the adapter reads, so the adapter tells
 * each row's kind apart by the entry's class. Taps open the upload screen, return to the main
 * pager or open a book's details.
 */
package com.prilerex.elibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.UserUploadActivity;
import com.prilerex.elibrary.helper.PrilerexFragment;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.FeedsModel;
import com.prilerex.elibrary.model.HomeModel;
import com.prilerex.elibrary.presenters.HomePresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, receiving feed results and failures, and as the click and
 * swipe-refresh listener for the screen.
 */
public class TimelineFragment extends PrilerexFragment implements View.OnClickListener, HomePresenter.View,
    SwipeRefreshLayout.OnRefreshListener {

  /**
   * Number of ads asked for in the single loadAds call per batch; the batch may deliver fewer, and
   * insertAdsInMenuItems spreads whatever arrived.
   */
  public static final int NUMBER_OF_ADS = 10;
  private ProgressBar progressBar;
  private AdLoader adLoader;
  /**
   * Ads of the current batch; these same objects are also placed into allFeedList, and they are
   * destroyed when a new batch starts and in onDestroy.
   */
  private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.fragment_timeline, container, false);
    // The order matters: initialiseListeners creates homePresenter, which the request below needs,
    // and prepareRecyclerView sets the layout manager before setUpFeedsData attaches an adapter.
    initialiseView(rootView);
    initialiseListeners();
    prepareRecyclerView();
    // Without a network no request is sent, so the progress bar is hidden here because no response
    // will come to hide it; either way setUpFeedsData then shows any saved feed while an answer is
    // awaited.
    if (UtilitiesFunctions.isNetworkAvailable(getActivity()))
      homePresenter.getFeedsData();
    else {
      PrilerexToast.showToastWithMessage("No internet connection!");
      progressBar.setVisibility(View.GONE);
    }
    //check if data is available
    setUpFeedsData();
    return rootView;
  }

  private void setUpFeedsData() {
    //get the previously saved data, in place of what the list held
    allFeedList.clear();
    // When nothing is saved the list stays empty, and rows can only appear later through
    // onFeedsResponseSuccess.
    if (Utilities.getFeedsData() != null) {
      //dismiss the progressBar; with nothing saved it stays until the request answers or fails
      progressBar.setVisibility(View.GONE);
      FeedsModel feedsModel = Utilities.getFeedsData();
      if (feedsModel != null) {
        allFeedList.addAll(feedsModel.getData());
      }
    }
    //set the adapter
    timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter(allFeedList);
    // A new adapter is built on each call, but it wraps the same allFeedList object, so later ad
    // insertions into that list reach it; clearing the list above also drops ads placed there by
    // an earlier batch.
    recyclerView.setAdapter(timelineRecyclerViewAdapter);
  }

  private HomePresenter homePresenter;
  private RecyclerView recyclerView;
  private TimelineRecyclerViewAdapter timelineRecyclerViewAdapter;
  /**
   * Shared with the adapter: holds FeedsModel.Datum entries and UnifiedNativeAd objects, and any
   * entry that is not an ad is cast to FeedsModel.Datum when bound.
   */
  private List<Object> allFeedList = new ArrayList<>();
  private ImageView btnBack;
  private FloatingActionButton fabUserUpload;

  @Override protected void initialiseView(View rootView) {
    progressBar = rootView.findViewById(R.id.progress_bar_feed);
    // Shown until setUpFeedsData finds a saved feed, or the request fails.
    progressBar.setVisibility(View.VISIBLE);
    btnBack = rootView.findViewById(R.id.back);
    fabUserUpload = rootView.findViewById(R.id.fab_user_upload);
    recyclerView = rootView.findViewById(R.id.recycler_view_timeline);
  }

  @Override protected void initialiseListeners() {
    btnBack.setOnClickListener(this);
    fabUserUpload.setOnClickListener(this);
    // The presenter is created here rather than in initialiseView, and onRefresh guards against it
    // still being null.
    homePresenter = new HomePresenter(this);
  }

  private void prepareRecyclerView() {
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
  }

  /**
   * Back moves the main activity's pager to page 1; the cast requires the hosting activity to be
   * MainActivity.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab_user_upload:
        startActivity(new Intent(getActivity(), UserUploadActivity.class));
        break;
      case R.id.back:
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getViewPager().setCurrentItem(1);
        break;
    }
  }

  /**
   * Hides the progress bar whether or not saved rows are shown, and passes the presenter's message
   * on as a toast.
   */
  @Override public void onResponseFailure(String message) {
    progressBar.setVisibility(View.GONE);
    PrilerexToast.showToastWithMessage(message);
  }

  @Override public void onHomeResponseSuccess(HomeModel model) {

  }

  /**
   * The response is stored, the list is filled again from the saved copy in setUpFeedsData, and
   * ads are requested for it.
   */
  @Override public void onFeedsResponseSuccess(FeedsModel model) {
    //save the data
    Utilities.saveFeedsData(model);
    // Must follow the save, since setUpFeedsData reads the feed back from Utilities rather than
    // from model.
    setUpFeedsData();

    //load the native Ads
    loadNativeAds();
  }

  /* For Admob */

  private void loadNativeAds() {
    if (getActivity() != null) {
      // Without an attached activity there is no context for the loader, so no ads are requested.
      // The ads of an earlier batch are released; a new batch takes their place.
      for (UnifiedNativeAd ad : mNativeAds) {
        ad.destroy();
      }
      mNativeAds.clear();
      // The ad unit id is taken from a string resource.
      AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.ad_native_feed));
      adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
          // Each ad is kept as it arrives, but insertion waits until isLoading reports the batch
          // done, so all ads are spread in one pass.
          mNativeAds.add(unifiedNativeAd);
          if (!adLoader.isLoading()) {
            insertAdsInMenuItems();
          }
        }
      }).withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
              + " load another.");
          // A failed ad still ends its part of the batch, so if it was the last one outstanding
          // the ads that did arrive are inserted.
          if (!adLoader.isLoading()) {
            insertAdsInMenuItems();
          }
        }
      }).build();

      //LOAD THE ADS
      adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }
  }

  private void insertAdsInMenuItems() {
    // With no ads the list is left unchanged; this also keeps the division below from dividing by
    // zero.
    if (mNativeAds.size() <= 0) {
      return;
    }

    // Gap between ads, from the row count per ad. Example: 25 feed rows and 5 ads give offset
    // 25/5+1 = 6, so ads land at 2, 8, 14, 20 and 26, each index counted in the list as it grows,
    // leaving five feed rows between ads.
    int offset = (allFeedList.size() / mNativeAds.size()) + 1;
    // The first ad goes after the first two rows.
    int index = 2;
    for (UnifiedNativeAd ad : mNativeAds) {
      // stop once the position lies past the end of the list
      if (index > allFeedList.size()) {
        break;
      }
      allFeedList.add(index, ad);
      index = index + offset;
    }
    // A full refresh is used because several positions shift at once.
    if (timelineRecyclerViewAdapter != null)
      timelineRecyclerViewAdapter.notifyDataSetChanged();
  }

  @Override public void onDestroy() {
    // Native ads hold resources that are released through destroy before the fragment goes away.
    for (UnifiedNativeAd ad : mNativeAds) {
      ad.destroy();
    }
    super.onDestroy();
  }

  /*Swipe the refresh*/
  @Override public void onRefresh() {
    // A swipe only sends a new request; the list is rebuilt later in onFeedsResponseSuccess.
    if(homePresenter!=null)
      homePresenter.getFeedsData();
  }


  private class TimelineRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_FEED = 0, TYPE_AD = 1;
    private List<Object> feedList = new ArrayList<>();

    public TimelineRecyclerViewAdapter(List<Object> feedList) {
      // The list is kept by reference, so entries the fragment adds or clears are seen on the next
      // notify.
      this.feedList = feedList;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
        case TYPE_FEED: //timeline items
          View view =
              LayoutInflater.from(getActivity()).inflate(R.layout.item_timeline, parent, false);
          return new VHTimeline(view);
        case TYPE_AD: //admob
          View itemView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_adview_native_feed_new, parent, false);
          return new VHAdNative(itemView);
        default:
          // getItemViewType produces only the two codes above, so this branch is reached only if
          // that method changes.
          throw new RuntimeException("View not found");
      }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof VHTimeline) {
        VHTimeline viewHolder = (VHTimeline) holder;
        // A VHTimeline holder is created only for non-ad entries, so this cast matches what
        // getItemViewType decided.
        FeedsModel.Datum feed = (FeedsModel.Datum) feedList.get(position);
        // The feed type picks the action text and icon, compared case-insensitively: fab means
        // favourited, uploaded means added, and anything else is shown as a review.
        if (feed.getType().equalsIgnoreCase("fab")) {
          // The first name is wrapped in bold tags and parsed with Html.fromHtml, then followed by
          // the action string.
          viewHolder.tvUsernameAction.setText(Html.fromHtml(
              "<b>" + feed.getUser().getFirstName() + "</b> " + getResources().getString(
                  R.string.timeline_book_favourites)));
          viewHolder.ivFeedIcon.setImageResource(R.drawable.ic_bookmark_fill_24dp);
        } else if (feed.getType().equalsIgnoreCase("uploaded")) {
          viewHolder.tvUsernameAction.setText(Html.fromHtml(
              "<b>" + feed.getUser().getFirstName() + "</b> " + getResources().getString(
                  R.string.timeline_book_added)));
          viewHolder.ivFeedIcon.setImageResource(R.drawable.ic_add_new);
        } else {
          viewHolder.tvUsernameAction.setText(Html.fromHtml(
              "<b>" + feed.getUser().getFirstName() + "</b> " + getResources().getString(
                  R.string.timeline_book_review)));
          viewHolder.ivFeedIcon.setImageResource(R.drawable.ic_comment_fill);
        }
        //user profile picture [image]
        RequestOptions requestOptions = new RequestOptions();
        // If the profile image fails to load, the placeholder user drawable is shown instead.
        requestOptions.error(R.drawable.ic_placeholder_user);
        Glide.with(getActivity())
            .load(feed.getUser().getImage())
            .apply(requestOptions)
            .into(viewHolder.profilePicture);
        //book cover [image]
        Glide.with(getActivity()).load(feed.getBook().getFeaturedImage()).into(viewHolder.ivBookCover);
        //set values
        viewHolder.tvBookTitle.setText(feed.getBook().getName());
        // The description is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        viewHolder.tvBookDetail.setText(Html.fromHtml(feed.getBook().getDescription()));
        viewHolder.tvBookAuthor.setText(feed.getBook().getAuthorName());
        viewHolder.tvTime.setText(UtilitiesFunctions.durationEnglish(feed.getUpdatedTime()));
        //favourite counts
        if (Integer.parseInt(feed.getBook().getFavouriteCount().toString()) <= 1) {
          // The count is parsed from its string form; 0 and 1 both show the fixed fav_count text
          // with no number, while 5, for example, shows "5 " followed by fav_counts.
          viewHolder.tvFavCount.setText(getResources().getString(R.string.fav_count));
        } else {
          viewHolder.tvFavCount.setText(
              feed.getBook().getFavouriteCount() + " " + getResources().getString(R.string.fav_counts));
        }
        //reviews counts
        if (feed.getBook().getComment().size() <= 0) {
          // Reviews are counted by the comment list's size: 0 shows zero_quote alone, 1 shows "1 "
          // plus one_quote, and 3, for example, shows "3 " plus many_quote.
          viewHolder.tvReviewCount.setText(getResources().getString(R.string.zero_quote));
        } else if (feed.getBook().getComment().size() == 1) {
          viewHolder.tvReviewCount.setText(
              feed.getBook().getComment().size() + " " + getResources().getString(R.string.one_quote));
        } else {
          viewHolder.tvReviewCount.setText(feed.getBook().getComment().size() + " " + getResources().getString(R.string.many_quote));
        }
      }
      // Not an else of the check above, but the two holder types never overlap, so only one branch
      // runs.
      if (holder instanceof VHAdNative) {
        //admob section
        VHAdNative vhAdNative = (VHAdNative) holder;
        UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) feedList.get(position);
        populateNativeAdView(unifiedNativeAd, vhAdNative.getAdView());
      }
    }

    @Override public int getItemCount() {
      return (feedList != null) ? feedList.size() : 0;
    }

    @Override public void add(Object item) {

    }

    @Override public void clear() {

    }

    @Override
    public int getItemViewType(int position) {
      // The row kind is decided by each entry's class, so it follows the list after ads are
      // inserted.
      if (feedList.get(position) instanceof UnifiedNativeAd)
        return TYPE_AD;
      return TYPE_FEED;
    }

    private class VHTimeline extends RecyclerView.ViewHolder implements View.OnClickListener {

      private CircleImageView profilePicture;
      private TextView tvUsernameAction, tvTime;
      private TextView tvBookTitle, tvBookAuthor;
      private TextView tvBookDetail, tvFavCount, tvReviewCount;
      private ImageView ivBookCover, ivFeedIcon;
      LinearLayout llContainerBook;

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
        // Only the book block is clickable, not the whole row.
        llContainerBook.setOnClickListener(this);
      }

      @Override public void onClick(View v) {
        switch (v.getId()) {
          case R.id.ll_library_book:
            // A tap before the list is laid out again after a change has no row.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
              break;
            FeedsModel.Datum feed = (FeedsModel.Datum) feedList.get(getAdapterPosition());
            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            // The book id is passed as a string under the bookID key.
            intent.putExtra("bookID", feed.getBook().getId().toString());
            startActivity(intent);
            break;
        }
      }
    }

    private class VHAdNative extends RecyclerView.ViewHolder {
      private UnifiedNativeAdView adView;

      public UnifiedNativeAdView getAdView() {
        return adView;
      }

      VHAdNative(View view) {
        super(view);
        // Asset views are looked up and registered once per holder, while populateNativeAdView
        // fills them on each bind.
        adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
      }
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
      // Set other ad assets.
      ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
      ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

      // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
      // check before trying to display them.
      NativeAd.Image icon = nativeAd.getIcon();

      // Holders are recycled, so each optional view is hidden when its asset is missing and made
      // visible again when it is present.
      if (icon == null) {
        adView.getIconView().setVisibility(View.GONE);
      } else {
        ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
        adView.getIconView().setVisibility(View.VISIBLE);
      }

      if (nativeAd.getPrice() == null) {
        adView.getPriceView().setVisibility(View.GONE);
      } else {
        adView.getPriceView().setVisibility(View.VISIBLE);
        ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
      }

      if (nativeAd.getStore() == null) {
        adView.getStoreView().setVisibility(View.GONE);
      } else {
        adView.getStoreView().setVisibility(View.VISIBLE);
        ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
      }

      if (nativeAd.getStarRating() == null) {
        adView.getStarRatingView().setVisibility(View.GONE);
      } else {
        ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        adView.getStarRatingView().setVisibility(View.VISIBLE);
      }

      if (nativeAd.getAdvertiser() == null) {
        adView.getAdvertiserView().setVisibility(View.GONE);
      } else {
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
      }

      // This method tells the Google Mobile Ads SDK that you have finished populating your
      // native ad view with this native ad.
      adView.setNativeAd(nativeAd);
    }

  }

  @Override public void onResume() {
    super.onResume();
    try {
      // Keeps the soft keyboard hidden when the screen comes back; any exception here, such as one
      // from a null activity, is ignored.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    } catch (Exception e) {
    }
  }

}
