/*
 * Model for binding results: ints for device status and binding, baby name, photo and age
 * category, the family with its members, and the block under the JSON key continue.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BindRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    public int timo_online;
    public int timo_expired;
    public int timo_halted;
    public int binded;
    public int binded_user_id;
    public int need_apply;
    public int product_version;
    public String baby_photo;
    public String age_category;

    /**
     * A newly constructed request starts with an empty family rather than null.
     */
    public BindReqeustFamily family = new BindReqeustFamily();
    /**
     * continue is a Java keyword, so Gson maps that JSON key onto whetherContinue.
     */
    @SerializedName("continue")
    public R1continue whetherContinue;
    public String baby_name;

    public static class BindReqeustFamily implements Serializable {
        private static final long serialVersionUID = 1L;
        public long family_id;
        public List<Member> members;
    }


    public static class R1continue implements Serializable {

        private static final long serialVersionUID = 1L;

        public String phone;
        public String udid;
        public String selecting_user_ids;
    }
}
