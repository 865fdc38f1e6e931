// Stand-in for the leanback UI toolkit's ListRowPresenter: shows a ListRow, which holds nothing, as an empty row.
package android.support.v17.leanback.widget;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ListRowPresenter extends Presenter {

    /**
     * Both arguments are ignored here; leanback uses them for focus zoom and dimming.
     */
    public ListRowPresenter(int focusZoom, boolean focusDimmer) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
    }
}
