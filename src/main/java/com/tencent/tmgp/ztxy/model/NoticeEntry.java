/*
 * Holds a list of notice entries with title, image, url and add time as strings. NoticeAdapter
 * binds title and time, loads the image only in its news mode, and opens the url on click.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class NoticeEntry {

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
         * Can stay unused for plain notices, since the adapter hides the image view in that mode.
         */
        private String image;
        private String url;
        private String add_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
