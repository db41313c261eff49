/*
 * Holds a list of records with id, money, add time, status name and an edit flag. SXMXAdapter
 * shows the strings and uses the flag and the id for its modify button.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class TXJL {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * SXMXAdapter passes id as a string extra to BindAliPayAct when the modify button is
         * tapped.
         */
        private int id;
        private String money;
        private String add_time;
        private String status_name;
        /**
         * Only the value 1 makes the modify button visible in SXMXAdapter.
         */
        private int is_edit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public int getIs_edit() {
            return is_edit;
        }

        public void setIs_edit(int is_edit) {
            this.is_edit = is_edit;
        }
    }
}
