/*
 * Plain bean pairing a grade template's numeric id with its display name, filled and read only
 * through its getters and setters.
 */
package com.evtato.hqb.sd.entity;

/**
 * 评分模板
 */
public class GradeModel {
    private int modelid;//模板id
    private String modelname;//模板名称

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }
}
