/*
 * Maps the latest-results reply as floors, each holding rooms, each holding an optional datamap
 * with the grade, labels, memo and images. To read a room's result, walk list, roomlist and
 * datamap in turn, checking each for null, and then also treat an id of 0 as no inspection.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

import java.util.List;

/**
 * 服务器上最新的寝室检查结果 {data:{list:[{roomlist:[{roomid, roomName, datamap}]}]}}
 */
public class DormLatestDataBean extends BaseResultEntity<DormLatestDataBean.DataBean> {

    public static class DataBean {
        private List<ListBean> list;//楼层

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private List<RoomlistBean> roomlist;//寝室

            public List<RoomlistBean> getRoomlist() {
                return roomlist;
            }

            public static class RoomlistBean {
                /**
                 * A String, like the roomid columns in DBopenhelper.
                 */
                private String roomid;
                private String roomName;
                private DatamapBean datamap;//检查结果，未检查时为null或id为0

                public String getRoomid() {
                    return roomid;
                }

                public String getRoomName() {
                    return roomName;
                }

                public DatamapBean getDatamap() {
                    return datamap;
                }

                public static class DatamapBean {
                    private int id;//检查记录id
                    private String score;//等级
                    /**
                     * This is comma-separated text, so individual label ids come from splitting
                     * it; for example, "2,5" gives 2 and 5 as strings.
                     */
                    private String labelid;//标签id，逗号分隔
                    private String labeldesc;//标签描述，逗号分隔
                    private String memo;
                    /**
                     * ImglistBean declares no fields, so only the number of images can be read
                     * from this list.
                     */
                    private List<ImglistBean> imglist;//图片

                    public int getId() {
                        return id;
                    }

                    public String getScore() {
                        return score;
                    }

                    public String getLabelid() {
                        return labelid;
                    }

                    public String getLabeldesc() {
                        return labeldesc;
                    }

                    public String getMemo() {
                        return memo;
                    }

                    public List<ImglistBean> getImglist() {
                        return imglist;
                    }

                    //图片项，内容不单独读取
                    public static class ImglistBean {
                    }
                }
            }
        }
    }
}
