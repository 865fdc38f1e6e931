// Stand-in for the leanback UI toolkit's PlaybackFragment.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.uitv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A framework Fragment that shows its rows adapter in a RecyclerView inside the controls dock, with a dark
 * background and a controls overlay that hides when idle.
 */
public class PlaybackFragment extends Fragment {

    public static final int BG_DARK = 1;

    /** How long the controls overlay stays up without a tickle while auto-hide is on. */
    private static final int AUTO_HIDE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideControlsOverlay(true);
        }
    };
    private int backgroundType;
    private boolean autoHideEnabled;
    private boolean controlsShown = true;
    private ObjectAdapter adapter;
    private View root;
    private View dock;
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.lb_playback_fragment, container, false);
        dock = root.findViewById(R.id.playback_controls_dock);
        list = (RecyclerView) root.findViewById(R.id.container_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        showBackground();
        showControls();
        restartAutoHide();
        setAdapter(adapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(autoHide);
        root = dock = list = null;
        super.onDestroyView();
    }

    public void setBackgroundType(int type) {
        backgroundType = type;
        showBackground();
    }

    public void setFadingEnabled(boolean enabled) {
        setControlsOverlayAutoHideEnabled(enabled);
    }

    public void setControlsOverlayAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
        restartAutoHide();
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter == null ? null : new RowsAdapter(adapter));
        }
    }

    /** Shows the controls overlay and, with auto-hide on, starts its idle time again. */
    public void tickle() {
        controlsShown = true;
        showControls();
        restartAutoHide();
    }

    /**
     * runAnimation is ignored here, and the dock turns invisible at once, while leanback's
     * fragment animates the overlay out when it is true.
     */
    public void hideControlsOverlay(boolean runAnimation) {
        controlsShown = false;
        handler.removeCallbacks(autoHide);
        showControls();
    }

    private void restartAutoHide() {
        handler.removeCallbacks(autoHide);
        if (autoHideEnabled && controlsShown && dock != null) {
            handler.postDelayed(autoHide, AUTO_HIDE_DELAY_MS);
        }
    }

    private void showControls() {
        if (dock != null) {
            dock.setVisibility(controlsShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showBackground() {
        if (root != null) {
            root.setBackgroundColor(backgroundType == BG_DARK ? 0xB3000000 : 0);
        }
    }

    /** Shows the rows of an ObjectAdapter in the RecyclerView, each through the presenter its selector picks. */
    private static class RowsAdapter extends RecyclerView.Adapter<RowsAdapter.Holder> {
        private final ObjectAdapter rows;
        private final List<Presenter> presenters = new ArrayList<>();
        private final ObjectAdapter.DataObserver observer = new ObjectAdapter.DataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        };

        RowsAdapter(ObjectAdapter rows) {
            this.rows = rows;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            rows.registerObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            rows.unregisterObserver(observer);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Presenter presenter = rows.getPresenter(rows.get(position));
            if (!presenters.contains(presenter)) {
                presenters.add(presenter);
            }
            return presenters.indexOf(presenter);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Presenter presenter = presenters.get(viewType);
            return new Holder(presenter, presenter.onCreateViewHolder(parent));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.presenter.onBindViewHolder(holder.item, rows.get(position));
        }

        static class Holder extends RecyclerView.ViewHolder {
            final Presenter presenter;
            final Presenter.ViewHolder item;

            Holder(Presenter presenter, Presenter.ViewHolder item) {
                super(item.view);
                this.presenter = presenter;
                this.item = item;
            }
        }
    }
}
