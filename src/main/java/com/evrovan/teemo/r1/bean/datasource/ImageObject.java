/*
 * Describes one stored image by its URLs, size and image id.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class ImageObject {
    public String origin_url;
    public String small_url;
    public String large_url;
    public int size;
    public String image_id;
}
