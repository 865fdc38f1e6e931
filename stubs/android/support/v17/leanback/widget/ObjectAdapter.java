// Stand-in for the leanback UI toolkit's ObjectAdapter: items, their presenters and change observers.
package android.support.v17.leanback.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ObjectAdapter {

    /** Told of item changes; the views that show the adapter register one. */
    public static abstract class DataObserver {
        /**
         * Abstract here, so every observer must implement both; in leanback these callbacks have
         * bodies that fall back to onChanged.
         */
        public abstract void onItemRangeChanged(int positionStart, int itemCount);

        public abstract void onItemRangeInserted(int positionStart, int itemCount);
    }

    private final PresenterSelector presenterSelector;
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();

    ObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public abstract int size();

    public abstract Object get(int position);

    public final Presenter getPresenter(Object item) {
        return presenterSelector.getPresenter(item);
    }

    public final void registerObserver(DataObserver observer) {
        // Duplicates are allowed here and an unknown observer is ignored on removal; leanback's
        // adapter throws IllegalStateException in both cases.
        observers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    final void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (DataObserver observer : observers) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }
    }

    final void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (DataObserver observer : observers) {
            observer.onItemRangeInserted(positionStart, itemCount);
        }
    }
}
