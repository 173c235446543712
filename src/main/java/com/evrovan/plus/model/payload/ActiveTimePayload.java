/*
 * Holds one list field and no logic; the list starts as null.
 */
package com.evrovan.plus.model.payload;

import java.util.List;

public class ActiveTimePayload {

    /**
     * Times (ms) at which the app was first active in each hour.
     */
    public List<Long> active;

}
