/*
 * Serializable portrait package with an id, name, version and list of portraits, plus a static
 * filter that picks portraits by level.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PortraitPackageBean  implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * package_id : 1
     * name :
     * version : 2
     * portraits : [{"level":3,"type":1,"tag":"diaomao","url":"...","id":"1"},{"level":2,"type":1,"tag":"fentufu","url":"...","id":"7"}]
     */

    public int package_id;
    public String name;
    public int version;
    public ArrayList<Portraits> portraits;

    /**
     * Static nested and serializable, so portraits serialize with the package without carrying any
     * outer instance.
     */
    public static class Portraits implements Serializable {
        /**
         * level : 3
         * type : 1
         * tag : diaomao
         * url : 头像图片地址
         * id : 1
         */

        private static final long serialVersionUID = 1L;
        public int level;
        public int type;
        public String tag;
        public String url;
        public String id;
    }

    /**
     * Returns a new list of the portraits whose level equals the type argument, kept in input
     * order; the portrait's own type field is never compared. Null or empty input yields an empty
     * list. Example: for levels 3 and 2 with type 2, only the second entry is kept.
     */
    public static List<Portraits> getHeadPortriatLevel(List<Portraits> roleList,int type){
        List<Portraits> resule = new ArrayList<>();
        if(roleList != null && roleList.size() > 0){
            if(roleList != null && roleList.size() > 0){
                for(int i = 0; i < roleList.size(); i++){
                    if(roleList.get(i).level == type){
                        resule.add(roleList.get(i));
                    }
                }
            }
        }
        return resule;
    }

}
