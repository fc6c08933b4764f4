/*
 * Maps the grade-label reply. DataBean holds one list per grade from A to E, and every element
 * type extends ABean unchanged, so all five lists carry the same label_id and label_desc fields. A
 * caller picking labels for a grade must call that grade's getter and check the result for null.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

import java.util.List;

/**
 * 寝室检查等级标签 {data:{A:[{label_id, label_desc}], B:[...], ... E:[...]}}
 */
public class DormLabelBean extends BaseResultEntity<DormLabelBean.DataBean> {

    public static class DataBean {
        //等级A-E各自的标签，没有该等级时为null
        private List<ABean> A;
        /**
         * BBean to EBean add nothing, so any of them can be handled as an ABean.
         */
        private List<BBean> B;
        private List<CBean> C;
        private List<DBean> D;
        private List<EBean> E;

        public List<ABean> getA() {
            return A;
        }

        public List<BBean> getB() {
            return B;
        }

        public List<CBean> getC() {
            return C;
        }

        public List<DBean> getD() {
            return D;
        }

        public List<EBean> getE() {
            return E;
        }

        public static class ABean {
            private int label_id;//标签id
            private String label_desc;//标签描述

            public int getLabel_id() {
                return label_id;
            }

            public String getLabel_desc() {
                return label_desc;
            }
        }

        public static class BBean extends ABean {
        }

        public static class CBean extends ABean {
        }

        public static class DBean extends ABean {
        }

        public static class EBean extends ABean {
        }
    }
}
