/*
 * Serializable app store category tree: a list of types, each with its own list of sub types, both
 * carrying id, name, icon, description, digest and index.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.List;

public class AppStoreTypes implements Serializable{
    public List<AppType> app_types;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing AppStoreTypes,
     * which is serialized along with it.
     */
    public class AppType implements Serializable{
        public String digest;
        public String desc;
        public long id;
        public String name;
        public String icon_url;
        public int index;

        public List<SubType> sub_types;
    }

    public class SubType implements Serializable{
        public String digest;
        public String desc;
        public long id;
        public String name;
        public String icon_url;
        public int index;
    }
}
