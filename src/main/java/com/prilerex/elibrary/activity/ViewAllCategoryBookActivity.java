/*
 * Grid of books for one category or one home list, chosen by the activity extra and identified by
 * catID. onCreate draws the saved copy at once and, if online, asks BookPresenter for fresh data.
 * The answer is saved under the same key and then redrawn from that saved copy. The inner adapter
 * holds a single FavouriteBookModel, and a tap on a book opens DetailsActivity with its id.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.GridSpacingItemDecoration;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.BookPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

/**
 * The books of a category (extra activity "category") or of a home list ("viewall") in a
 * two-column grid. The list is saved per key activity + catID and always drawn from that copy, so
 * it also shows offline.
 */
public class ViewAllCategoryBookActivity extends PrilerexActivity implements View.OnClickListener, BookPresenter.View {

    private ImageView back;
    private TextView tvHeading;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BookListRecyclerViewAdapter bookListRecyclerViewAdapter;
    private BookPresenter bookPresenter;
    private String activityFrom, catID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_category_book);
        // "category" selects the category request; any other value, including null, selects the
        // home-list request.
        activityFrom = getIntent().getStringExtra("activity");
        catID = getIntent().getStringExtra("catID");
        initialiseViews();
        initialiseListener();
        tvHeading.setText(getIntent().getStringExtra("category"));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 30, true));
        bookListRecyclerViewAdapter = new BookListRecyclerViewAdapter();
        recyclerView.setAdapter(bookListRecyclerViewAdapter);

        // A request goes out only when online, but setupBooks below runs either way, so a saved
        // list shows at once and again after the answer.
        if (UtilitiesFunctions.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            if ("category".equals(activityFrom)) {
                bookPresenter.getCategoryBook(catID);
            } else {
                bookPresenter.getHomeListBook(catID);
            }
        } else PrilerexToast.showToastWithMessage("No internet connection!");
        setupBooks();
    }

    @Override
    protected void initialiseViews() {
        back = findViewById(R.id.back);
        tvHeading = findViewById(R.id.tv_heading);
        recyclerView = findViewById(R.id.recycler_view_books);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialiseListener() {
        back.setOnClickListener(this);
        bookPresenter = new BookPresenter(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    private void setupBooks() {
        // The cache key joins the two extras; for example, activity "category" and catID "5" give
        // "category5".
        FavouriteBookModel favouriteBookModel = Utilities.getCategoryBookData(activityFrom + catID);
        if (favouriteBookModel != null) {
            // add does not notify the adapter, so the notify that follows is needed to redraw.
            bookListRecyclerViewAdapter.add(favouriteBookModel);
            bookListRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategoryBookResponseSuccess(FavouriteBookModel favouriteBookModel) {
        progressBar.setVisibility(View.GONE);
        // The answer is saved before setupBooks, which reads it back from storage.
        Utilities.saveCategoryBookData(favouriteBookModel, activityFrom + catID);
        setupBooks();
    }

    @Override
    public void onResponseFailure(String message) {
        progressBar.setVisibility(View.GONE);
        PrilerexToast.showToastWithMessage(message);
    }

    /**
     * Book details, comments and favourites are not asked for on this screen.
     */
    @Override
    public void onBookResponseSuccess(BookModel bookModel) {

    }

    @Override
    public void onCommentResponseSuccess(BookModel bookModel) {

    }

    @Override
    public void onFavouriteResponseSuccess(ServerModel serverModel) {

    }

    @Override
    public void onFavouriteResponseSuccess(FavouriteBookModel favouriteBookModel) {

    }

    /**
     * Holds one FavouriteBookModel; add replaces it.
     */
    private class BookListRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {
        /**
         * Replaced whole on each add; null until the first list arrives.
         */
        private FavouriteBookModel favouriteBookModel;

        @Override
        public void add(Object item) {
            favouriteBookModel = PrilerexType.getType(item, FavouriteBookModel.class);
        }

        @Override
        public void clear() {
            favouriteBookModel = null;
            // Unlike add, clear notifies the adapter itself.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_books_content, parent, false);
            return new VHBook(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHBook vhBook = (VHBook) holder;
            // position indexes straight into the books list, whose size is what getItemCount
            // reports.
            vhBook.bookTitle.setText(favouriteBookModel.getBooksList().get(position).getName());
            vhBook.bookAuthor.setText(favouriteBookModel.getBooksList().get(position).getAuthorName());
            Glide.with(ViewAllCategoryBookActivity.this)
                    .load(favouriteBookModel.getBooksList().get(position).getFeaturedImage())
                    .into(vhBook.bookImage);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no model or no list, so binding never runs without data.
            if (favouriteBookModel != null && favouriteBookModel.getBooksList() != null) {
                return favouriteBookModel.getBooksList().size();
            } else return 0;
        }

        private class VHBook extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView bookImage;
            private TextView bookTitle, bookAuthor;

            VHBook(View itemView) {
                super(itemView);
                LinearLayout mainLayoutContainer = itemView.findViewById(R.id.item_book);
                bookImage = itemView.findViewById(R.id.book_cover_image_view);
                bookTitle = itemView.findViewById(R.id.txt_book_title);
                bookAuthor = itemView.findViewById(R.id.txt_book_author);
                // A tap anywhere on the item's container opens the details.
                mainLayoutContainer.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewAllCategoryBookActivity.this, DetailsActivity.class);
                // The adapter position picks the book, and its id is passed as the string extra
                // bookID.
                intent.putExtra("bookID", favouriteBookModel.getBooksList().get(getAdapterPosition()).getId().toString());
                startActivity(intent);
            }
        }
    }
}
