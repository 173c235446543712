/*
 * Nests the reply data in three parts: a VersionNew, a list of Version entries, and an UpgradeInfo
 * that holds Resources and Firmwares. Resources reuses Version for both its add and del lists, so
 * resource entries and history entries share one shape.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class TeemoVersion {
    public VersionNew news;
    public List<Version> versions;
    public UpgradeInfo upgrade_info;
    public String user_id;

    /**
     * The nested classes are non-static inner classes, so constructing one directly needs an
     * enclosing TeemoVersion instance, as in outer.new Version().
     */
    public class VersionNew {

        public String version;
        public String content;
        public int alert;
        public String preupdate_tips;
        public String update_des;
        public String updaterror_tips;
        public String brief_updates;
        public int updating;
        public String updating_tips;
        public int download_percent;
        public int state;
    }

    public class Version {

        public long id;
        public long stamp;
        public String title;
        public String content;
        public String version;

    }

    public class UpgradeInfo {
        public String id;
        public int background;
        public Resources resources;
        public Firmwares firmwares;
    }

    public class Resources {
        public int version;
        public List<Version> add;
        public List<Version> del;
    }

    public class Firmwares {
        public List<Firmware> add;
    }

    public class Firmware {
        public String url;
        public String md5;
        public String name;
        public long size;
        public String from_version;
        public String to_version;

    }
}
