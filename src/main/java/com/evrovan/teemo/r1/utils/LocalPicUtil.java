/*
 * Tracks the highest device image id in the shared preference key last_pic and returns the images
 * added since the stored id. getPicList reads and compares the ids, while updatePicNum advances
 * the stored id; both initialize AlbumHelper with the application before querying.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.AlbumHelper;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;

import java.util.List;

public class LocalPicUtil {

    /*
     *Query the pictures whose image id is after the one stored in last_pic
     */
    public static List<ImageItem> getPicList(){
        List<ImageItem> result = null;
        SharePreferenceUtils lv = SharePreferenceUtils.getInstance();
        long last = lv.getLongSP("last_pic", 0);

        AlbumHelper albumHelper = AlbumHelper.getHelper();
        albumHelper.init(MyApplication.getInstance());
        long current = albumHelper.getMaxImageId();
        // Returns null except when both ids are known and current exceeds last; e.g. last 40 and
        // current 45 yield getAlbums(40, 45), and last_pic stays 40 until updatePicNum runs.
        if (current >= 0){
            // With nothing stored, the current id is only recorded as the baseline.
            if (last == 0){
                lv.setLongSP("last_pic", current);
            }else {
                if (current != last){
                    if (current > last){
                        result = albumHelper.getAlbums(last, current);
                    }else {
                        //still update the stored image id
                        updatePicNum();
                    }
                }
            }
        }
        return result;
    }


    /*
     *store the current max image id in last_pic
     */
    public static void updatePicNum(){
        SharePreferenceUtils lv = SharePreferenceUtils.getInstance();
        AlbumHelper albumHelper = AlbumHelper.getHelper();
        albumHelper.init(MyApplication.getInstance());
        long current = albumHelper.getMaxImageId();

        // An id of 0 or below is never stored here, unlike the first-run branch of getPicList,
        // which also stores 0.
        if (current > 0) {
            lv.setLongSP("last_pic", current);
        }
    }

}
