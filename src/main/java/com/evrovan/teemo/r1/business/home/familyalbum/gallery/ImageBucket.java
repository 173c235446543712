/*
 * Serializable holder for one album: its name, a count and its images.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable{
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
