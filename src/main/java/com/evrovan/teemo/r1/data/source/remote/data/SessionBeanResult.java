/*
 * Wraps the list of sessions delivered under the JSON key chat.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class SessionBeanResult {

    public List<SessionBean> chat;

}
