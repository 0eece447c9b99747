/*
 * Shows the details of one book, picked by the "bookID" intent extra, and lets the user read,
 * watch or listen to it, bookmark it, review it and share it. onCreate asks BookPresenter for
 * fresh details when online, and at once draws whatever copy is cached in Utilities. Each success
 * callback saves the server model into that cache and redraws from it through setupBookDetailData,
 * so the screen always renders the cached copy. The page is a RecyclerView with five fixed rows
 * whose adapter nests a comment list and a similar-books list. Opening a PDF needs storage
 * permissions first.
 */
package com.prilerex.elibrary.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.dialogs.SelectReaderDialogFragment;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexRecyclerViewAdapter;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.helper.PrilerexType;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.BookPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

/**
 * Acts as the BookPresenter view, so the presenter answers through the on...Response callbacks
 * below. It also handles clicks for the five toolbar and action buttons in onClick.
 */
public class DetailsActivity extends PrilerexActivity implements View.OnClickListener , BookPresenter.View {

    private ProgressBar progressBar;
    private FloatingActionButton floatingActionButton;

    private ImageView btnBack, btnFavourite, btnShare, btnReview;
    private TextView btnReadBook;

    private RecyclerView detailRecyclerView;

    private Dialog dialog;

    /**
     * Pixel height for the header's cover container, from
     * UtilitiesFunctions.containerHeightHeader. The header binding reads this field directly.
     */
    private int BOOK_COVER_HEIGHT;

    private BookPresenter bookPresenter;

    /**
     * Only url starts as an empty string; the others stay null until setupBookDetailData finds a
     * cached model. bookID stays null when the intent has no extras.
     */
    private String bookID, bookUrl, bookType, bookTitle, url = "";

    private DetailRecyclerViewAdapter detailRecyclerViewAdapter;
    /**
     * Whether the book is bookmarked. It is set from the cached model's favourite value and
     * flipped only when the server confirms a change.
     */
    private boolean favourite;
    private BookModel bookModel;

    /**
     * checkPermissions needs both of these granted. showReaderDialog requests them with request
     * code 1, which onRequestPermissionsResult matches.
     */
    private String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // picks up the light or dark styles.
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        // Without extras bookID remains null, and that null is what gets passed to the presenter
        // and the cache lookup.
        Bundle b = getIntent().getExtras();
        if (b != null)
            bookID = b.getString("bookID");

        // Order matters here. initialiseListener creates bookPresenter, which the network call
        // below uses, and prepareRecyclerView creates the adapter that setupBookDetailData fills.
        initialiseViews();
        initialiseListener();
        prepareRecyclerView();

