package com.briridor.virtuososdk.client.extensions;

//@cond internal
/**
 * Constants class holding additional setting flags.
 * It is a private API.
 *
 * @hide
 */
public final class Common{
    /**
     * The private constructor and final modifier keep this a holder of constants only, never
     * instantiated or extended.
     */
    private Common(){}
    public static final class SettingFlag {
        private SettingFlag() {}

        /**
         * This flag adds the ability to throttle the download speed
         */
        public static final int SETTING_THROTTLE_DOWNLOAD = 0x00001000;
    }
}
//@endcond
