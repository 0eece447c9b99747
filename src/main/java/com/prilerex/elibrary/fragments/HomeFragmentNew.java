/*
 * Builds the home screen: a header with the profile picture, an unseen-notice badge and a book
 * count, over a vertical list made of a search bar, a horizontal category strip, one horizontal
 * book shelf per home list entry, and a banner ad. HomePresenter fetches the data and calls back
 * onHomeResponseSuccess or onResponseFailure. Successful data is first saved through Utilities,
 * and setUpHomeData always reads it back from there, so saved data is shown even while offline.
 * onCreateView must run initialiseView before initialiseListeners, which creates the presenter,
 * and prepareRecyclerView before setUpHomeData, which fills the adapter. onResume fetches again
 * when flags saved in Utilities report changed interests or seen notifications.
 */
package com.prilerex.elibrary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.SearchActivity;
import com.prilerex.elibrary.activity.ViewAllCategoryBookActivity;
import com.prilerex.elibrary.dialogs.MaintenanceBreakDialogFragment;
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

import java.util.List;

@SuppressWarnings("unchecked")
public class HomeFragmentNew extends PrilerexFragment implements View.OnClickListener, HomePresenter.View {

    private RecyclerView recyclerView;
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    private Context context;
    private TextView headerTitle, headerSubTitle, tvNotifCount;
    private CircleImageView profilePicture;
    private ProgressBar progressBar;
    private HomePresenter homePresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cover size in pixels, set once in initialiseListeners; it stays 0 when no activity is
     * attached then, and shelves are then left without an adapter.
     */
    private int BOOK_COVER_WIDTH = 0;
    private int BOOK_COVER_HEIGHT = 0;

    @Override
    protected void initialiseView(View view) {
        progressBar = view.findViewById(R.id.progress_bar_main);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(R.id.recycler_view_main);
        headerTitle = view.findViewById(R.id.tv_header_title);
        headerSubTitle = view.findViewById(R.id.tv_header_sub_title);
        profilePicture = view.findViewById(R.id.profile_image);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        tvNotifCount = view.findViewById(R.id.txt_notif_count);
    }

