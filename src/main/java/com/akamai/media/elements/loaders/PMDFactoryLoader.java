package com.akamai.media.elements.loaders;

import java.util.Arrays;
import java.util.List;

/**
 * Loads progressive (PMD) resources.
 */
public class PMDFactoryLoader implements IFactoryLoader {

    private static final List<String> EXTENSIONS = Arrays.asList(
            ".mp4", ".m4v", ".mov", ".3gp", ".webm", ".mkv", ".mp3", ".m4a", ".aac", ".ogg", ".wav");

    /**
     * @return true for an audio or video MIME type, or, without a MIME type, for a URL (without
     * its query string) that names a progressive file
     */
    public static boolean canHandle(String url, String mimeType) {
        // A MIME type, when given, decides alone: "application/x-mpegURL" is refused even for a
        // URL ending in ".mp4".
        if (mimeType != null) {
            String type = mimeType.toLowerCase();
            return type.startsWith("video/") || type.startsWith("audio/");
        }
        if (url == null) {
            return false;
        }
        // The match ignores case, so "A.MP4" matches ".mp4". The extension runs from the last dot,
        // so a URL with no dot is refused.
        String path = url.toLowerCase();
        int dot = path.lastIndexOf('.');
        return dot >= 0 && EXTENSIONS.contains(path.substring(dot));
    }
}
