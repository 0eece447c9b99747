// Stand-in for JcPlayer's JcStatus: where playback stands, in milliseconds.
package com.example.jean.jcplayer.general;

public class JcStatus {
    private final long duration;
    private final long currentPosition;

    public JcStatus(long duration, long currentPosition) {
        this.duration = duration;
        this.currentPosition = currentPosition;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}
