/*
 * Plain mutable record with public fields and no logic; nothing here sets or checks a field, so
 * any of them may be null.
 */
package com.evrovan.plus.model.event;

import java.util.Map;

/**
 * A recorded crash or reported exception, as stored by ExceptionStore and sent by
 * ExceptionReporter.
 */
public class ExceptionEvent {

    /** root exception class and top frame; equal for repeats of the same crash */
    public String id;
    public String name;
    /** "process#thread" */
    public String thread;
    public Map<String, ?> traces;
    public Map<String, ?> device;
    public String logcat;
    /**
     * Boxed, so an unset time stays null rather than 0.
     */
    public Long ts;
    public String appVer;
}
