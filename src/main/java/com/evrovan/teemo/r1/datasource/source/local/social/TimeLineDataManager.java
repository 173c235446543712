/*
 * Caches timeline data on the device through static helpers. The feed list is kept as one
 * Java-serialized file in app-private storage, written whole by saveTimeLineData, read back by
 * readTimeLineData and removed by delTimeLineData. All three build the same path string, so they
 * must be changed together. Banner lists go through SerializeUtils under a key built from the
 * current user id, and getHeadIconUrl picks one size out of a JSON head-icon string.
 */
package com.evrovan.teemo.r1.datasource.source.local.social;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TimeLineDataManager {


    public static void saveTimeLineData(Context context, List<FeedItemBean> timelineinfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The file name is joined to the directory's path string with no separator, so the
            // file sits beside the timeline directory rather than inside it. Read and delete build
            // the identical string.
            String paths = context.getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
            File file = new File(paths);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates any earlier contents, so each save replaces the whole
            // cached list.
            fos = new FileOutputStream(file.toString());

            oos = new ObjectOutputStream(fos);
            // The list and every FeedItemBean in it must be Serializable. Any failure is caught
            // and dropped, and a partly written file then reads back as an empty list.
            oos.writeObject(timelineinfo);

        } catch (Exception e) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list, never null, when the file is missing, unreadable or of the wrong
     * type. The streams opened here are closed before returning.
     */
    public static ArrayList<FeedItemBean> readTimeLineData() {
        ArrayList<FeedItemBean> list;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            String paths = MyApplication.getInstance().getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
            fis = new FileInputStream(paths);
            ois = new ObjectInputStream(fis);
            // The cast checks only for ArrayList, so a list saved as another List type comes back
            // as an empty list.
            list = (ArrayList<FeedItemBean>) ois.readObject();
        } catch (Exception e) {
            list = new ArrayList<>();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Removes the cached feed file if it exists; the result of delete is not checked.
     */
    public static void delTimeLineData() {
        String paths = MyApplication.getInstance().getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
        File file = new File(paths);
        if (file.exists())
            file.delete();
    }

    public static void saveBannerData(Context context, List<FeedItemResult.Banners> bannersList) {
        SerializeUtils.Serialize<List<FeedItemResult.Banners>> serialize = new SerializeUtils.Serialize<>();
        // The key is the current user id followed by "_banner", so banners are kept per user.
        String key = LoginRepository.getInstance().getUserId() + "_banner";
        serialize.saveData(MyApplication.getInstance(), bannersList, key);
    }

    public static List<FeedItemResult.Banners> readBannerData() {
        SerializeUtils.Serialize<List<FeedItemResult.Banners>> serialize = new SerializeUtils.Serialize<>();
        // Reads the banners stored for whichever user is logged in at read time, under the same
        // key form as saveBannerData.
        String key = LoginRepository.getInstance().getUserId() + "_banner";
        return serialize.readData(MyApplication.getInstance(), key);
    }

    /**
     * HeadIcon is parsed as a JSON object and the value under defaultIconSize is returned. For
     * example, {"small":"u1"} with "small" gives "u1" and with "large" gives null. Empty input or
     * invalid JSON also yields null.
     */
    public static String getHeadIconUrl(String HeadIcon, String defaultIconSize) {
        String headIcon = null;
        if (!Utils.isEmpty(HeadIcon)) {
            try {
                JSONObject headUrl = NBSJSONObjectInstrumentation.init(HeadIcon);
                if (headUrl.has(defaultIconSize)) {
                    headIcon = headUrl.getString(defaultIconSize);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headIcon;
    }
}
