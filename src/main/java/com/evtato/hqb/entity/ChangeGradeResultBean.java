package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 寝室检查打分提交结果 {code, msg}
 */
public class ChangeGradeResultBean extends BaseResultEntity<Object> {
}
