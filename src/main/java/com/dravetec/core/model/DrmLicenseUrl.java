/*
 * Builds a DRM license request URL by appending a release id, a URL-encoded token behind a fixed
 * URN prefix, and an account as query parameters to a base URL. The private constructor leaves the
 * nested Builder as the only entry point: set each field through its chained setters, then call
 * build.
 */
package com.dravetec.core.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DrmLicenseUrl {

    /**
     * Default base license url
     */
    public static final String DEFAULT_BASE_LICENSE_URL = "https://widevine.entitlement.theplatform.com/wv/web/ModularDrm/getRawWidevineLicense?schema=1.0";

    private DrmLicenseUrl(){}

    /**
     * Builds a license url of the form:
     *
     * baseUrl
     *   + "&releasePid=" + RELEASE_PID
     *   + "&token=urn:theplatform:token:adobepass:" + ENCODED_TOKEN
     *   + "&account=" + ACCOUNT
     *
     */
    public static final class Builder {
        private final String baseUrl;
        private final String part1 = "&releasePid=";
        private final String part2 = "&token=";
        private final String part21 = "urn:theplatform:token:adobepass:";
        private final String part3 = "&account=";
        /**
         * Setters that are never called leave these fields null, and string concatenation then
         * writes the literal text "null" into the URL.
         */
        private String token;
        private String releasePid;
        private String account;


        public Builder(String url) {
            baseUrl = url;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder releasePid(String id) {
            releasePid = id;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        /**
         * Only the token is URL-encoded; the release id and account are appended as given. A null
         * token makes URLEncoder.encode throw NullPointerException.
         */
        public String build() {
            String encodedToken = "";

            try {
                encodedToken = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // Java guarantees UTF-8 support, so this branch is not expected to run; if it did,
                // the token part would be left empty.
                uee.printStackTrace();
            }

            // Every part starts with "&", so the base URL must already hold a "?" query. Example:
            // base ".../getRawWidevineLicense?schema=1.0", pid "abc", token "a b", account "1"
            // give
            // "...?schema=1.0&releasePid=abc&token=urn:theplatform:token:adobepass:a+b&account=1",
            // since URLEncoder turns the space into "+".
            return baseUrl
                    + part1
                    + releasePid
                    + part2
                    + part21
                    + encodedToken
                    + part3
                    + account;
        }
    }
}
