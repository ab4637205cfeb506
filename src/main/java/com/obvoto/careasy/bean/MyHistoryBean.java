/*
 * Groups items of sent broadcast messages. The outer class holds no fields and only nests
 * ListBean, one entry per message.
 */
package com.obvoto.careasy.bean;

/**
 * 历史消息(已发送的群发消息)列表: model.list 的每一项为 ListBean
 */
public class MyHistoryBean {

    public static class ListBean {
        private String id;
        //接收人
        private String names;
        private String content;
        private String dateCreated;
        //编辑模式下是否选中
        private boolean isChecked;

        public String getId() {
            return id;
        }

        public String getNames() {
            return names;
        }

        public String getContent() {
            return content;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        /**
         * The getter is named getChecked while the setter is setIsChecked. Both use the same
         * field, which starts false, so every item begins unchecked.
         */
        public boolean getChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
