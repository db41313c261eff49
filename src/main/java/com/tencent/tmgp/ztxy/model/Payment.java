/*
 * Wraps a single object named list, not a collection, that groups three lists: payment methods,
 * vouchers and welfare stamps. Every item type has an id, name and logo plus a checked flag, and
 * payment methods add rec and total. There is no logic beyond getters and setters, so selecting an
 * item means setting its checked flag and finding it again by scanning the list.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class Payment {

    /**
     * Holds one ListBean rather than a List, so getList() returns an object whose three lists are
     * each null until set.
     */
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * Each of the three lists is null until set, so callers check before iterating.
         */
        private List<PaymentMethodListBean> paymentMethodList;
        private List<VoucherListBean> voucherList;
        private List<WelfareStampsListBean> welfareStampsList;

        public List<PaymentMethodListBean> getPaymentMethodList() {
            return paymentMethodList;
        }

        public void setPaymentMethodList(List<PaymentMethodListBean> paymentMethodList) {
            this.paymentMethodList = paymentMethodList;
        }

        public List<VoucherListBean> getVoucherList() {
            return voucherList;
        }

        public void setVoucherList(List<VoucherListBean> voucherList) {
            this.voucherList = voucherList;
        }

        public List<WelfareStampsListBean> getWelfareStampsList() {
            return welfareStampsList;
        }

        public void setWelfareStampsList(List<WelfareStampsListBean> welfareStampsList) {
            this.welfareStampsList = welfareStampsList;
        }

        /**
         * One selectable way to pay; rec is an int and total a string, and neither is interpreted
         * here.
         */
        public static class PaymentMethodListBean {

            private int id;
            private String name;
            private String logo;
            private int rec;
            /**
             * total is text, so summing or comparing it needs parsing first.
             */
            private String total;
            /**
             * checked defaults to false when not set, and nothing here stops several items in one
             * list from being checked at once.
             */
            private boolean checked;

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

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public int getRec() {
                return rec;
            }

            public void setRec(int rec) {
                this.rec = rec;
            }

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }

        /**
         * Voucher items have the same shape as welfare stamp items but are separate types, so code
         * that handles both cannot keep them in one typed list.
         */
        public static class VoucherListBean {

            private int id;
            private String name;
            private String logo;
            /**
             * Defaults to false, like the other checked flags.
             */
            private boolean checked;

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

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }

        /**
         * Same fields as VoucherListBean; the two types share no base class or interface.
         */
        public static class WelfareStampsListBean {

            private int id;
            private String name;
            private String logo;
            private boolean checked;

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

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
