/*
 * A package of head portraits, each with URL, level, type and tag, plus a static filter that picks
 * portraits by level.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PortraitPackageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int package_id;
    public int version;
    public String name;
    public ArrayList<Portraits> portraits; //头像列表

    public static class Portraits implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String url;//头像连接
        public int level;//头像角色
        public int type;//头像类型
        public String tag;//标签名称
    }


    /**
     * 根据 level 筛选头像
     * @param roleList
     * @param type
     * @return
     */
    public static List<Portraits> getHeadPortriatLevel(List<Portraits> roleList , int type){
        // Keeps the portraits whose level, not type, equals the type argument, in list order. A
        // null or empty input gives a new empty list. For example, levels [1, 2, 1] with type 1
        // keep the first and third entries.
        List<Portraits> result = new ArrayList<>();
        if (roleList != null && roleList.size() > 0) {
            if (roleList != null && roleList.size() > 0) {
                for (int i = 0; i < roleList.size(); i++) {
                    if (roleList.get(i).level == type) {
                        result.add(roleList.get(i));
                    }
                }

            }
        }
        return result;
    }

}
