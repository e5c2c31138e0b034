/*
 * Reply bean with a page of notifications and a hasMore flag; the list stays null and hasMore
 * false unless filled in.
 */
package com.mitera.waterdrop.module.message.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class NotifyListBean extends BaseResponse {

    private static final long serialVersionUID = 1L;

    private List<NotifyBean> notifyList;
    private boolean hasMore;

    public List<NotifyBean> getNotifyList() {
        return notifyList;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
