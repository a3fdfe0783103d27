/*
 * Builds an RSS 2.0 XML string with one channel and one item, for use as a resource identifier.
 * Callers set values on the Builder in any order, and build() writes them into fixed element
 * positions. The outer class cannot be instantiated and only groups the Builder.
 */
package com.dravetec.core.model.amcn.feeds.schema;

import android.text.TextUtils;

public class AuthResourceId {

    private AuthResourceId() {
        //NO-OP
    }

    public final static class Builder {
        private String channelTitle;
        private String guid;
        private String itemTitle;
        private String rating;

        public Builder() {
        }

        public Builder channelTitle(String channelTitle) {
            this.channelTitle = channelTitle;
            return this;
        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder itemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        public Builder rating(String rating) {
            this.rating = rating;
            return this;
        }

        /**
         * Values are appended as given. An unset channelTitle or guid is a null String, which
         * StringBuilder appends as the text "null", so guid left unset gives "<guid>null</guid>".
         */
        public String build() {
            StringBuilder resourceId = new StringBuilder();

            resourceId.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");

            resourceId.append("<title>").append(this.channelTitle).append("</title>");

            resourceId.append("<item>");
            resourceId.append("<guid>").append(this.guid).append("</guid>");

            // TextUtils.isEmpty treats null and "" alike, so either one drops the whole element.
            // For example, rating "TV-14" adds "<media:rating
            // scheme=\"urn:v-chip\">TV-14</media:rating>" inside the item.
            if (!TextUtils.isEmpty(this.itemTitle)) {
                resourceId.append("<title>").append(this.itemTitle).append("</title>");
            }

            if (!TextUtils.isEmpty(this.rating)) {
                resourceId.append("<media:rating scheme=\"urn:v-chip\">")
                    .append(this.rating).append("</media:rating>");
            }

            resourceId.append("</item>");


            resourceId.append("</channel></rss>");
            return resourceId.toString();
        }
    }
}
