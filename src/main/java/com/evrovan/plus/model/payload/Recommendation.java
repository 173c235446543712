/*
 * Wraps a raw, untyped list in the public field recommend.
 */
package com.evrovan.plus.model.payload;

import java.util.List;

public class Recommendation {

    public List recommend;

}
