/*
 * Describes the repair form. The envelope's data holds a list of ListBeanXX, one per form field,
 * each giving its label, control type, hint, required flag, cascade depth and selectable values.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

import java.util.List;

/**
 * 报修表单的各项设置 {code, msg, data:{list:[{itemKey, itemType, ...}]}}
 */
public class RepairRepairDataBean extends BaseResultEntity<RepairRepairDataBean.DataBean> {

    public static class DataBean {
        private List<ListBeanXX> list;

        public List<ListBeanXX> getList() {
            return list;
        }

        public static class ListBeanXX {
            private String itemKey;//表单项名称
            private String itemType;//控件类型，如 联级列表、时间控件
            private String contentTips;//提示内容
            /**
             * An int flag, with the field name spelled as it stands. It stays 0 when the response
             * omits it.
             */
            private int reqired;//是否必填
            private int launchnum;//联级层数
            /**
             * Typed as Object because its shape varies by control. When parsed with Gson, nested
             * objects become maps, arrays become lists and numbers become Double, so callers
             * convert it themselves.
             */
            private Object selectValue;//可选值，三级{id,name,list}结构

            public String getItemKey() {
                return itemKey;
            }

            public String getItemType() {
                return itemType;
            }

            public String getContentTips() {
                return contentTips;
            }

            public int getReqired() {
                return reqired;
            }

            public int getLaunchnum() {
                return launchnum;
            }

            public Object getSelectValue() {
                return selectValue;
            }
        }
    }
}
