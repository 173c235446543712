/*
 * Plain holder for a list of activity records with nullable start, interval and duration values.
 */
package com.evrovan.plus.model.payload;

import java.util.List;

public class ActivitySession {

    public List<ActivityRecord> activities;
    public Long start;
    public Long interval;
    public Long duration;

}
