/*
 * A friend entry: user id, role, contact details, photos in two sizes, and the time and way the
 * friend was added.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;

public class Friend implements Serializable {

	private static final long serialVersionUID = 1L;

	public long user_id;

	public int role_type;

	public String name;
	
	public String phone;
	
	public String photo;
	
	public int gender;

	public long add_time;

	public int add_type;

	public String photo_200;

	public String photo_100;

	public String house_number;

}
