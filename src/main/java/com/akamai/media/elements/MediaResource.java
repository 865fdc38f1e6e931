package com.akamai.media.elements;

import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.media.octoshape.OSAStream;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource to play: its URL, the loader of its format and how it is delivered.
 */
public class MediaResource {

    private String url;
    private String redirectedUrl;
    private String mimeType;
    private IFactoryLoader loader;
    private int deliveryMode = VideoPlayerContainer.DELIVERY_MODE_HTTP;
    private OSAStream octoshapeStream;
    /**
     * Empty rather than null, so lengths can be read without a null check. A single source does
     * not count as multistream.
     */
    private String[] multiStreamSources = new String[0];
    private int[] multiStreamBitrates = new int[0];
    private String title;
    private String poster;
    private int duration;
    private JSONObject metadata;
    /**
     * Holds at most one key per scheme while keys arrive through setDRMKey.
     */
    private List<DRMKey> drmKeys = new ArrayList<DRMKey>();
    private DrmScheme selectedScheme;
    private String videoContentType;

    public MediaResource() {
    }

    /**
     * @param url the resource's URL
     * @param loader the loader of its format, or null while it is not known yet
     */
    public MediaResource(String url, IFactoryLoader loader) {
        this.url = url;
        this.loader = loader;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the URL the resource was redirected to, if any, else its URL
     */
    public String getResourceUrl() {
        // A redirect, once set, wins over the URL given at construction.
        return redirectedUrl != null ? redirectedUrl : url;
    }

    public String getUrlWithoutQueryString() {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setRedirectedUrl(String redirectedUrl) {
        this.redirectedUrl = redirectedUrl;
    }

    public IFactoryLoader getLoader() {
        return loader;
    }

    public void setLoader(IFactoryLoader loader) {
        this.loader = loader;
    }

    /**
     * Delivery mode 1 is Octoshape, 0 plain HTTP.
     */
    public int getDeliveryMode() {
        return deliveryMode;
    }

    public boolean isOctoshapeDeliveryMode() {
        return deliveryMode == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE;
    }

    public OSAStream getOctoshapeStream() {
        return octoshapeStream;
    }

    public boolean isOctoMultiStream() {
        return multiStreamSources.length > 1;
    }

    public String[] getMultiStreamSources() {
        return multiStreamSources;
    }

    public int[] getMultiStreamBitrates() {
        return multiStreamBitrates;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * @return the duration in seconds that the media description gave
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public void setDRMKeys(List<DRMKey> drmKeys) {
        // The list is copied, so later changes to the caller's list are not seen, and a null list
        // throws. Duplicate schemes in it are kept as given.
        this.drmKeys = new ArrayList<DRMKey>(drmKeys);
    }

    /**
     * Puts the key in place of the key of the same scheme, if any.
     */
    public void setDRMKey(DRMKey drmKey) {
        // Schemes are compared by identity. Only the first match is removed, and the new key goes
        // to the end of the list.
        for (int i = 0; i < drmKeys.size(); i++) {
            if (drmKeys.get(i).getDRMScheme() == drmKey.getDRMScheme()) {
                drmKeys.remove(i);
                break;
            }
        }
        drmKeys.add(drmKey);
    }

    public void setSelectedScheme(DrmScheme selectedScheme) {
        this.selectedScheme = selectedScheme;
    }

    /**
     * @return the key of the selected scheme, or null when none is selected or it has no key
     */
    public DRMKey getSelectedDRMKey() {
        // With duplicate schemes, the first key in the list wins.
        for (DRMKey key : drmKeys) {
            if (key.getDRMScheme() == selectedScheme) {
                return key;
            }
        }
        return null;
    }

    /**
     * @return "LIVE", "VOD" or null when the content type is left to the player to find out
     */
    public String getVideoContentType() {
        return videoContentType;
    }

    public void setVideoContentType(String videoContentType) {
        this.videoContentType = videoContentType;
    }
}
