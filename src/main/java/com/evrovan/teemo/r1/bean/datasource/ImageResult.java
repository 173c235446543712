/*
 * Pair of small and large image URLs returned for an image.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class ImageResult {
    public String small;
    public String large;
}
