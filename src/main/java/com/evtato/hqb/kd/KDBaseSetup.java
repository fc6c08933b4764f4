package com.evtato.hqb.kd;

import com.evtato.hqb.sd.entity.SDBaseSetup;

/**
 * 卫生检查基础设置，字段同量化项目设置（每星期几、每月几号等）
 */
public class KDBaseSetup extends SDBaseSetup {
}
