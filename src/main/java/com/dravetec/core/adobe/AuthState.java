/*
 * String tags that getPreflight looks for in an eligibility's auth list to choose premiere checks.
 */
package com.dravetec.core.adobe;

class AuthState {
    public static final String AMC_UNAUTH = "amc_unauth";
    public static final String AMC_AUTH = "amc_tve";
    public static final String AMC_PREMIERE_MVPD = "amc_premiere_mvpd";
    public static final String AMC_PREMIERE_AMCN = "amc_premiere_amcn";
}
