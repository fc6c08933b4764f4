/*
 * Models one page of registration records. param.page gives totalPage and rows, and each row is
 * the shared student shape plus a sex field.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 报到记录分页列表 {returnCode, param:{page:{totalPage, rows:[学生信息]}}}
 */
public class SDRegisRecordBean {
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
            /**
             * Stays 0 when the response omits it, which reads the same as having no pages.
             */
            private int totalPage;//总页数
            private List<RowsBean> rows;

            public int getTotalPage() {
                return totalPage;
            }

            public List<RowsBean> getRows() {
                return rows;
            }

            /**
             * Inherits Serializable through its parent, so rows can be serialized together with
             * the added sex field.
             */
            public static class RowsBean extends SDManuleRegisResultBean.ParamBean.ListBean {
                private int sex;//性别 0女 1男

                public int getSex() {
                    return sex;
                }
            }
        }
    }
}
