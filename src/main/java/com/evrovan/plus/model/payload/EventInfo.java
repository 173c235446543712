/*
 * Holds an event id string plus a map of string attribute pairs.
 */
package com.evrovan.plus.model.payload;

import java.util.Map;

public class EventInfo {

    public String id;
    public Map<String, String> attribs;

}
