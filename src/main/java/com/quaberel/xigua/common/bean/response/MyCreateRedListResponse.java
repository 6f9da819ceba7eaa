/*
 * Reply listing the red pockets the user created. Each entry has its URL, count, residue and
 * add_time. Here add_time is a string, unlike the long used in the history replies.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class MyCreateRedListResponse extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String redpacket_url;
        private int count;
        private int residue;
        private String add_time;

        public String getRedpacket_url() {
            return redpacket_url;
        }

        public int getCount() {
            return count;
        }

        public int getResidue() {
            return residue;
        }

        public String getAdd_time() {
            return add_time;
        }

    }
}
