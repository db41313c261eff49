/*
 * Plain data holder for a list of activity entries, each with id, title, game name, image, link,
 * start and end times and two status values. It only stores and returns what is set; nothing here
 * validates or converts any field.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class ActivityEntry {

    /**
     * Null until set; a missing list is not replaced with an empty one.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private int id;
        private String title;
        private String game_name;
        private String image;
        private String url;
        /**
         * Start and end times are kept as strings, so any ordering or date math has to parse them
         * first.
         */
        private String start_time;
        private String end_time;
        /**
         * activity_status is text while status is an int; the two are set independently, and
         * nothing here keeps them consistent.
         */
        private String activity_status;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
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

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getActivity_status() {
            return activity_status;
        }

        public void setActivity_status(String activity_status) {
            this.activity_status = activity_status;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
