/*
 * Models a search result page whose rows use the shared student shape. Unlike the record list, it
 * carries no totalPage.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 按学号/寝室/日期搜索报到记录 {returnCode, param:{page:{rows:[学生信息]}}}
 */
public class SDSearchByTypeBean {
    private String returnCode;
    private ParamBean param;

    public String getReturnCode() {
        return returnCode;
    }

    public ParamBean getParam() {
        return param;
    }

    public static class ParamBean {
        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {
            private List<RowsBean> rows;

            public List<RowsBean> getRows() {
                return rows;
            }

            /**
             * Adds no fields. It exists only so that this response has its own row type.
             */
            public static class RowsBean extends SDManuleRegisResultBean.ParamBean.ListBean {
            }
        }
    }
}
