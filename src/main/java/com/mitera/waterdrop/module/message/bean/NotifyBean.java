/*
 * One notification as read by MsgAdapter: status 0 shows as unread, notifyType 1 to 3 picks the
 * icon, and a non-empty fileUrl supplies a thumbnail. It has getters only, so a new instance keeps
 * zeros and nulls.
 */
package com.mitera.waterdrop.module.message.bean;

public class NotifyBean {

    private long notifyId;
    private int type;
    private int notifyType;
    private int status;
    private long sourceId;
    private String notifyBody;
    private String sourceBody;
    private String fileUrl;
    private String timeStr;

    public long getNotifyId() {
        return notifyId;
    }

    public int getType() {
        return type;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getStatus() {
        return status;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getNotifyBody() {
        return notifyBody;
    }

    public String getSourceBody() {
        return sourceBody;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
