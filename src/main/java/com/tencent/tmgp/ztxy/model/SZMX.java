/*
 * Holds a list of entries with title, money and add time, all as strings, which SZMXAdapter shows
 * as text without conversion.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class SZMX {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String title;
        /**
         * money is stored as text, so its sign and format are whatever was set, and arithmetic
         * needs parsing.
         */
        private String money;
        private String add_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
