/*
 * Callbacks for the start and end of each advert and each advert break.
 */
package com.akamai.amp_yospace;

import com.yospace.android.hls.analytic.advert.Advert;

public interface CreativeHandler {
    
    public void onAdvertStart(Advert advert);
    public void onAdvertEnd(Advert advert);
    public void onAdvertBreakStart();
    public void onAdvertBreakEnd();
}
