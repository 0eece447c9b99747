/*
 * Shows a four-page swipeable introduction, with a row of dots below it and buttons leading to
 * login or sign-up. The ViewPager is fed by ViewPagerAdapter, which builds each page from parallel
 * image, title and description arrays. A horizontal RecyclerView driven by
 * PaginationRecyclerViewAdapter draws one dot per page. The two stay in step only through
 * onPageSelected, which rewrites the dot adapter's flag list so the selected page's dot is filled,
 * and both adapters assume exactly four pages.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.ViewPagerCustomDuration;
import com.prilerex.elibrary.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class BoardingActivity extends PrilerexActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView btnLogIn;
    private Button btnSignUp;
    private ViewPagerCustomDuration viewPager;
    private PaginationRecyclerViewAdapter paginationRecyclerViewAdapter;
    private RecyclerView pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Utilities.getNightModeStatus())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding);
        initialiseViews();
        initialiseListener();
        // The dot adapter is created here, before the pager gets its adapter, because
        // onPageSelected writes straight into its flag list.
        preparePaginationRecyclerView(pagination);
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.setScrollDurationFactor(3);
    }

    @Override
    protected void initialiseViews() {
        pagination = findViewById(R.id.pagination);
        viewPager = findViewById(R.id.view_pager);
        btnLogIn = findViewById(R.id.btn_log_in);
        btnSignUp = findViewById(R.id.btn_sign_up);
    }

    @Override
    protected void initialiseListener() {
        btnLogIn.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    private void preparePaginationRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Fixed size fits because the dot count never changes after construction, so flag updates
        // do not need to re-measure the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(paginationRecyclerViewAdapter = new PaginationRecyclerViewAdapter());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // The bound 4 must equal the number of pages and flags. For example, selecting page 2
        // yields flags false, false, true, false, and notifyDataSetChanged then rebinds every dot
        // with the matching drawable.
        for (int j = 0; j < 4; j++) {
            if (j == i)
                paginationRecyclerViewAdapter.booleanList.set(j, true);
            else
                paginationRecyclerViewAdapter.booleanList.set(j, false);
        }
        paginationRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Login replaces the intro by finishing it, while sign-up leaves it on the back stack
            // so Back returns here.
            case R.id.btn_log_in:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.btn_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * The three arrays are parallel: entry n of each fills page n, and getCount uses
         * titleList's length, so all three must keep the same length.
         */
        private int[] imageList = {
                R.drawable.three,
                R.drawable.two,
                R.drawable.one,
                R.drawable.four
        };
        private String[] titleList = {
                "eLibrary Official",
                "Write & Share",
                "Join eLibrary Community",
                "e-Library is paradise"
        };

        private String[] descList = {
                "It's a library, a place to learn something new.",
                "Make your idea & story.",
                "Learn something about everything & everything about something",
                "Books, Magazine, Music, Documentary, Presentation & more... "
        };

        ImageView imageView;
        private TextView txtTitle, txtDesc;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated with attachToRoot false and then added by hand, because
            // PagerAdapter requires instantiateItem to add its own view to the container.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(BoardingActivity.this).inflate(R.layout.layout_view_pager, container, false);
            imageView = layout.findViewById(R.id.image);
            txtTitle = layout.findViewById(R.id.txt_title);
            txtDesc = layout.findViewById(R.id.txt_desc);

            // Glide loads the drawable resource into the page's image asynchronously. The
            // imageView and text fields are reused for each page, so they refer only to the most
            // recently built one.
            Glide.with(BoardingActivity.this).load(imageList[position]).into(imageView);
            txtTitle.setText(titleList[position]);
            txtDesc.setText(descList[position]);
            container.addView(layout);
            // The layout itself is the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to a View to remove it.
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return titleList.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

    private class PaginationRecyclerViewAdapter extends RecyclerView.Adapter {
        /**
         * There is one flag per dot, and true means filled. The list is private yet written from
         * onPageSelected, which Java allows because the adapter is nested in the activity. The
         * constructor fills only the first dot to match the pager's initial page.
         */
        private List<Boolean> booleanList = new ArrayList<>();

        PaginationRecyclerViewAdapter() {
            for (int j = 0; j < 4; j++) {
                if (j == 0)
                    booleanList.add(true);
                else
                    booleanList.add(false);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_item, parent, false);
            return new VHItem(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The adapter uses the raw RecyclerView.Adapter type, so the holder is cast back to
            // the VHItem created in onCreateViewHolder.
            VHItem aHolder = (VHItem) holder;

            if (booleanList.get(position))
                aHolder.view.setBackground(ContextCompat.getDrawable(BoardingActivity.this, R.drawable.pagination_primary_fill));
            else
                aHolder.view.setBackground(ContextCompat.getDrawable(BoardingActivity.this, R.drawable.pagination_primary_unfill));
        }

        @Override
        public int getItemCount() {
            // The item count comes from the flag list, which holds exactly four entries.
            return booleanList.size();
        }

        class VHItem extends RecyclerView.ViewHolder {
            View view;

            VHItem(@NonNull View itemView) {
                super(itemView);
                // The background is set on the inner pagination_view child, not on the item root.
                view = itemView.findViewById(R.id.pagination_view);
            }
        }

    }
}
