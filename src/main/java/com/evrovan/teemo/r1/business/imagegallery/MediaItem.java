/*
 * Plain data holder for one media entry, with public fields that callers fill directly.
 */
package com.evrovan.teemo.r1.business.imagegallery;

import android.net.Uri;

/**
 * Media Item
 *
 */

public class MediaItem {
    public Uri path;
    public Uri smallPath;
    public long id;
    public long size;
    public long added;
    public String display_name;
    public String mimeType;

    public MediaItem() {

    }

    public MediaItem(Uri path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MediaItem mediaItem = (MediaItem) o;

        // Only path decides equality, so items with different ids but the same URI are equal, and
        // two null paths are also equal, matching the 0 from hashCode.
        return path != null ? path.equals(mediaItem.path)
                : mediaItem.path == null;

    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
