/*
 * Holds the large and small forms of one image as strings.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class ImageResult {

	public String large;

	public String small;

}
