// Stand-in for the leanback UI toolkit's OnActionClickedListener: told when an action's button is clicked.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {

    void onActionClicked(Action action);
}
