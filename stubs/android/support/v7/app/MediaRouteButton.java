// Stand-in for mediarouter-v7's MediaRouteButton: the cast button, a plain View that the Cast stand-in sets up.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Opens no route chooser when clicked, unlike mediarouter's button.
 */
public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