        // When online, the request starts and the progress bar shows until a response or failure
        // callback hides it. When offline, only a toast is shown.
        if (UtilitiesFunctions.isNetworkAvailable(this)) {
            bookPresenter.getBookDetail(bookID);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            PrilerexToast.showToastWithMessage("No internet connection!");
        }
        // Draws the cached copy straight away, even offline. If nothing is cached, the adapter
        // stays empty (zero rows) until a response arrives.
        setupBookDetailData();
    }

    @Override
    protected void initialiseViews() {
        progressBar = findViewById(R.id.progress_bar_detail);
        btnBack = findViewById(R.id.back);
        detailRecyclerView = findViewById(R.id.recycler_view_detail);
        btnReadBook = findViewById(R.id.btn_read);
        btnFavourite = findViewById(R.id.add_to_fav);
        btnReview = findViewById(R.id.book_review);
        btnShare = findViewById(R.id.share);
        floatingActionButton = findViewById(R.id.fab_id);
        favourite = false;
        BOOK_COVER_HEIGHT = UtilitiesFunctions.containerHeightHeader(this);
    }

    @Override
    protected void initialiseListener() {
        btnBack.setOnClickListener(this);
        btnReadBook.setOnClickListener(this);
        btnFavourite.setOnClickListener(this);
        btnReview.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back to the header row at position 0.
                detailRecyclerView.smoothScrollToPosition(0);
            }
        });
        // The presenter receives this activity as its view, so its results come back to the
        // callbacks below.
        bookPresenter = new BookPresenter(this);
    }

    /**
     * Reads the cached model for bookID and copies type, URL and title into fields that onClick
     * and the header binding use. If nothing is cached, the method does nothing.
     */
    private void setupBookDetailData() {
        bookModel = Utilities.getBookDetailData(bookID);
        if (bookModel != null) {
            bookType = bookModel.getBook().getType();
            bookUrl = bookModel.getBook().getUrl();
            bookTitle = bookModel.getBook().getName();
            url = bookUrl;
            // The button label follows the content type. A type other than the three listed leaves
            // the label as the layout sets it.
            switch (bookType) {
                case "File":
                    btnReadBook.setText(getResources().getString(R.string.read));
                    break;
                case "Video":
                    btnReadBook.setText(getResources().getString(R.string.watch));
                    break;
                case "Audio":
                    btnReadBook.setText(getResources().getString(R.string.listen));
                    break;
            }
            // A null favourite value leaves both the flag and the icon as they were.
            if (bookModel.getBook().getFavourite() != null) {
                if (bookModel.getBook().getFavourite() == 1) {
                    favourite = true;
                    btnFavourite.setImageResource(R.drawable.ic_bookmark_fill_24dp);
                } else {
                    favourite = false;
                    btnFavourite.setImageResource(R.drawable.ic_bookmark_unfill_24dp);
                }
            }
            // clear drops the old model and notifies, then add stores the new one. The final
            // notify makes the adapter report its five rows again.
            detailRecyclerViewAdapter.clear();
            detailRecyclerViewAdapter.add(bookModel);
            detailRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter gets the cover height computed in initialiseViews, so initialiseViews must run
     * first.
     */
    private void prepareRecyclerView() {
        detailRecyclerViewAdapter = new DetailRecyclerViewAdapter(BOOK_COVER_HEIGHT);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        detailRecyclerView.setLayoutManager(linearLayoutManager);
        detailRecyclerView.setAdapter(detailRecyclerViewAdapter);

        detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later rows, so the button hides;
                // scrolling back shows it. The visibility checks keep hide or show from being
                // called on every scroll frame.
                if (dy > 0 && floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.hide();
                } else if (dy < 0 && floatingActionButton.getVisibility() != View.VISIBLE) {
                    floatingActionButton.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Clicks are ignored until a cached model and an ID exist.
            case R.id.add_to_fav: {
                if (bookModel != null && bookID != null) {
                    // Adding needs a connection. The filled icon and toast appear before the
                    // server answers, and the favourite flag itself changes only in
                    // onFavouriteResponseSuccess.
                    if (!favourite) {
                        if (UtilitiesFunctions.isNetworkAvailable(this)) {
                            btnFavourite.setImageResource(R.drawable.ic_bookmark_fill_white_24dp);
                            Toast.makeText(this, "Book added to reading list.", Toast.LENGTH_SHORT).show();
                            bookPresenter.sendUserFavourite(bookID, "1");
                        } else {
                            PrilerexToast.showToastWithMessage("No internet connection!");
                        }
                    } else {
                        // Removal sends "0" with no connectivity check. The icon changes only when
                        // the server confirms.
                        bookPresenter.sendUserFavourite(bookID, "0");
                    }
                }

                break;
            }
            case R.id.back: {
                finish();
                break;
            }
            case R.id.book_review: {
                if (bookModel != null && bookID != null) {
                    writeReviewDialogue();
                }
                break;
            }
            // Opening content needs a model and a non-null URL; otherwise the user sees "Unable to
            // open book!".
            case R.id.btn_read: {
                if (bookModel != null) {
                    if (bookUrl != null) {
                        // The read is reported to the presenter first, whichever content type
                        // follows.
                        bookPresenter.readBook(bookID);
                        switch (bookType) {
                            // Audio and video go to their player activities with the URL and the
                            // title as extras.
                            case "Audio": {
                                Intent intent = new Intent(this, AudioBookPlayerActivity.class);
                                intent.putExtra("bookUrl", bookUrl);
                                intent.putExtra("bookTitle", bookTitle);
                                startActivity(intent);
                            }
                            break;
                            case "Video": {
                                Intent intent = new Intent(this, VideoBookPlayerActivity.class);
                                intent.putExtra("bookUrl", bookUrl);
                                intent.putExtra("bookTitle", bookTitle);
                                startActivity(intent);
                            }
                            break;
                            case "File": {
                                // Only URLs ending in ".pdf" are handled; any other file URL leads
                                // to no action.
                                if (bookUrl.endsWith(".pdf")) {
                                    // The local file name is the title with all whitespace removed
                                    // plus ".pdf", so "War and Peace" is looked up as
                                    // "WarandPeace.pdf". A true flag tells the reader dialog to
                                    // use that stored copy.
                                    if (UtilitiesFunctions.fileExist(this, bookTitle.replaceAll("\\s", "") + ".pdf")) {
                                        showReaderDialog(bookTitle, "reader", "pdf", bookUrl, true);
                                    } else {
                                        showReaderDialog(bookTitle, "reader", "pdf", bookUrl, false);
                                    }
                                }
                            }
                            break;
                        }
                    } else {
                        PrilerexToast.showToastWithMessage("Unable to open book!");
                    }
                }
                break;
            }
            case R.id.share: {
                // Uses the title last set by setupBookDetailData.
                shareAppIntent(this, bookTitle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * If either storage permission is missing, this only starts the permission request and
     * returns. The user has to tap again after granting to get the dialog. tag is the fragment
     * manager tag.
     */
    private void showReaderDialog(String bookTitle, String tag, String internalTag, String pdfUrl, boolean isOfflineUrl) {
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            SelectReaderDialogFragment readerDialogFragment = SelectReaderDialogFragment.
                    newInstance(internalTag, pdfUrl, isOfflineUrl, bookTitle);

            readerDialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

    private void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBookResponseSuccess(BookModel bookModel) {
        // The model is saved before the null check, so a null response is also passed to the
        // cache. The redraw then reads back from the cache rather than from the argument.
        Utilities.saveBookDetailData(bookModel, bookID);
        if (bookModel != null && bookModel.getBook() != null) {
            setupBookDetailData();
            hideProgressBar();
            // A pending review dialog is closed and the keyboard is kept hidden once new details
            // arrive.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void onCommentResponseSuccess(BookModel bookModel) {
        Utilities.saveBookDetailData(bookModel, bookID);
        PrilerexToast.showToastWithMessage("Thank you for your review!");

        if (bookModel != null && bookModel.getBook() != null) {
            setupBookDetailData();
            hideProgressBar();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void onCategoryBookResponseSuccess(FavouriteBookModel favouriteBookModel) {

    }

    /**
     * Flips the local flag to match the confirmed change. Adding uses the white filled icon;
     * removing restores the outline icon and shows a toast. In both cases a true flag is stored
     * through Utilities.saveFavouriteChoose.
     */
    @Override
    public void onFavouriteResponseSuccess(ServerModel serverModel) {
        if (!favourite) {
            btnFavourite.setImageResource(R.drawable.ic_bookmark_fill_white_24dp);
            favourite = true;
        } else {
            btnFavourite.setImageResource(R.drawable.ic_bookmark_unfill_24dp);
            Toast.makeText(this, "Book removed from reading list.", Toast.LENGTH_SHORT).show();
            favourite = false;
        }
        Utilities.saveFavouriteChoose(true);
    }

    /**
     * Only hides the progress bar and shows the message. The review dialog and the favourite icon
     * are left as they are.
     */
    @Override
    public void onResponseFailure(String failureMessage) {
        hideProgressBar();
        PrilerexToast.showToastWithMessage(failureMessage);
    }

    @Override
    public void onFavouriteResponseSuccess(FavouriteBookModel favouriteBookModel) {

    }

    /**
     * Keeps its own copy of the model and lays out rows by fixed position, not by list data. Child
     * adapters for comments and similar books are created on each bind of those rows.
     */
    private class DetailRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {
        private final int TYPE_HEADER = 0;
        private final int TYPE_COMMENT = 1;
        /**
         * Positions that are neither header, comment nor similar books fall through to this type.
         */
        private final int TYPE_AD = 3;
        private final int TYPE_FOOTER = 4;
        private BookModel bookModel;
        /**
         * Replaced by the constructor argument. Header binding reads the outer BOOK_COVER_HEIGHT
         * instead of this field.
         */
        private int BOOK_HEIGHT = 120;

        public DetailRecyclerViewAdapter(int book_cover_height) {
            BOOK_HEIGHT = book_cover_height;
        }

        @Override
        public void add(Object object) {
            // Converts the incoming object to BookModel through PrilerexType. It does not notify;
            // the caller does.
            bookModel = PrilerexType.getType(object, BookModel.class);
        }

        @Override
        public void clear() {
            // Notifying here makes getItemCount report zero right away, which removes every row.
            bookModel = null;
            notifyDataSetChanged();

        }

        @Override
        public int getItemViewType(int position) {
            // With five rows, position 0 maps to the header, 2 to comments and 3 to similar books.
            // Positions 1 and 4 both get the ad type.
            if (isTypeHeader(position)) return TYPE_HEADER;
            else if (isTypeComment(position)) return TYPE_COMMENT;
            else if (isTypeSimilarBooks(position)) return TYPE_FOOTER;
            else return TYPE_AD;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case TYPE_HEADER: {
                    View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_details_header, viewGroup, false);
                    return new VHHeader(view);
                }

                case TYPE_COMMENT: {
                    View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_detail_comment, viewGroup, false);
                    return new VHComment(view);
                }
                case TYPE_FOOTER: {
                    View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_homepage_featured, viewGroup, false);
                    return new VHFooter(view);
                }
                case TYPE_AD: {
                    // The ad row is inflated with the parent's context; the other rows use the
                    // activity.
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adview_details, viewGroup, false);
                    return new VHAdView(view);
                }
                default:
                    // getItemViewType returns only the four handled types, so this is reached only
                    // for any other value.
                    throw new RuntimeException("View not found");
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof VHHeader) {
                VHHeader vhHeader = (VHHeader) viewHolder;
                // Wraps width, takes the precomputed height and centres the cover container.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, BOOK_COVER_HEIGHT);
                layoutParams.gravity = Gravity.CENTER;
                vhHeader.ivBookCoverParnet.setLayoutParams(layoutParams);

                // A missing image URL falls back to the bundled "cover not available" drawable.
                if (bookModel.getBook().getFeaturedImage() != null)
                    Glide.with(DetailsActivity.this).
                            load(bookModel.getBook().getFeaturedImage()).
                            into(vhHeader.ivBookCover);
                else
                    Glide.with(DetailsActivity.this).
                            load(R.drawable.cover_not_available).
                            into(vhHeader.ivBookCover);

                vhHeader.bookTitle.setText(bookModel.getBook().getName());
                String date = bookModel.getBook().getPublishedDate();
                // With no published date, the date view keeps whatever text the layout gives it.
                if (date != null) {
                    String finalDate = UtilitiesFunctions.formatToClientDateFull(date);
                    vhHeader.publishDate.setText("Added to elibrary on " + finalDate);
                }
                vhHeader.bookCategory.setText(bookModel.getBook().getCategory());
                vhHeader.bookAuthor.setText("By " + bookModel.getBook().getAuthorName());
                // The description is treated as HTML, so its markup is rendered as styled text.
                vhHeader.etxtBookSynopsis.setText(Html.fromHtml(bookModel.getBook().getDescription()));
                // Uses the activity's bookType field. "File" becomes "e-Book", "Audio" becomes
                // "Audio Book", and every other value gets the video icon with its type plus "
                // Book".
                if (bookType.equals("File")) {
                    Drawable imgIcon = getResources().getDrawable(R.drawable.ic_pdf);
                    vhHeader.bookType.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
                    vhHeader.bookType.setText("e-Book");
                } else if (bookType.equals("Audio")) {
                    Drawable imgIcon = getResources().getDrawable(R.drawable.ic_audio);
                    vhHeader.bookType.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
                    vhHeader.bookType.setText(bookType + " " + "Book");
                } else {
                    Drawable imgIcon = getResources().getDrawable(R.drawable.ic_video);
                    vhHeader.bookType.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
                    vhHeader.bookType.setText(bookType + " " + "Book");
                }

            } else if (viewHolder instanceof VHComment) {
                VHComment vhComment = (VHComment) viewHolder;
                UtilitiesFunctions.setTypeFaceBold(DetailsActivity.this, vhComment.tvCommentTitle);
                // With three comments the count reads "( 3 )"; with none it shows an invitation
                // instead. The comment list must be non-null here.
                if (bookModel.getBook().getComment().size() > 0) {
                    vhComment.tvCommentCount.setText("( " + bookModel.getBook().getComment().size() + " )");
                } else {
                    vhComment.tvCommentCount.setText("( Say Something & Share  )");
                }
                prepareCommentRecyclerView(vhComment.recyclerViewComment, bookModel.getBook().getComment());
            } else if (viewHolder instanceof VHFooter) {
                VHFooter vhFooter = (VHFooter) viewHolder;
                // When the similar-books list is null, the container's visibility is left as
                // inflated or as last bound. When it is empty, the whole section is hidden.
                if (bookModel.getSimilarBooks() != null) {
                    if (bookModel.getSimilarBooks().size() > 0) {
                        vhFooter.mainContainerLayout.setVisibility(View.VISIBLE);
                        UtilitiesFunctions.setTypeFaceBold(DetailsActivity.this, vhFooter.tvFeaturedTitle);
                        UtilitiesFunctions.setTypeFaceBold(DetailsActivity.this, vhFooter.tvViewAll);
                        vhFooter.tvFeaturedTitle.setText("Recommend for you");
                        prepareFooterRecyclerView(vhFooter.recyclerViewFooter, bookModel.getSimilarBooks());
                    } else {
                        vhFooter.mainContainerLayout.setVisibility(View.GONE);
                    }
                }
            } else if (viewHolder instanceof VHAdNative) {
                final VHAdNative vhAdView = (VHAdNative) viewHolder;
                vhAdView.mAdView.loadAd(new AdRequest.Builder().build());
            }
        }


        @Override
        public int getItemCount() {
            if (bookModel != null && bookModel.getBook() != null) {
                // The row count is fixed at five once a book is present, whatever the comment or
                // similar-book counts. Zero means nothing is drawn at all.
                return 5;
            } else {
                return 0;
            }

        }

        /**
         * The comment list scrolls vertically inside the comment row.
         */
        private void prepareCommentRecyclerView(RecyclerView recyclerView, List<BookModel.Book.Comment> bookReviewList) {
            CommentRecyclerViewAdapter commentRecyclerViewAdapter = new CommentRecyclerViewAdapter(bookReviewList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(commentRecyclerViewAdapter);
        }

        private void prepareFooterRecyclerView(RecyclerView recyclerView, List<BookModel.SimilarBook> bookFooterList) {
            FooterRecyclerViewAdapter footerRecyclerViewAdapter = new FooterRecyclerViewAdapter(bookFooterList);
            // Similar books scroll horizontally inside the footer row.
            recyclerView.setLayoutManager(new LinearLayoutManager(DetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(footerRecyclerViewAdapter);
        }

        private boolean isTypeComment(int position) {
            return position == 2;
        }

        private boolean isTypeHeader(int position) {
            return position == 0;
        }

        private boolean isTypeSimilarBooks(int position) {
            return position == 3;
        }

        /**
         * Holds the views of the header row: cover image, its container, title, date, category,
         * author, synopsis and type label.
         */
        private class VHHeader extends RecyclerView.ViewHolder {

            private TextView bookTitle, publishDate, bookCategory, bookAuthor, etxtBookSynopsis, bookType;
            private ImageView ivBookCover;
            private LinearLayout ivBookCoverParnet;

            private VHHeader(View itemView) {
                super(itemView);
                bookTitle = itemView.findViewById(R.id.book_title);
                publishDate = itemView.findViewById(R.id.book_publish_date);
                bookCategory = itemView.findViewById(R.id.book_category);
                bookAuthor = itemView.findViewById(R.id.book_author);
                etxtBookSynopsis = itemView.findViewById(R.id.book_synopsis);
                ivBookCover = itemView.findViewById(R.id.iv_book_cover);
                ivBookCoverParnet = itemView.findViewById(R.id.cover_parent);
                bookType = itemView.findViewById(R.id.book_type);
            }
        }

        /**
         * Holds the comment row's title, count and nested comment list.
         */
        private class VHComment extends RecyclerView.ViewHolder {
            private RecyclerView recyclerViewComment;
            private TextView tvCommentTitle;
            private TextView tvCommentCount;

            private VHComment(View itemView) {
                super(itemView);
                recyclerViewComment = itemView.findViewById(R.id.recycler_view_comment);
                tvCommentTitle = itemView.findViewById(R.id.comment_title);
                tvCommentCount = itemView.findViewById(R.id.comment_count);
            }
        }

        /**
         * Holds the similar-books row. The shared featured-section layout is reused and its "view
         * all" link is hidden in the constructor.
         */
        private class VHFooter extends RecyclerView.ViewHolder {
            private TextView tvFeaturedTitle;
            private TextView tvViewAll;
            private RecyclerView recyclerViewFooter;
            private LinearLayout mainContainerLayout;

            public VHFooter(View itemView) {
                super(itemView);
                tvFeaturedTitle = itemView.findViewById(R.id.tv_featured_title);
                tvViewAll = itemView.findViewById(R.id.tv_featured_view_all);
                tvViewAll.setVisibility(View.GONE);
                recyclerViewFooter = itemView.findViewById(R.id.recycler_view_featured);
                mainContainerLayout = itemView.findViewById(R.id.main_container_layout);
            }
        }

        /**
         * The ad request is made once, when the holder is created. Rebinding a recycled holder
         * does not request a new ad.
         */
        private class VHAdView extends RecyclerView.ViewHolder {
            private AdView adView;

            public VHAdView(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }

        /**
         * Shows a fixed list passed at construction. add and clear do nothing, so a new adapter is
         * built on each bind.
         */
        private class CommentRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {
            private List<BookModel.Book.Comment> bookReviewList;

            public CommentRecyclerViewAdapter(List<BookModel.Book.Comment> bookReviewList) {
                this.bookReviewList = bookReviewList;
            }

            @Override
            public void add(Object object) {

            }

            @Override
            public void clear() {

            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_comment_content, viewGroup, false);
                return new VHCommentContent(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                VHCommentContent vhCommentContent = (VHCommentContent) viewHolder;
                UtilitiesFunctions.setTypeFaceBold(DetailsActivity.this, vhCommentContent.tvCommentName);
                UtilitiesFunctions.setTypeFaceNormal(DetailsActivity.this, vhCommentContent.tvCommentTime);
                UtilitiesFunctions.setTypeFaceNormal(DetailsActivity.this, vhCommentContent.tvComment);
                // Each comment shows only the user's first name, the text, the profile image
                // loaded with Glide and the time text.
                vhCommentContent.tvCommentName.setText(bookReviewList.get(position).getUser().getFirstName());
                vhCommentContent.tvComment.setText(bookReviewList.get(position).getComment());
                Glide.with(DetailsActivity.this).
                        load(bookReviewList.get(position).getUser().getImage()).
                        into(vhCommentContent.commentProfilePic);

                // The comment's creation time is turned into display text by
                // UtilitiesFunctions.durationEnglish.
                String durationEnglish = UtilitiesFunctions.durationEnglish(bookReviewList.get(position).getCreatedAt());
                vhCommentContent.tvCommentTime.setText(durationEnglish);
            }

            @Override
            public int getItemCount() {
                // A null list gives zero rows instead of failing.
                if (bookReviewList != null) {
                    return bookReviewList.size();
                } else {
                    return 0;
                }
            }

            private class VHCommentContent extends RecyclerView.ViewHolder {
                CircleImageView commentProfilePic;
                TextView tvCommentName;
                TextView tvCommentTime;
                TextView tvComment;

                private VHCommentContent(View itemView) {
                    super(itemView);
                    commentProfilePic = itemView.findViewById(R.id.comment_profile_pic);
                    tvCommentName = itemView.findViewById(R.id.txt_comment_name);
                    tvComment = itemView.findViewById(R.id.txt_comment);
                    tvCommentTime = itemView.findViewById(R.id.txt_comment_time);
                }
            }
        }

        /**
         * Shows the similar books passed at construction. add and clear do nothing.
         */
        private class FooterRecyclerViewAdapter extends PrilerexRecyclerViewAdapter {
            private List<BookModel.SimilarBook> similarBookList;

            public FooterRecyclerViewAdapter(List<BookModel.SimilarBook> similarBookList) {
                this.similarBookList = similarBookList;
            }

            @Override
            public void add(Object object) {
            }

            @Override
            public void clear() {
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_content, viewGroup, false);
                return new VHFooterContent(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                VHFooterContent vhFooterContent = (VHFooterContent) viewHolder;

                // Each card gets the width and height from UtilitiesFunctions, so all cards share
                // one size.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        UtilitiesFunctions.containerBookWidthHeader(DetailsActivity.this),
                        UtilitiesFunctions.containerBookHeightHeader(DetailsActivity.this));
                vhFooterContent.bookContainer.setLayoutParams(layoutParams);

                Glide.with(DetailsActivity.this).
                        load(similarBookList.get(position).getFeaturedImage()).
                        into(vhFooterContent.bookCover);
                vhFooterContent.txtTitle.setText(similarBookList.get(position).getName());
                vhFooterContent.txtAuthor.setText("by " + similarBookList.get(position).getAuthorName());
            }

            @Override
            public int getItemCount() {
                if (similarBookList != null) {
                    return similarBookList.size();
                } else {
                    return 0;
                }
            }

            /**
             * Only the cover image listens for taps.
             */
            private class VHFooterContent extends RecyclerView.ViewHolder implements View.OnClickListener {
                private FrameLayout bookContainer;
                private ImageView bookCover;
                private TextView txtTitle;
                private TextView txtAuthor;

                public VHFooterContent(View itemView) {
                    super(itemView);
                    bookContainer = itemView.findViewById(R.id.book_container);
                    bookCover = itemView.findViewById(R.id.book_cover_image_view);
                    txtTitle = itemView.findViewById(R.id.txt_book_title);
                    txtAuthor = itemView.findViewById(R.id.txt_book_author);

                    bookCover.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.book_cover_image_view: {
                            // Opens another details screen for the tapped book on top of this one,
                            // passing its ID as a string. getAdapterPosition is read at click
                            // time, so it reflects the holder's current row.
                            Intent i = new Intent(DetailsActivity.this, DetailsActivity.class);
                            i.putExtra("bookID", similarBookList.get(getAdapterPosition()).getId().toString());
                            Log.e("onClick: ", similarBookList.get(getAdapterPosition()).getId().toString());
                            startActivity(i);
                        }
                        break;
                    }
                }
            }
        }


        /**
         * Sets up a native express ad view with muted video and logging callbacks, then requests
         * an ad while the holder is being built.
         */
        private class VHAdNative extends RecyclerView.ViewHolder {


            private NativeExpressAdView mAdView;
            private VideoController mVideoController;

            public VHAdNative(View itemView) {
                super(itemView);
                mAdView = itemView.findViewById(R.id.native_express_ad_view);


                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                mAdView.setVideoOptions(videoOptions);

                // Video Control code
                mVideoController = mAdView.getVideoController();
                // Logs the end of video playback only.
                mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        Log.e("called", "Video playback is finished.");
                        super.onVideoEnd();
                    }
                });


                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Logs whether the loaded ad has video content.
                        if (mVideoController.hasVideoContent()) {
                            Log.e("Called", "Received an ad that contains a video asset.");
                        } else {
                            Log.e("called", "Received an ad that does not contain a video asset.");
                        }
                    }
                });
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Sends a plain-text ACTION_SEND intent. The subject is the given text; the body is that text
     * followed by a store listing link built from the app's package name.
     */
    public static void shareAppIntent(Context mContext, String text) {
        String appPackageName = mContext.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + ":- Hey check out this app at: https://play.google.com/store/apps/details?id=" + appPackageName);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }


    /**
     * Returns false at the first permission not granted, and true only when both are granted.
     */
    private boolean checkPermissions() {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one showReaderDialog uses. Only the first result is checked,
            // so it decides success alone.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PrilerexToast.showLongToastWithMessage("Permission has been granted.");
                } else {
                    // On denial, a dialog offers to open this app's system settings page, where
                    // the user can grant storage access by hand.
                    new AlertDialog.Builder(this)
                            .setTitle(null)
                            .setMessage("Needs permissions to store files")
                            .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // A package URI for this app, which the settings action needs
                                    // in order to open the right detail page.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel ", null)
                            .show();
                }
            }
        }
    }

    /**
     * Builds a new review dialog on each call and keeps it in the dialog field, so the response
     * callbacks can close it. It pre-fills the text and stars from the signed-in user's existing
     * comment.
     */
    private void writeReviewDialogue() {
        dialog = new Dialog(DetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_write_review);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView cross = dialog.findViewById(R.id.cross);
        final EditText reviewEditText = dialog.findViewById(R.id.etxt_review);
        final ImageView sendReview = dialog.findViewById(R.id.iv_send_review);
        RatingBar ratingBar = dialog.findViewById(R.id.book_rating);
        LoginModel loginModel = Utilities.getLoginResponse();
        // Every comment is checked against the logged-in user's ID. If several match, the last one
        // wins. The loop assumes a cached model with a non-null comment list.
        if (loginModel != null) {
            for (int i = 0; i < bookModel.getBook().getComment().size(); i++) {
                if (Objects.equals(bookModel.getBook().getComment().get(i).getUserId(), loginModel.getUserDetails().getId())) {
                    reviewEditText.setText(bookModel.getBook().getComment().get(i).getComment());
                    ratingBar.setRating(bookModel.getBook().getComment().get(i).getRating().floatValue());
                }
            }
        }
        // This listener is attached after the pre-fill, so setting the stored rating above does
        // not send it again. Each later change is sent to the presenter immediately, apart from
        // the text.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                bookPresenter.sendRating(bookID, String.valueOf(rating));
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        sendReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an error and keeps focus. Text made only of spaces counts
                // as non-empty and is sent.
                if (reviewEditText.getText().toString().isEmpty()) {
                    reviewEditText.setError("Write something to review!");
                    reviewEditText.requestFocus();
                } else {
                    reviewEditText.setActivated(false);
                    sendReview.setActivated(false);
                    // The dialog stays open; onCommentResponseSuccess closes it once the server
                    // accepts the review.
                    bookPresenter.sendReview(bookID, reviewEditText.getText().toString());
                }
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        // Tapping outside does not close the dialog. Only the cross button or a success callback
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
