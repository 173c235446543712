/*
 * An image id with original, large and small URLs and an int size.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class ImageObject {
    public String image_id;
    public String origin_url;
    public String large_url;
    public String small_url;
    public int size;
}
