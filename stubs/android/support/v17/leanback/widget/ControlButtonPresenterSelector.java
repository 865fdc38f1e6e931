// Stand-in for the leanback UI toolkit's ControlButtonPresenterSelector: shows each Action as a button with its icon.
package android.support.v17.leanback.widget;

import android.view.ViewGroup;
import android.widget.ImageButton;

public class ControlButtonPresenterSelector extends PresenterSelector {

    private final Presenter buttonPresenter = new Presenter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(new ImageButton(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((ImageButton) viewHolder.view).setImageDrawable(((Action) item).getIcon());
        }
    };

    @Override
    public Presenter getPresenter(Object item) {
        return buttonPresenter;
    }
}
