// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the view that lays out and draws the cues it is given.
package com.akamai.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.akamai.exoplayer2.text.Cue;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleView extends View implements TextRenderer.Output {
    private static final float DEFAULT_TEXT_SIZE_SP = 20f;

    protected final CaptionStyleCompat style = new CaptionStyleCompat();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    /** The user's caption style from the system settings (API 19+). */
    public void setUserDefaultStyle() {
        if (Util.SDK_INT >= 19) {
            CaptioningManager.CaptionStyle user = getCaptioningManager().getUserStyle();
            // Only colour and typeface are taken, while the public class also copies background,
            // window and edge settings.
            style.foregroundColor = user.foregroundColor;
            style.typeface = user.getTypeface();
        }
        invalidate();
    }

    /** The default size times the user's caption font scale (API 19+). */
    public void setUserDefaultTextSize() {
        float scale = Util.SDK_INT >= 19 ? getCaptioningManager().getFontScale() : 1f;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * scale);
    }

    private CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }

    /** Each cue's lines are centred, the last cue at the bottom. */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws with foreground colour and typeface only, with no wrapping, background, edge or
        // cue position, whereas ExoPlayer's SubtitleView applies these.
        paint.setColor(style.foregroundColor);
        paint.setTypeface(style.typeface);
        float lineHeight = paint.getTextSize() * 1.2f;
        float y = getHeight() - getPaddingBottom() - lineHeight / 4;
        for (int i = cues.size() - 1; i >= 0; i--) {
            String[] lines = cues.get(i).text.toString().split("\n");
            for (int j = lines.length - 1; j >= 0; j--) {
                canvas.drawText(lines[j], (getWidth() - paint.measureText(lines[j])) / 2, y, paint);
                y -= lineHeight;
            }
        }
    }
}
