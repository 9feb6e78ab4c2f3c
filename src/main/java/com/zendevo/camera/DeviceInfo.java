package com.zendevo.camera;

/**
 * Answer that ZendevoAdd sends to the web page as JSON: whether the call worked, and the camera's
 * name, product name and MAC address. fastjson writes it through the getters below.
 */
public class DeviceInfo {
    private boolean success;
    private String devName;
    private String productName;
    private String mac;

    public DeviceInfo() {
    }

    public DeviceInfo(boolean success, String devName, String productName, String mac) {
        this.success = success;
        this.devName = devName;
        this.productName = productName;
        this.mac = mac;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDevName() {
        return devName;
    }

    public String getProductName() {
        return productName;
    }

    public String getMac() {
        return mac;
    }
}
