/*
 * Serializable friend entry with public fields; photo arrives as one string, while photo_100 and
 * photo_200 hold separate per-size values.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;

public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;

    public long user_id;
    public String name;
    public int gender;
    public String photo;
    public int role_type;
    public int add_type; //1-->manual;2-->create;3-->invite
    public long add_time;
    public String phone;
    public String photo_100;
    public String photo_200;
    public String house_number;

}
