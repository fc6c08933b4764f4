/*
 * Models three nested option levels: NewListBean holds ListBeanX entries, which hold ListBean
 * leaves. Each level has an id and a name, and only the first two carry a child list.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 报修区域/项目的三级选项 {newList:[{id, name, list:[{id, name, list:[{id, name}]}]}]}
 */
public class RepairThreeStepDataBean {
    /**
     * Not initialized here, so it stays null unless it is filled from the response. Check it
     * before iterating.
     */
    private List<NewListBean> newList;

    public List<NewListBean> getNewList() {
        return newList;
    }

    public static class NewListBean {
        private String id;
        private String name;
        private List<ListBeanX> list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {
            private String id;
            private String name;
            private List<ListBean> list;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * Innermost level. It has no list, so the nesting stops after three levels.
             */
            public static class ListBean {
                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
