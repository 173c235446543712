/*
 * Serializable description of one local image or video in an album: its paths, id, media type,
 * size and timing fields, plus a selection flag.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1;
    public String imagePath;//图片存储在本地是的绝对路径
    public String thumbnailPath;//缩略图存储路径
    public String imageId;// 图片id
    public String videoPath;
    public int mediaType;
    public int videoLength;//视频播放长度
    public boolean isSelected = false;



    /**
     * Equality and hashCode use only imageId and imagePath, with nulls allowed, so items that
     * differ only in selection, size or dates are equal, for example in contains or indexOf on a
     * list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (imageId != null ? !imageId.equals(imageItem.imageId) : imageItem.imageId != null)
            return false;
        return imagePath != null ? imagePath.equals(imageItem.imagePath) : imageItem.imagePath == null;
    }

    @Override
    public int hashCode() {
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
        return result;
    }
    public long dateTaken;
    public long width, height, stamp;
    public int length;
}
