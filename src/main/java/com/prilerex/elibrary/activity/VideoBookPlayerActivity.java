/*
 * Video screen: reads the title and video address from the intent extras, attaches a
 * MediaController to the VideoView and starts playback in onCreate. The close button and onStop
 * both stop playback. Since start is called only in onCreate, returning to a stopped screen does
 * not resume the video.
 */
package com.prilerex.elibrary.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.utils.Utilities;

/**
 * Plays the video at extra "bookUrl" under the title "bookTitle", with play/pause controls.
 * Playback stops when the screen stops or is closed.
 */
public class VideoBookPlayerActivity extends PrilerexActivity implements View.OnClickListener {
    private VideoView videoView;
    private ImageView close;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utilities.getNightModeStatus())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_book_player);
        initialiseViews();
        initialiseListener();
        title.setText(getIntent().getStringExtra("bookTitle"));
        // The string extra is parsed as a URI and playback starts at once.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("bookUrl")));
        videoView.start();
    }

    @Override
    protected void initialiseViews() {
        videoView = findViewById(R.id.video_view);
        close = findViewById(R.id.close);
        title = findViewById(R.id.title);
    }

    @Override
    protected void initialiseListener() {
        close.setOnClickListener(this);
        // The controller is attached in initialiseListener, before onCreate calls start.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here releases the player whenever the screen leaves view.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            videoView.stopPlayback();
            finish();
        }
    }
}
