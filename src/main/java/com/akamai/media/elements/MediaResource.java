package com.akamai.media.elements;

import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.octoshape.OSAStream;

/**
 * A resource to play: its URL, the loader of its format and how it is delivered.
 */
public class MediaResource {

    private String url;
    private String redirectedUrl;
    private IFactoryLoader loader;
    private int deliveryMode = 0;
    private OSAStream octoshapeStream;
    private String[] multiStreamSources = new String[0];
    private int[] multiStreamBitrates = new int[0];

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

    /**
     * @return the URL the resource was redirected to, if any, else its URL
     */
    public String getResourceUrl() {
        return redirectedUrl != null ? redirectedUrl : url;
    }

    public void setRedirectedUrl(String redirectedUrl) {
        this.redirectedUrl = redirectedUrl;
    }

    public IFactoryLoader getLoader() {
        return loader;
    }

    /**
     * Delivery mode 1 is Octoshape, 0 plain HTTP.
     */
    public int getDeliveryMode() {
        return deliveryMode;
    }

    public boolean isOctoshapeDeliveryMode() {
        return deliveryMode == 1;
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
}
