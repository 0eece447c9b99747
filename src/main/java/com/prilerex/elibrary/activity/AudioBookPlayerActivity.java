/*
 * Plays one audio book streamed from a URL passed in the launching Intent and mirrors the player's
 * state on a custom screen. onCreate picks the theme, binds the views, builds a JcAudio from the
 * title and URL, registers itself as the JcPlayerView listener and starts playback. The player
 * then drives the screen through callbacks: onPreparedAudio shows the total length and starts the
 * rotating indicator, onTimeChanged updates the elapsed time, and onPaused flips the play-pause
 * button. Taps go the other way, pausing or resuming the player, and the player is killed whenever
 * the screen is closed, stopped or destroyed.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.ohoussein.playpause.PlayPauseView;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class AudioBookPlayerActivity extends PrilerexActivity implements JcPlayerManagerListener, View.OnClickListener {
    private String audioUrl = "", audioTitle = "";
    private JcPlayerView player;
    private PlayPauseView playPauseView;
    private ImageView indicatorCircleImageView, close;
    private Animation animation;
    private TextView title, timer, maxTime;
    private JcAudio audioData;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up the dark or light styles.
        if (Utilities.getNightModeStatus())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book_player_new);
        initialiseViews();
        Intent i = getIntent();
        audioUrl = i.getStringExtra("bookUrl");
        audioTitle = i.getStringExtra("bookTitle");
        title.setText(audioTitle);
        Log.e("onCreate: ", audioTitle);
        audioData = JcAudio.createFromURL(audioTitle, audioUrl);
        // The listener is registered before playAudio so this track's preparation and time
        // callbacks reach the activity.
        player.setJcPlayerManagerListener(this);
        player.playAudio(audioData);
        initialiseListener();
    }

    @Override
    protected void initialiseViews() {
        player = findViewById(R.id.player);
        playPauseView = findViewById(R.id.play_pause);
        close = findViewById(R.id.close);
        indicatorCircleImageView = findViewById(R.id.indicator);
        title = findViewById(R.id.title);
        timer = findViewById(R.id.timer);
        maxTime = findViewById(R.id.max_timer);
    }

    @Override
    protected void initialiseListener() {
        close.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        // One rotation animation is shared: onPreparedAudio and the resume branch of onClick start
        // it on the indicator, and the pause branch cancels it.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setInterpolator(new LinearInterpolator());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            player.kill();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Killing the player here ends playback as soon as the screen is no longer visible, not
        // only when it is finished.
        player.kill();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.kill();
    }

    public void updateProgress(JcAudio jcAudio, float v) {

    }

    @Override
    public void onPreparedAudio(JcStatus jcStatus) {
        // Duration is in milliseconds and is cast to int before dividing, so 125400 ms becomes 125
        // whole seconds for convertSeconds.
        maxTime.setText(" / " + UtilitiesFunctions.convertSeconds(((int) jcStatus.getDuration()) / 1000));
        maxTime.setVisibility(View.VISIBLE);
        timer.setVisibility(View.VISIBLE);
        indicatorCircleImageView.startAnimation(animation);
    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {
        updateProgress(jcStatus);
    }

    @Override
    public void onCompletedAudio() {

    }

    @Override
    public void onPaused(JcStatus jcStatus) {
        // The icon switches to its paused state here, in the player callback, rather than in the
        // pause branch of onClick.
        playPauseView.change(false, true);
    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(JcStatus jcStatus) {

    }

    @Override
    public void onStopped(JcStatus jcStatus) {

    }

    @Override
    public void onJcpError(Throwable throwable) {

    }

    private void updateProgress(final JcStatus jcStatus) {
        // Posting to the UI thread lets the timer TextView be updated whichever thread delivers
        // onTimeChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.setText(UtilitiesFunctions.convertSeconds(((int) jcStatus.getCurrentPosition()) / 1000));
            }
        });
    }

    private void seekChange(View v) {
        AppCompatSeekBar sb = (AppCompatSeekBar) v;
        try {
            player.continueAudio();
        } catch (NullPointerException nullPointerException) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                if (player != null) {
                    // isPlay reflects the button's current icon, so it decides whether this tap
                    // pauses or resumes. Resume updates the icon and restarts the indicator at
                    // once, while pause relies on onPaused for the icon.
                    if (playPauseView.isPlay()) {
                        Log.e("onClick: ", "top");
                        animation.cancel();
                        player.pause();
                    } else {
                        Log.e("onClick: ", "bottom");
                        player.continueAudio();
                        playPauseView.change(true, true);
                        indicatorCircleImageView.startAnimation(animation);
                    }
                }
                break;
            case R.id.close:
                player.kill();
                finish();
                break;
        }
    }
}
