// Stand-in for the leanback UI toolkit's PlaybackControlsRowPresenter.
package android.support.v17.leanback.widget;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akamai.uitv.R;

import java.util.Locale;

/**
 * Shows a PlaybackControlsRow (description, progress, times, action buttons) and passes button clicks to
 * the OnActionClickedListener.
 */
public class PlaybackControlsRowPresenter extends Presenter {

    private final Presenter descriptionPresenter;
    private Integer backgroundColor;
    private Integer progressColor;
    private boolean secondaryActionsHidden;
    private OnActionClickedListener onActionClickedListener;

    public PlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        this.descriptionPresenter = descriptionPresenter;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        onActionClickedListener = listener;
    }

    public void setSecondaryActionsHidden(boolean hidden) {
        secondaryActionsHidden = hidden;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_playback_controls_row, parent, false);
        return new RowViewHolder(view, descriptionPresenter.onCreateViewHolder((ViewGroup) view.findViewById(R.id.lb_description_dock)));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        RowViewHolder holder = (RowViewHolder) viewHolder;
        PlaybackControlsRow row = (PlaybackControlsRow) item;
        if (holder.row != null) {
            holder.row.timesListener = null;
            unobserve(holder);
        }
        holder.row = row;
        if (backgroundColor != null) {
            holder.view.setBackgroundColor(backgroundColor);
        }
        if (progressColor != null) {
            holder.progress.setProgressTintList(ColorStateList.valueOf(progressColor));
        }
        // Hidden here means GONE with no way to show them; leanback instead puts them behind a
        // more-actions button that swaps them into the primary bar.
        holder.secondaryActions.setVisibility(secondaryActionsHidden ? View.GONE : View.VISIBLE);
        descriptionPresenter.onBindViewHolder(holder.description, row.getItem());
        if (row.getPrimaryActionsAdapter() != null) {
            row.getPrimaryActionsAdapter().registerObserver(holder.actionsObserver);
        }
        if (row.getSecondaryActionsAdapter() != null) {
            row.getSecondaryActionsAdapter().registerObserver(holder.actionsObserver);
        }
        showActions(holder);
        row.timesListener = holder;
        holder.onTimesChanged(row);
    }

    private static void unobserve(RowViewHolder holder) {
        if (holder.row.getPrimaryActionsAdapter() != null) {
            holder.row.getPrimaryActionsAdapter().unregisterObserver(holder.actionsObserver);
        }
        if (holder.row.getSecondaryActionsAdapter() != null) {
            holder.row.getSecondaryActionsAdapter().unregisterObserver(holder.actionsObserver);
        }
    }

    /** Rebuilds both button bars from the row's action adapters, one button per action in adapter order. */
    private void showActions(RowViewHolder holder) {
        showActions(holder.primaryActions, holder.row.getPrimaryActionsAdapter());
        showActions(holder.secondaryActions, holder.row.getSecondaryActionsAdapter());
    }

    private void showActions(LinearLayout bar, ObjectAdapter adapter) {
        bar.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.size(); i++) {
            final Action action = (Action) adapter.get(i);
            Presenter presenter = adapter.getPresenter(action);
            ViewHolder button = presenter.onCreateViewHolder(bar);
            presenter.onBindViewHolder(button, action);
            button.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionClickedListener != null) {
                        onActionClickedListener.onActionClicked(action);
                    }
                }
            });
            bar.addView(button.view);
        }
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class RowViewHolder extends ViewHolder implements PlaybackControlsRow.OnTimesChangedListener {
        final ViewHolder description;
        final ProgressBar progress;
        final TextView currentTime;
        final TextView totalTime;
        final LinearLayout primaryActions;
        final LinearLayout secondaryActions;
        PlaybackControlsRow row;
        final ObjectAdapter.DataObserver actionsObserver = new ObjectAdapter.DataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Rebuilds both bars with fresh button views on any change; leanback rebinds only
                // the changed range in place.
                showActions(RowViewHolder.this);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                showActions(RowViewHolder.this);
            }
        };

        RowViewHolder(View view, ViewHolder description) {
            super(view);
            this.description = description;
            ((ViewGroup) view.findViewById(R.id.lb_description_dock)).addView(description.view);
            progress = (ProgressBar) view.findViewById(R.id.lb_playback_progress);
            currentTime = (TextView) view.findViewById(R.id.current_time);
            totalTime = (TextView) view.findViewById(R.id.total_time);
            primaryActions = (LinearLayout) view.findViewById(R.id.lb_primary_actions);
            secondaryActions = (LinearLayout) view.findViewById(R.id.lb_secondary_actions);
        }

        @Override
        public void onTimesChanged(PlaybackControlsRow row) {
            progress.setMax(row.getTotalTime());
            progress.setProgress(row.getCurrentTime());
            progress.setSecondaryProgress(row.getBufferedProgress());
            currentTime.setText(formatTime(row.getCurrentTime()));
            totalTime.setText(formatTime(row.getTotalTime()));
        }
    }
}
