/*
 * Lets the user pick book categories of interest as tappable chips in a flex layout, with a
 * presenter that loads and saves the choices. onCreate builds the views and asks the presenter for
 * the category list, and the success callback rebuilds the chips from it; each chip holds its
 * selected state and server id as view tags. Tapping a chip flips that tag and relabels the skip
 * button as "Done", and pressing it then joins the ids of the selected chips and sends them. The
 * "activity" extra decides whether leaving also opens MainActivity, which happens only when it
 * equals "login".
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.model.UserInterestModel;
import com.prilerex.elibrary.presenters.UserInterestPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class UserInterestActivity extends PrilerexActivity implements View.OnClickListener, UserInterestPresenter.View {

    /**
     * Holds the "activity" extra. It is null when the launch intent has no extras, and it is only
     * ever compared with "login".
     */
    private String activityFrom;

    private ImageView btnBack;
    private TextView btnSkip;

    private FlexboxLayout flexCategory;
    private UserInterestPresenter userInterestPresenter;
    private UserInterestModel userInterestModel;

    private String[] bookCategories;
    private int categoryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set theme
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interest);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityFrom = extras.getString("activity");
        }

        initialiseViews();
        initialiseListener();

        // Must run after initialiseViews, because the presenter is created there; called earlier,
        // the field would still be null.
        userInterestPresenter.getInterestCategory();

    }

    /**
     * This method is called to initialise different components of view
     */
    @Override
    protected void initialiseViews() {
        btnBack = findViewById(R.id.back);
        btnSkip = findViewById(R.id.btn_skip);

        flexCategory = findViewById(R.id.flex_category);

        userInterestPresenter = new UserInterestPresenter(this);
    }

    /**
     * This method is called to set listeners on different components of view
     */
    @Override
    protected void initialiseListener() {
        btnSkip.setOnClickListener(this);
    }

    /**
     * @param view This is view to which listener is attached
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:
                // The label reads "Done" only after a chip has been tapped, so an untouched screen
                // just closes without sending anything.
                if (btnSkip.getText().equals("Done")) {
                    if (UtilitiesFunctions.isNetworkAvailable(this))
                        sendInterestedCategories();
                    else {
                        PrilerexToast.showToastWithMessage("No internet connection!");
                        // Without network the choices are dropped and the screen closes with no
                        // move to MainActivity, even when it was opened from login.
                        finish();
                    }
                } else {
                    if (activityFrom != null && activityFrom.equals("login"))
                        startActivity(new Intent(UserInterestActivity.this, MainActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Comma-joined ids of the selected chips, cleared again at the start of each send.
     */
    String interestedCategories = "";

    private void sendInterestedCategories() {

        // start from an empty list on every send
        interestedCategories = "";

        //get all child views of flexLayout
        for (int i = 0; i < flexCategory.getChildCount(); i++) {
            // Each child is a TextView because onDataReceived adds only TextViews to the flex
            // layout.
            TextView textView = (TextView) flexCategory.getChildAt(i);

            // if text is touched
            if (Integer.parseInt(textView.getTag(R.string.choice_id).toString()) == 1) {
                // if interestedCategories is empty then first string Id is added
                if (interestedCategories.equals("")) {
                    // Only the first id goes in without a leading comma. For example, chips with
                    // ids 3, 7 and 9 where only 3 and 9 are selected give "3,9"; with none
                    // selected the empty string is sent.
                    interestedCategories = interestedCategories + textView.getTag(R.string.key_id).toString();
                } else {
                    interestedCategories = interestedCategories + "," + textView.getTag(R.string.key_id).toString();
                }
            }
        }

        //sends data to server
        userInterestPresenter.sendInterestCategory(interestedCategories);
    }

    @Override
    public void onInterestResponseSuccess(UserInterestModel userInterestResponse) {
        // A null response is ignored and the chips stay as they were.
        if (userInterestResponse != null) {
            userInterestModel = userInterestResponse;
            onDataReceived(userInterestResponse);
        }
    }

    /**
     * The failure is shown. The chips stay as they were, which is empty on first load.
     */
    @Override
    public void onInterestResponseFailure(String message) {
        PrilerexToast.showToastWithMessage(message);
    }

    @Override
    public void onSendResponseSuccess(ServerModel response) {
        PrilerexToast.showToastWithMessage("Interest Updated!");

        //save value indicating user has given interest
        Utilities.saveInterestChoose(true);

        // go back, or on to Home when opened from login
        if (activityFrom != null && activityFrom.equals("login"))
            startActivity(new Intent(UserInterestActivity.this, MainActivity.class));
        // Closes in both cases, so the user never stays on this screen after a successful save.
        finish();
    }

    /**
     * Shared by every chip. A choice_id of 0 means unselected and any other value means selected;
     * a tap flips it to 1 or 0 and swaps the filled or unfilled background and the white or accent
     * text. Any tap sets the button to "Done", even one that leaves nothing selected.
     */
    private View.OnClickListener flexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnSkip.setText("Done");
            // The tag may hold the server status or a value set here; parsing its string form
            // handles both.
            int isChecked = Integer.parseInt(v.getTag(R.string.choice_id).toString());
            if (isChecked == 0) {
                v.setBackground(ContextCompat.getDrawable(UserInterestActivity.this, R.drawable.border_radius_location_fill));
                v.setTag(R.string.choice_id, 1);
                ((TextView) v).setTextColor(Color.WHITE);
            } else {
                v.setBackground(ContextCompat.getDrawable(UserInterestActivity.this, R.drawable.border_radius_location_unfill));
                v.setTag(R.string.choice_id, 0);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
    };

    public void onDataReceived(UserInterestModel response) {

        // Clears the old chips first so that a repeated load does not add duplicates.
        flexCategory.removeAllViews();

        //get the category string
        bookCategories = new String[response.getData().size()];
        for (int i = 0; i < response.getData().size(); i++) {
            // Names are copied by index, and chip i later reads its status and id from the same
            // index i of the response data, so all three stay aligned.
            bookCategories[i] = response.getData().get(i).getName();
        }

        //create the category box & display the category
        for (int i = 0; i < bookCategories.length; i++) {
            TextView textView = new TextView(this);

            textView.setPadding(10, 5, 10, 5);

            // Each chip fills the parent width at a fixed height of 110 pixels, so chips stack one
            // per row.
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 110);
            textView.setLayoutParams(layoutParams);

            textView.setText(bookCategories[i]);

            int categoryStatus = response.getData().get(i).getStatus();
            textView.setTag(R.string.choice_id, categoryStatus);
            textView.setTag(R.string.key_id, response.getData().get(i).getId());
            // Status 0 starts a chip unselected. Any other status starts it filled, and the raw
            // value is kept as the tag, which the click handler also treats as selected.
            if (categoryStatus == 0) {
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                textView.setBackground(ContextCompat.getDrawable(this, R.drawable.border_radius_location_unfill));
            } else {
                textView.setTextColor(Color.WHITE);
                textView.setBackground(ContextCompat.getDrawable(this, R.drawable.border_radius_location_fill));
            }

            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(flexClickListener);

            flexCategory.addView(textView);
        }
    }

}
