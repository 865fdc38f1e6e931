// Stand-in for the leanback UI toolkit's Action: a control with an id and an icon.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class Action {

    private final long id;
    private Drawable icon;

    public Action(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
