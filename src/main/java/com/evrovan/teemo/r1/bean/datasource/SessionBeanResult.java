/*
 * Wraps a list of SessionBean entries in one field, chat.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class SessionBeanResult {

    public List<SessionBean> chat;
}
