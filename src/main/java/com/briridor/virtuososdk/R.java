package com.briridor.virtuososdk;

/**
 * This class gives access to resources such as strings and integers
 */
public final class R {
    private R() {}
    public static final class string {
        public static final int debug_build_date = 2131820683;
        public static final int debug_build_version = 2131820684;
        public static final int debug_comment = 2131820685;
        public static final int debug_full_version = 2131820686;
        public static final int debug_prerelease_number = 2131820687;
        public static final int debug_version = 2131820688;
        public static final int default_build_version;
        public static final int default_builde_date = 2131820690;
        public static final int default_comment;
        public static final int default_full_version;
        public static final int default_prerelease_number = 2131820693;
        public static final int default_version;
        public static final int release_build_date = 2131820983;
        public static final int release_build_version = 2131820984;
        public static final int release_comment = 2131820985;
        public static final int release_full_version = 2131820986;
        public static final int release_prerelease_number = 2131820987;
        public static final int release_version = 2131820988;

        static {
            default_build_version = 2131820689;
            default_comment = 2131820691;
            default_full_version = 2131820692;
            default_version = 2131820694;
        }

        private string() {}
    }
    public static final class integer {
        public static final int debug_version_code = 2131427337;
        public static final int default_version_code;
        public static final int release_version_code = 2131427357;

        static {
            default_version_code = 2131427338;
        }

        private integer() {}
    }
}
