/*
 * Reply to an Alipay recharge request. BaseBean supplies errcode and errstr, and data holds the
 * order id and the order_info string.
 */
package com.quaberel.xigua.common.bean.response;

public class AlipayRechargeResponse extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String order_id;
        private String order_info;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_info() {
            return order_info;
        }

    }
}
