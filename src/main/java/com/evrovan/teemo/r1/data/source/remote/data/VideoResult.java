/*
 * Wraps a list of DayVideo entries under the key videos.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class VideoResult {

    public List<DayVideo> videos;
}
