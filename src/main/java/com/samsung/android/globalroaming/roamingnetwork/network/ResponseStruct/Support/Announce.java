/*
 * An announcement with title, content, publish time and status, all text and read-only through
 * getters.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

public class Announce {
    private String title;
    private String content;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String publishTime;
    private String status;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The pattern is fixed-width with the most significant part first, so comparing two such texts
     * as strings orders them by time.
     */
    public String getPublishTime() {
        return publishTime;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Announce{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
