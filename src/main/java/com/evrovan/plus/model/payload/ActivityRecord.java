/*
 * A name paired with a duration; the constructor boxes the primitive duration into the Long field.
 */
package com.evrovan.plus.model.payload;

/**
 * One activity shown during a session and how long (ms) it stayed resumed.
 */
public class ActivityRecord {

    public String name;
    public Long duration;

    public ActivityRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

}
