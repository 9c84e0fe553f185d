/*
 * Response carrying what remains of an order, on top of the inherited result fields: time left,
 * traffic left, and the validity window as two unparsed texts. toString ends with the parent's own
 * toString, so one log line shows both parts.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class getRemain extends ResponseStruct {
    /** Minutes left. */
    private int remainTime;
    /** Traffic left in KB. */
    private int remainSize;
    private String beginTime;
    private String endTime;

    public int getRemainTime() {
        return remainTime;
    }

    public int getRemainSize() {
        return remainSize;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "getRemain{" +
                "remainTime=" + remainTime +
                ", remainSize=" + remainSize +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                "} " + super.toString();
    }
}
