package com.evtato.hqb.entity;

/**
 * Uface设备开启/关闭识别结果 {returnCode}
 */
public class SDOpenUfaceDeviceBean extends SDAddRegistrationItemBean {
}
