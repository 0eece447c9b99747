// Stand-in for JcPlayer's JcPlayerView: shows the audio's title and plays it with a MediaPlayer.
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.IOException;

public class JcPlayerView extends LinearLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView title;
    private JcPlayerManagerListener listener;
    private MediaPlayer mediaPlayer;

    /** Reports the position once a second while playing. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onTimeChanged(status());
            handler.postDelayed(this, 1000);
        }
    };

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a title text is shown, whereas the library's player view also carries its own play
        // controls and seek bar.
        title = new TextView(context);
        addView(title);
    }

    public void setJcPlayerManagerListener(JcPlayerManagerListener listener) {
        this.listener = listener;
    }

    /** Any audio already playing is released first. */
    public void playAudio(JcAudio audio) {
        kill();
        title.setText(audio.getTitle());
        // Playback runs on a MediaPlayer owned by the view, whereas the library hands playback to
        // a background service.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(audio.getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            listener.onJcpError(e);
        }
    }

    public void pause() {
        mediaPlayer.pause();
        handler.removeCallbacks(tick);
        listener.onPaused(status());
    }

    public void continueAudio() {
        mediaPlayer.start();
        handler.post(tick);
        listener.onContinueAudio(status());
    }

    /** Releases the player and stops the ticks; later calls do nothing. */
    public void kill() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        listener.onPreparedAudio(status());
        listener.onPlaying(status());
        handler.post(tick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        listener.onCompletedAudio();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(tick);
        listener.onJcpError(new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    private JcStatus status() {
        return new JcStatus(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }
}
