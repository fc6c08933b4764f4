package com.evtato.hqb.entity;

/**
 * Uface设备绑定结果 {returnCode}
 */
public class SDBindUfaceDeviceBean extends SDAddRegistrationItemBean {
}
