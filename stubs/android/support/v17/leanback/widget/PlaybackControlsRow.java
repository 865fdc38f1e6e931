// Stand-in for the leanback UI toolkit's PlaybackControlsRow: the playback row's item, times, action adapters and actions.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class PlaybackControlsRow {

    /** Told when a time changes; the presenter that shows the row sets it. */
    interface OnTimesChangedListener {
        void onTimesChanged(PlaybackControlsRow row);
    }

    private final Object item;
    private ObjectAdapter primaryActionsAdapter;
    private ObjectAdapter secondaryActionsAdapter;
    private int totalTime;
    private int currentTime;
    private int bufferedProgress;
    OnTimesChangedListener timesListener;

    public PlaybackControlsRow(Object item) {
        this.item = item;
    }

    final Object getItem() {
        return item;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        primaryActionsAdapter = adapter;
    }

    final ObjectAdapter getPrimaryActionsAdapter() {
        return primaryActionsAdapter;
    }

    public final void setSecondaryActionsAdapter(ObjectAdapter adapter) {
        secondaryActionsAdapter = adapter;
    }

    final ObjectAdapter getSecondaryActionsAdapter() {
        return secondaryActionsAdapter;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int ms) {
        totalTime = ms;
        timesChanged();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int ms) {
        currentTime = ms;
        timesChanged();
    }

    final int getBufferedProgress() {
        return bufferedProgress;
    }

    public void setBufferedProgress(int ms) {
        bufferedProgress = ms;
        timesChanged();
    }

    /**
     * Notifies on every set, even when the value is unchanged; leanback's setters notify only when
     * the value differs.
     */
    private void timesChanged() {
        if (timesListener != null) {
            timesListener.onTimesChanged(this);
        }
    }

    /** A solid round placeholder icon in the given colour. */
    static Drawable icon(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }

    /** An action with one icon per state; the index picks the state and its icon. */
    public static abstract class MultiAction extends Action {
        private Drawable[] drawables;
        private int index;

        MultiAction(long id, Drawable... drawables) {
            super(id);
            setDrawables(drawables);
        }

        public void setDrawables(Drawable[] drawables) {
            this.drawables = drawables;
            // Keeps the current index when it still fits the new array; leanback's setDrawables
            // resets the index to 0.
            setIndex(index < drawables.length ? index : 0);
        }

        public Drawable getDrawable(int index) {
            return drawables[index];
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
            setIcon(drawables[index]);
        }

        public void nextIndex() {
            setIndex(index + 1 < drawables.length ? index + 1 : 0);
        }
    }

    public static class PlayPauseAction extends MultiAction {
        public static final int PLAY = 0;
        public static final int PAUSE = 1;

        public PlayPauseAction(Context context) {
            // Fixed ids 1 to 8 and placeholder circles stand in for the resource ids and theme
            // icons leanback gives these actions.
            super(1, icon(context, Color.GREEN), icon(context, Color.YELLOW));
        }
    }

    public static class RewindAction extends MultiAction {
        public RewindAction(Context context) {
            super(2, icon(context, Color.CYAN));
        }
    }

    public static class FastForwardAction extends MultiAction {
        public FastForwardAction(Context context) {
            super(3, icon(context, Color.BLUE));
        }
    }

    public static class ClosedCaptioningAction extends MultiAction {
        public static final int OFF = 0;
        public static final int ON = 1;

        public ClosedCaptioningAction(Context context) {
            super(4, icon(context, Color.GRAY), icon(context, Color.WHITE));
        }
    }

    public static class SkipPreviousAction extends MultiAction {
        public SkipPreviousAction(Context context) {
            super(5, icon(context, Color.MAGENTA));
        }
    }

    public static class SkipNextAction extends MultiAction {
        public SkipNextAction(Context context) {
            super(6, icon(context, Color.RED));
        }
    }

    public static class RepeatAction extends MultiAction {
        public RepeatAction(Context context) {
            // Only one state here, so nextIndex always returns to 0; leanback's RepeatAction
            // cycles through none, all and one.
            super(7, icon(context, Color.LTGRAY));
        }
    }

    public static class PictureInPictureAction extends MultiAction {
        public PictureInPictureAction(Context context) {
            super(8, icon(context, Color.DKGRAY));
        }
    }
}
