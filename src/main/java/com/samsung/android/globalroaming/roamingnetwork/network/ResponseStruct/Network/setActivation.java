/*
 * Adds a start time, end time and status, all kept as strings, to the inherited result code and
 * message.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class setActivation extends ResponseStruct {

    private String startTime;
    private String endTime;
    private String status;

    public String getActivationStatus() {
        return status;
    }

    public void setActivationStatus(String activationStatus) {
        this.status = activationStatus;
    }

    /**
     * Returns startTime, the same field that setAccessTime writes; no accessor here uses the name
     * startTime.
     */
    public String getAccessTime() {
        return startTime;
    }

    public void setAccessTime(String accessTime) {
        this.startTime = accessTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Prints status under the label activationStatus, then appends the parent's result code
        // and message.
        return "setActivation{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", activationStatus='" + status + '\'' +
                "} " + super.toString();
    }
}
