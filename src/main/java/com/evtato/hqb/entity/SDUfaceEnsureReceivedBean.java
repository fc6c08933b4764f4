package com.evtato.hqb.entity;

/**
 * 确认已收到识别记录的结果 {returnCode}
 */
public class SDUfaceEnsureReceivedBean extends SDAddRegistrationItemBean {
}
