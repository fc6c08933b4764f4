/*
 * strValue is typed Object, so a receiver must cast it to whatever type the sender stored under
 * that key.
 */
package com.evtato.hqb.entity;

/**
 * RxBus传递的事件：key区分事件，strValue为携带的数据
 */
public class BusEntity {
    private String key;
    private Object strValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getStrValue() {
        return strValue;
    }

    public void setStrValue(Object strValue) {
        this.strValue = strValue;
    }
}
