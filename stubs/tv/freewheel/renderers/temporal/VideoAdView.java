// Stand-in for the FreeWheel AdManager SDK's VideoAdView: the view a playing video ad shows in (here a dark panel).
package tv.freewheel.renderers.temporal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class VideoAdView extends View {

    public VideoAdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
