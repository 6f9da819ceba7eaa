/*
 * Reply listing history records. Each entry has a price and an amount, both kept as strings, an
 * add_time as a long, and numeric state and type codes.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class HistoryResponse extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String price;
        private String amount;
        private long add_time;
        private int state;
        private int type;

        public String getPrice() {
            return price;
        }

        public String getAmount() {
            return amount;
        }

        public long getAdd_time() {
            return add_time;
        }

        public int getState() {
            return state;
        }

        public int getType() {
            return type;
        }

    }
}
