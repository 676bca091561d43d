// Stand-in for the Baidu location SDK's LocationClientOption: accepts the settings the app makes and
// ignores them (the stand-in LocationClient always reports once per start(), with address names).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    public void setScanSpan(int millis) {}

    public void setOpenGps(boolean open) {}

    public void setLocationNotify(boolean notify) {}

    public void setIgnoreKillProcess(boolean ignore) {}

    public void SetIgnoreCacheException(boolean ignore) {}

    public void setEnableSimulateGps(boolean enable) {}

    public void setIsNeedLocationPoiList(boolean need) {}

    public void setIsNeedLocationDescribe(boolean need) {}

    public void setIsNeedAddress(boolean need) {}

    public void setAddrType(String addrType) {}
}
