/*
 * Models a version reply for a user: the newest version with its update state, progress and tips,
 * a list of past versions, and upgrade details. The upgrade details list firmware files to add and
 * resource versions to add and delete. The inner classes are plain holders with no logic of their
 * own.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class TeemoVersion {

    public String user_id;
    public VersionNew news;
    public List<Version> versions;
    public UpgradeInfo upgrade_info;


    public class VersionNew {
        public String version;
        public String content;
        public int state;
        public int alert;
        public int updating;
        /**
         * download_percent is an int, so progress arrives as a whole number.
         */
        public int download_percent;
        public String update_des;
        public String brief_updates;
        public String updating_tips;
        public String updaterror_tips;
        public String preupdate_tips;
    }

    public class UpgradeInfo {
        public String id;
        public Firmwares firmwares;
        public Resources resources;
        public int background;
    }

    /**
     * Version is used both for the versions list and for the add and del lists in Resources.
     */
    public class Version {
        public long id;
        public String version;
        public String title;
        public String content;
        public long stamp;
    }

    public class Firmwares {
        public List<Firmware> add;
    }

    /**
     * Each firmware entry carries a size, a URL, a from/to version pair and an md5 string for
     * checking the download.
     */
    public class Firmware {
        public long size;
        public String name;
        public String url;
        public String from_version;
        public String to_version;
        public String md5;
    }

    public class Resources {
        public int version;
        public List<Version> add;
        public List<Version> del;
    }
}