    @Override
    protected void initialiseListeners() {
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });
        // Every getHomeData call (refresh, onCreateView, onResume) uses this presenter, so
        // initialiseListeners must run before any of them.
        homePresenter = new HomePresenter(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                homePresenter.getHomeData();
            }
        });

        // Calculate the book image container measurement
        if (getActivity() != null){
            BOOK_COVER_WIDTH = UtilitiesFunctions.containerBookWidthHeader(getActivity());
            BOOK_COVER_HEIGHT = UtilitiesFunctions.containerBookHeightHeader(getActivity());

        }

    }

    private void setupUserData() {
        // Reads the stored login response, so a logged-in user with details must already be saved.
        String imageUrl = Utilities.getLoginResponse().getUserDetails().getImageUrl();
        Glide.with(context).load(imageUrl).into(profilePicture);
    }

    private void prepareRecyclerView() {
        homeRecyclerViewAdapter = new HomeRecyclerViewAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeRecyclerViewAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        // The completion listener is empty; ads are requested later, when VHAdView holders are
        // created.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        initialiseView(view);
        // Assigned before setupUserData and the adapters, which pass this context to Glide.
        context = getActivity();
        initialiseListeners();
        prepareRecyclerView();
        setupUserData();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (UtilitiesFunctions.isNetworkAvailable(getActivity())) {
            homePresenter.getHomeData();
        } else {
            PrilerexToast.showToastWithMessage("No internet connection!");
            progressBar.setVisibility(View.GONE);
        }
        // Shows whatever home data was saved earlier, at once, while the request runs or when
        // offline; with nothing saved, the list stays empty.
        setUpHomeData();
        return view;
    }

    @Override
    public void onHomeResponseSuccess(HomeModel homeModel) {
        // Saved before the detach check, so a response that arrives late still updates the data
        // the next screen reads.
        Utilities.saveHomeData(homeModel);
        // Once the user has left and the fragment is detached, the data is only saved.
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        setUpHomeData();
        // During a pull-to-refresh the adapter is cleared and filled again from the saved data
        // before the spinner is stopped.
        if (swipeRefreshLayout.isRefreshing() && homeRecyclerViewAdapter !=null){
            homeRecyclerViewAdapter.clear();
            setUpHomeData();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseFailure(String message) {
        // Every failure shows the maintenance sheet, whatever the message says.
        show500ErrorDialog();
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void show500ErrorDialog() {
        // Nothing is shown once the user has left and the fragment is detached. A screen that
        // is only stopped keeps the sheet for the user's return.
        if (getActivity() == null)
            return;
        MaintenanceBreakDialogFragment dialog = new MaintenanceBreakDialogFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // commitAllowingStateLoss lets the sheet be added after the activity's state is saved,
        // where commit would throw.
        fm.beginTransaction().add(dialog, "error").commitAllowingStateLoss();
    }

    @Override
    public void onFeedsResponseSuccess(FeedsModel feedsModel) {

    }

    private void setUpHomeData(){
        HomeModel homeModel = Utilities.getHomeData();
        if (homeModel != null) {
            // A null count leaves the badge as it was; 0 or less hides it; 1 to 99 shows the
            // number; more than 99 shows "99+", e.g. 150 becomes "99+".
            if (homeModel.getUnseenNotice() != null) {
                if (homeModel.getUnseenNotice() > 0) {
                    if (homeModel.getUnseenNotice() > 99) {
                        tvNotifCount.setText("99+");
                    } else {
                        tvNotifCount.setText(homeModel.getUnseenNotice().toString());
                    }
                    tvNotifCount.setVisibility(View.VISIBLE);
                } else {
                    tvNotifCount.setVisibility(View.GONE);
                }
            }
            // The header reads, for example, "120 " followed by the books_available string.
            if (homeModel.getTotalBook() != null) {
                headerSubTitle.setText(homeModel.getTotalBook() + " " + getResources().getString(R.string.books_available));
            }
            // The adapter's add replaces its model rather than appending, so repeated calls keep a
            // single model.
            homeRecyclerViewAdapter.add(Utilities.getHomeData());
            homeRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private class HomeRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        /**
         * The one model all rows are drawn from; null makes getItemCount return 0.
         */
        private HomeModel homeModel;
        private final int TYPE_SEARCH = 0;
        private final int TYPE_CATEGORY = 1;
        private final int TYPE_FOOTER = 2;
        private final int TYPE_AD = 3;

        VHSearch vhSearch;
        VHCategory vhCategory;
        VHFooter vhFooter;

        @Override
        public void add(Object object) {
            // Swaps the model in without notifying; callers call notifyDataSetChanged afterwards.
            homeModel = PrilerexType.getType(object, HomeModel.class);
        }

        @Override
        public void clear() {
            homeModel = null;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each type returned by getItemViewType has a layout here; any other value throws.
            if (viewType == TYPE_SEARCH) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_homepage_search, parent, false);
                return new VHSearch(view);
            } else if (viewType == TYPE_CATEGORY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_category, parent, false);
                return new VHCategory(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_featured, parent, false);
                return new VHFooter(view);
            } else if (viewType == TYPE_AD){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adview_homepage, parent, false);
                return new VHAdView(view);
            }else {
                throw new RuntimeException("View not found");
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VHSearch) {
                // The search row needs no data; its clicks are wired in the holder's constructor.
                vhSearch = (VHSearch) holder;
            } else if (holder instanceof VHCategory) {
                vhCategory = (VHCategory) holder;
                prepareCategoryRecyclerView(vhCategory.recyclerViewCategory, homeModel.getCategoriesList());
            } else if (holder instanceof VHFooter) {
                vhFooter = (VHFooter) holder;
                // Positions 0 and 1 are the search and category rows, so the shelf at position p
                // shows home list entry p - 2; with 3 entries, positions 2, 3 and 4 show entries
                // 0, 1 and 2.
                prepareFooterRecyclerView(vhFooter.recyclerViewFooter, homeModel.getHomeList().get(position - 2).getBooklists());
                vhFooter.tvTitle.setText(homeModel.getHomeList().get(position - 2).getTitle());
            } else if (holder instanceof VHAdView){
                // The ad is loaded when its view holder is created
            }
        }

        private void prepareCategoryRecyclerView(RecyclerView recyclerView, List<HomeModel.CategoriesList> homeCategoriesList) {
            CategoryRecyclerViewAdapter categoryRecyclerViewAdapter = new CategoryRecyclerViewAdapter(homeCategoriesList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(categoryRecyclerViewAdapter);
        }

        private void prepareFooterRecyclerView(RecyclerView recyclerViewFooter, List<HomeModel.HomeList.Booklist> booklists) {
            if (getActivity() != null){
                // A shelf is left without an adapter while either cover dimension is 0.
                if (BOOK_COVER_WIDTH != 0 && BOOK_COVER_HEIGHT != 0) {
                    FooterRecyclerViewAdapter footerRecyclerViewAdapter = new FooterRecyclerViewAdapter(booklists, BOOK_COVER_WIDTH, BOOK_COVER_HEIGHT);
                    recyclerViewFooter.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    recyclerViewFooter.setAdapter(footerRecyclerViewAdapter);
                }
            }

        }

        @Override
        public int getItemCount() {
            // Rows are search, category, one per home list entry, and the ad; 3 entries give 6
            // rows, with the ad at position 5.
            return homeModel != null ? homeModel.getHomeList().size() + 3 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The first two checks win for positions 0 and 1, the last position is the ad, and
            // every position between is a shelf.
            if (isTypeSearch(position)) {
                return TYPE_SEARCH;
            } else if (isTypeCategory(position)) {
                return TYPE_CATEGORY;
            } else if (isTypeAd(position)){
                return TYPE_AD;
            }else {
                return TYPE_FOOTER;
            }
        }

        private boolean isTypeAd(int position) {
            // The last row, at home list size + 2.
            return position == homeModel.getHomeList().size() + 2;
        }

        private boolean isTypeCategory(int position) {
            return position == 1;
        }

        private boolean isTypeSearch(int position) {
            return position == 0;
        }

        private class VHSearch extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CardView cvSearch;
            private TextView etSearch;

            VHSearch(@NonNull View itemView) {
                super(itemView);
                cvSearch = itemView.findViewById(R.id.cv_search);
                etSearch = itemView.findViewById(R.id.etxt_search);
                cvSearch.setOnClickListener(this);
                etSearch.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Tapping either the card or the text field opens search, so the field never takes
                // typing here.
                if (view.getId() == R.id.cv_search || view.getId() == R.id.etxt_search) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            }
        }

        private class VHCategory extends RecyclerView.ViewHolder {
            private RecyclerView recyclerViewCategory;

            VHCategory(@NonNull View itemView) {
                super(itemView);
                recyclerViewCategory = itemView.findViewById(R.id.recycler_view_category);
            }
        }

        private class VHFooter extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RecyclerView recyclerViewFooter;
            private TextView tvTitle, tvViewAll;

            VHFooter(@NonNull View itemView) {
                super(itemView);
                recyclerViewFooter = itemView.findViewById(R.id.recycler_view_featured);
                tvTitle = itemView.findViewById(R.id.tv_featured_title);
                tvViewAll = itemView.findViewById(R.id.tv_featured_view_all);
                tvViewAll.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.tv_featured_view_all) {
                    Intent intent = new Intent(getActivity(), ViewAllCategoryBookActivity.class);
                    intent.putExtra("activity", "viewall");
                    // Uses the same minus-2 offset as binding to find the shelf's home list entry,
                    // passing its id as a string.
                    intent.putExtra("catID", homeModel.getHomeList().get(getAdapterPosition() - 2).getId().toString());
                    intent.putExtra("category", homeModel.getHomeList().get(getAdapterPosition() - 2).getTitle());
                    startActivity(intent);
                }
            }
        }

        private class VHAdView extends RecyclerView.ViewHolder{
            private AdView adView;

            public VHAdView(@NonNull View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.adView);
                // A new ad is requested each time an ad holder is created, not on each bind.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    private class CategoryRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private List<HomeModel.CategoriesList> homeCategoriesList;

        CategoryRecyclerViewAdapter(List<HomeModel.CategoriesList> homeCategoriesList) {
            // The list is kept as given; add and clear do nothing, so this adapter only changes by
            // being replaced.
            this.homeCategoriesList = homeCategoriesList;
        }

        @Override
        public void add(Object object) {

        }

        @Override
        public void clear() {

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_content, parent, false);
            return new VHCategoryContent(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VHCategoryContent vhCategoryContent = (VHCategoryContent) holder;
            // Loads the category image through Glide with the fragment's context.
            Glide.with(context).load(homeCategoriesList.get(position).getImage()).into(vhCategoryContent.categoryImageView);
            vhCategoryContent.categoryTextView.setText(homeCategoriesList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return homeCategoriesList.size();
        }

        private class VHCategoryContent extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView categoryImageView;
            private TextView categoryTextView;

            public VHCategoryContent(@NonNull View itemView) {
                super(itemView);
                categoryImageView = itemView.findViewById(R.id.category_image_view);
                categoryTextView = itemView.findViewById(R.id.category_text_view);
                categoryImageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.category_image_view) {
                    // open ViewAllCategoryBookActivity for further action
                    Intent intent = new Intent(getActivity(), ViewAllCategoryBookActivity.class);
                    // Sends "category" as the "activity" extra, where a shelf's View all link
                    // sends "viewall"; both pass the id as a string in "catID" and the name in
                    // "category".
                    intent.putExtra("catID", homeCategoriesList.get(getAdapterPosition()).getId().toString());
                    intent.putExtra("activity", "category");
                    intent.putExtra("category", homeCategoriesList.get(getAdapterPosition()).getName());
                    startActivity(intent);
                }
            }
        }
    }

    private class FooterRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {

        private List<HomeModel.HomeList.Booklist> bookList;
        private int COVER_HEIGHT = 0;
        private int COVER_WIDTH = 0;

        FooterRecyclerViewAdapter(List<HomeModel.HomeList.Booklist> booklist, int width, int height) {
            this.bookList = booklist;
            this.COVER_HEIGHT = height;
            this.COVER_WIDTH = width;
        }

        @Override
        public void add(Object object) {

        }

        @Override
        public void clear() {

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_content, parent, false);
            return new VHFooterContent(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VHFooterContent vhFooterContent = (VHFooterContent) holder;

            // The cover_not_available drawable is shown when a cover fails to load.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.cover_not_available);
            // Each cover container gets the fixed size worked out by the fragment, so all covers
            // in a shelf match.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(COVER_WIDTH, COVER_HEIGHT);
            vhFooterContent.bookContainer.setLayoutParams(params);


            Glide.with(context).load(bookList.get(position).getFeaturedImage()).apply(requestOptions).into(vhFooterContent.bookCover);
            vhFooterContent.txtTitle.setText(bookList.get(position).getName());
            vhFooterContent.txtBookAuthor.setText("by " + bookList.get(position).getAuthorName());
        }

        @Override
        public int getItemCount() {
            // A null book list shows an empty shelf rather than failing.
            return bookList != null ? bookList.size() : 0;
        }

        private class VHFooterContent extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView bookCover;
            private TextView txtTitle, txtBookAuthor;
            private LinearLayout item_book;
            private FrameLayout bookContainer;

            VHFooterContent(@NonNull View itemView) {
                super(itemView);
                bookCover = itemView.findViewById(R.id.book_cover_image_view);
                txtTitle = itemView.findViewById(R.id.txt_book_title);
                txtBookAuthor = itemView.findViewById(R.id.txt_book_author);
                item_book = itemView.findViewById(R.id.item_book);
                bookContainer = itemView.findViewById(R.id.book_container);
                // The whole book item is clickable; it opens DetailsActivity with the book id as a
                // string.
                item_book.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_book) {
                    // open DetailsActivity for further action
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("bookID", bookList.get(getAdapterPosition()).getId().toString());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        boolean isChange = Utilities.isPhotoChange();
        // The picture is reloaded once per change, then the flag is reset so later resumes skip
        // it.
        if (isChange) {
            Glide.with(getActivity()).load(Utilities.getLoginResponse().getUserDetails().getImageUrl()).into(profilePicture);
            Utilities.savePhotoChange(false);
        }
        // Either flag triggers a single fetch, and both are cleared together.
        if (Utilities.isInterestChoose() || Utilities.isNotificationSeen()) {
            homePresenter.getHomeData();
            Utilities.saveInterestChoose(false);
            Utilities.saveNotificationSeen(false);
        }
    }
}
