/*
 * Builds the comma-separated "fields" value from a list of requested user info fields.
 */
package com.evrovan.passportsdk;

import android.text.TextUtils;

/**
 * Joins the requested user info fields into the "fields" parameter.
 */
class FieldsJoiner {

    /**
     * Joins the non-empty entries with ','; null or no entries give "".
     */
    static String join(String[] fields) {
        StringBuilder sb = new StringBuilder();
        if (fields != null) {
            for (String field : fields) {
                if (TextUtils.isEmpty(field)) {
                    continue;
                }
                // A comma goes only before the second and later kept entries, so ["", "nick",
                // null, "sex"] gives "nick,sex" with no leading comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(field);
            }
        }
        return sb.toString();
    }
}
