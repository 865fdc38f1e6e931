/*
 * Seek bar that draws a filled dot on the track for each ad cue point after the normal bar
 * rendering. Cue points are set with setCuePoints and read on every draw; with none set, only the
 * stock bar appears. The dot colour comes from the shared Paint that each constructor builds,
 * yellow by default.
 */
package com.akamai.uimobile.generic.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.akamai.ads.AdsInfo;

import java.util.List;

public class CuePointSeekBar extends SeekBar {

    /**
     * Null until setCuePoints is called; the list reference is kept, so later edits to it are read
     * by the next onDraw.
     */
    private List<AdsInfo> cuePoints;
    private Paint dotsPaint;
    private double pos = 0;

    public CuePointSeekBar(Context context) {
        super(context);

        this.dotsPaint = new Paint();
        this.dotsPaint.setAntiAlias(true);
        setDotsColor(Color.YELLOW);
    }

    public CuePointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dotsPaint = new Paint();
        this.dotsPaint.setAntiAlias(true);
        setDotsColor(Color.YELLOW);
    }

    public CuePointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.dotsPaint = new Paint();
        this.dotsPaint.setAntiAlias(true);
        setDotsColor(Color.YELLOW);
    }

    public void setDotsColor(@ColorInt int color) {
        this.dotsPaint.setColor(color);
    }

    public void setCuePoints(List<AdsInfo> cuePoints) {
        this.cuePoints = cuePoints;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.cuePoints == null) {
            return;
        }

        // Positions are divided by getMax, so positionInStream must use the bar's max unit; e.g.
        // width 800, max 1000, position 250 gives 800 * 0.25 + 45 = 245 px.
        int width = this.getProgressDrawable().getBounds().right;
        int centerY = this.getHeight() / 2;
        double duration = this.getMax();

        for (AdsInfo cp : this.cuePoints) {
            // Dot position scaled to the progress bar width, shifted by a fixed horizontal offset
            this.pos = width * (cp.positionInStream/duration) + 10 * 4.5;
            // Radius 5 px, centred vertically on the view.
            canvas.drawCircle((float)this.pos, centerY, 5, this.dotsPaint);
        }
    }
}
