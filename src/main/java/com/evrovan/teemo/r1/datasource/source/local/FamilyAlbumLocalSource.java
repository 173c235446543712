/*
 * Caches feed banners and feed item lists as serialized files through SerializeUtils, with a user
 * id in each file name. Banner files use the logged-in id from LoginRepository, while feed lists
 * use the id the caller passes in. On a read, the caller gets whatever readData returns for that
 * name.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.Context;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import java.util.List;

public class FamilyAlbumLocalSource {

    /**
     * Saves to "<userId>_banner", so user 42 writes "42_banner". readBannerData finds the file
     * only while the same user is logged in.
     */
    public void saveBannerData(Context context, List<FeedItemResult.Banners> banners){
        SerializeUtils.Serialize<List<FeedItemResult.Banners>> serialize = new SerializeUtils.Serialize<>();
        long userId = LoginRepository.getInstance().getUserId();
        String fileName = userId + "_banner";
        serialize.saveData(MyApplication.getInstance(),banners,fileName);
    }

    public List<FeedItemResult.Banners> readBannerData(){
        SerializeUtils.Serialize<List<FeedItemResult.Banners>> serialize = new SerializeUtils.Serialize<>();
        long userId = LoginRepository.getInstance().getUserId();
        String fileName = userId + "_banner";
        return serialize.readData(MyApplication.getInstance(),fileName);
    }

    public void saveFeedList(List<FeedItemBean> data,String userId) {
        // A null list is not written, so any previously cached feed list stays on disk.
        if (data != null) {
            SerializeUtils.Serialize<List<FeedItemBean>> serialize = new SerializeUtils.Serialize<>();
            String name = userId+"_FeedList";
            serialize.saveData(MyApplication.getInstance(),data, name);
        }
    }

    /**
     * Reads "<userId>_FeedList"; the id must be the same string that was passed to saveFeedList.
     */
    public List<FeedItemBean> readFeedList(String userId) {
        SerializeUtils.Serialize<List<FeedItemBean>> serialize = new SerializeUtils.Serialize<>();
        String name = userId + "_FeedList";
        return serialize.readData(MyApplication.getInstance(),name);
    }

}
