// Stand-in for PlayPauseView: a button drawing pause bars while playing and a play triangle otherwise.
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private boolean play = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed to grey, and none of the library's own XML colour attributes is
        // read.
        paint.setColor(Color.GRAY);
    }

    public boolean isPlay() {
        return play;
    }

    /** The icon switches at once; animate is not honoured. */
    public void change(boolean isPlay, boolean animate) {
        play = isPlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (play) {
            canvas.drawRect(w * 0.3f, h * 0.25f, w * 0.43f, h * 0.75f, paint);
            canvas.drawRect(w * 0.57f, h * 0.25f, w * 0.7f, h * 0.75f, paint);
        } else {
            triangle.rewind();
            triangle.moveTo(w * 0.3f, h * 0.25f);
            triangle.lineTo(w * 0.3f, h * 0.75f);
            triangle.lineTo(w * 0.75f, h * 0.5f);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }
}
