package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 报修提交结果 {code, msg}
 */
public class RepairSubmitSuccessBean extends BaseResultEntity<Object> {
}
