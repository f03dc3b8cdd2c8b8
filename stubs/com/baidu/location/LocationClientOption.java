// Stand-in for the Baidu location SDK (not served): the request options a LocationClient uses.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    int scanSpan;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /**
     * Ignored here; Baidu's SDK returns coordinates in this type.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
