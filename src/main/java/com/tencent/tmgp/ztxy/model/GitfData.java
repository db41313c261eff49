/*
 * Holds one icon string alongside a list of gift entries, each with id, name and content.
 * GiftAdapter takes these entries plus a separate icon string that it draws on every row.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class GitfData {

    private String icon;
    private List<ListBean> list;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * id is what GiftAdapter posts as the id parameter when a pack is received, converted with
         * String.valueOf.
         */
        private int id;
        private String name;
        private String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
