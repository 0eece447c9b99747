/*
 * Runs a live book search: each change to the query text asks SearchPresenter for results, which
 * are shown as a two-column grid of cover, title and author. Results come back through
 * onSearchResultSuccess or onSearchResultFailure, and both hide the progress bar. A success
 * replaces the inner adapter's single SearchModel and redraws the grid. Clearing the query drops
 * the model so the grid empties, and tapping a book opens DetailsActivity with that book's id.
 */
package com.prilerex.elibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.GridSpacingItemDecoration;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.SearchModel;
import com.prilerex.elibrary.presenters.SearchPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class SearchActivity extends PrilerexActivity implements SearchView.OnQueryTextListener, SearchPresenter.View {

    private RecyclerView recyclerViewBooks;
    private BookListRecyclerViewAdapter bookListRecyclerViewAdapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private SearchView searchView;

    /**
     * Created in initialiseListener with this activity as its view, so results come back to the
     * callbacks below.
     */
    private SearchPresenter searchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initialiseViews();
        initialiseListener();
        setUpRecyclerView();
        // The toolbar becomes the action bar, so its up arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void initialiseViews() {
        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search);
        progressBar = findViewById(R.id.progress_bar);
        recyclerViewBooks = findViewById(R.id.recycler_view_search_book);
    }

    @Override
    protected void initialiseListener() {
        searchPresenter = new SearchPresenter(this);
        searchView.setOnQueryTextListener(this);
    }

    private void setUpRecyclerView() {
        // Two columns; spanCount below repeats that value for the spacing decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerViewBooks.setLayoutManager(gridLayoutManager);
        int spanCount = 2;
        int spacing = 30;
        boolean includeEdge = true;
        recyclerViewBooks.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        bookListRecyclerViewAdapter = new BookListRecyclerViewAdapter();
        recyclerViewBooks.setAdapter(bookListRecyclerViewAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to SearchView's default handling; searching already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each keystroke with non-empty text sends a request, so several responses can be under
        // way for one typed word.
        if(!s.isEmpty()){
            if(UtilitiesFunctions.isNetworkAvailable(this)){
                // Shown before the request and hidden again by either callback.
                progressBar.setVisibility(View.VISIBLE);
                searchPresenter.getSearchResult(s);
            }else
                PrilerexToast.showToastWithMessage("No internet connection!");
        }else{
            progressBar.setVisibility(View.GONE);
            // A null model makes getItemCount return 0, so the grid empties.
            bookListRecyclerViewAdapter.searchedBookModel = null;
            bookListRecyclerViewAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Drops the search field's focus before leaving so the keyboard does not stay
                // open.
                searchView.clearFocus();
                super.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
       // Only the home case reaches this return.
       return false;
    }

    @Override
    public void onSearchResultSuccess(SearchModel searchedBookModel) {
        // A response that arrives after the query was cleared is not shown.
        if (searchView.getQuery().length() == 0)
            return;
        if(bookListRecyclerViewAdapter!=null){
            // clear() does nothing in this adapter; the old results are dropped by add below,
            // which replaces the model.
            bookListRecyclerViewAdapter.clear();
            bookListRecyclerViewAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
        // The response is serialised to JSON only to write it to the log.
        String json = new GsonBuilder().create().toJson(searchedBookModel);
        Log.e("onSearchResultSuccess: ", json);
        bookListRecyclerViewAdapter.add(searchedBookModel);
        bookListRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchResultFailure(String message) {
        progressBar.setVisibility(View.GONE);
        PrilerexToast.showToastWithMessage(message);
    }

    private class BookListRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {
        private SearchModel searchedBookModel;

        @Override
        public void add(Object type) {
            // Keeps only the latest model, so each response shows only its own results and earlier
            // ones are not merged in.
            searchedBookModel = PrilerexType.getType(type, SearchModel.class);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_books_content, parent, false);
            return new VHBook(view1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHBook vhBook = (VHBook) holder;
            // Each row shows the entry at its position in the model's data list.
            SearchModel.Datum datum = searchedBookModel.getData().get(position);
            vhBook.bookTitle.setText(datum.getName());
            vhBook.bookAuthor.setText(datum.getAuthorName());
            // Glide loads the cover from the entry's featured image into the row's image view.
            Glide.with(SearchActivity.this).load(datum.getFeaturedImage()).into(vhBook.bookImage);
        }

        public int containerHeightProducts(Activity activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Divides the screen width by 1.12, so a 1080-pixel-wide screen gives 964.
            return (int) (displayMetrics.widthPixels / 1.12);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while no model is set, so no row is bound before a response
            // arrives.
            return searchedBookModel != null ? searchedBookModel.getData().size() : 0;
        }

        @Override
        public void clear() {
        }

        private class VHBook extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView bookImage;
            private LinearLayout mainLayoutContainer;
            private TextView bookTitle, bookAuthor;

            public VHBook(View itemView) {
                super(itemView);
                mainLayoutContainer = itemView.findViewById(R.id.item_book);
                bookImage = itemView.findViewById(R.id.book_cover_image_view);
                bookTitle = itemView.findViewById(R.id.txt_book_title);
                bookAuthor = itemView.findViewById(R.id.txt_book_author);
                // Only the item container reacts to taps, and the switch in onClick matches its
                // id.
                mainLayoutContainer.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.item_book:
                        // A tap before the list is laid out again after a change has no row.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            break;
                        Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
                        // The book id is passed to DetailsActivity as the string extra "bookID",
                        // taken from the row's current adapter position.
                        intent.putExtra("bookID", searchedBookModel.getData().get(getAdapterPosition()).getId().toString());
                        startActivity(intent);
                        break;
                }
            }
        }
    }
}
