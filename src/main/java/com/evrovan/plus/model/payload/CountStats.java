/*
 * Pairs a start value with a map from string keys to integer counts.
 */
package com.evrovan.plus.model.payload;

import java.util.Map;

public class CountStats {

    public Long start;
    public Map<String, Integer> counts;

}
