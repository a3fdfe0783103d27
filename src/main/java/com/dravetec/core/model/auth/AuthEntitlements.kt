/*
 * The entitlement tiers that SharedAuthModel.entitlements can return.
 */
package com.dravetec.core.model.auth

enum class AuthEntitlements {
    amc_unauth,
    amc_tve,
    amc_premiere_mvpd,
    amc_premiere_amcn,
    amc_premiere_amcn_voyager
}
