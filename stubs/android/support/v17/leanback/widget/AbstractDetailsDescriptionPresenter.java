// Stand-in for the leanback UI toolkit's AbstractDetailsDescriptionPresenter: a title and a subtitle the subclass fills.
package android.support.v17.leanback.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akamai.uitv.R;

/**
 * Inflates a title-and-subtitle layout and passes binding to onBindDescription; its ViewHolder
 * lacks the body text view leanback's has.
 */
public abstract class AbstractDetailsDescriptionPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lb_title);
            subtitle = (TextView) view.findViewById(R.id.lb_subtitle);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getSubtitle() {
            return subtitle;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lb_details_description, parent, false));
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindDescription((ViewHolder) viewHolder, item);
    }

    protected abstract void onBindDescription(ViewHolder viewHolder, Object item);
}
