// Stand-in for the leanback UI toolkit's Presenter: makes and binds the view that shows one kind of item.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * No onUnbindViewHolder here, unlike leanback's Presenter.
 */
public abstract class Presenter {

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);
}
