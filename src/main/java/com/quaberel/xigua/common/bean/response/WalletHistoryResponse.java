/*
 * Reply listing wallet history entries. Each entry has an intro text, an amount kept as a string,
 * and an add_time as a long.
 */
package com.quaberel.xigua.common.bean.response;

import java.util.List;

public class WalletHistoryResponse extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String intro;
        private long add_time;
        private String amount;

        public String getIntro() {
            return intro;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getAmount() {
            return amount;
        }

    }
}
