/*
 * Records which Adobe resource ids a user is entitled to and decides premier status by looking for
 * the configured ad-free resource. The instance also carries the MVPD name, the sub-upgradable
 * flag and the AMCN flag that the helper sets on it. Its equals compares the resource lists so the
 * helper can tell whether a new status differs from the current one.
 */
package com.dravetec.core.adobe;

import com.dravetec.core.AppClass;

import java.util.ArrayList;
import java.util.List;

public class PremierStatus {
    private String mMVPD;
    private long updatedTime = 0;
    private List<String> resourcesIds;
    private String mPremierResource;
    private boolean isAmcn;
    private boolean subUpgradable;

    /**
     * Null becomes an empty list. Reading the ad-free resource id from AppClass.getConfig() means
     * the config must already be loaded.
     */
    public PremierStatus(List<String> resourcesIds) {
        if (null != resourcesIds) {
            this.resourcesIds = resourcesIds;
        } else {
            this.resourcesIds = new ArrayList<>();
        }
        updatedTime = System.currentTimeMillis();
        mPremierResource = AppClass.getConfig().getApp().getAppKeys().getAdobeResourceAdfree();
    }

    public PremierStatus(List<String> resourcesIds, boolean isAmcn) {
        this(resourcesIds);
        this.isAmcn = isAmcn;
    }

    /**
     * Lists match when they have the same size and every id of this list appears in the other,
     * ignoring order. For example, [a,b] equals [b,a], and two empty lists are equal. Only the
     * resource ids are compared, not the MVPD or the flags.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (null != obj && obj instanceof PremierStatus) {
            PremierStatus status = (PremierStatus) obj;
            if (null == status.resourcesIds || null == resourcesIds) {
                if (null == resourcesIds && null == status.resourcesIds) {
                    result = true;
                }
            } else {
                if (resourcesIds.size() == status.resourcesIds.size()) {
                    if (resourcesIds.isEmpty() && status.resourcesIds.isEmpty()) {
                        result = true;
                    } else {
                        for (String rId : resourcesIds)
                            if (status.resourcesIds.contains(rId)) {
                                result = true;
                            } else {
                                return false;
                            }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Premier when any entitled resource id equals the ad-free resource read at construction.
     */
    public boolean isPremierUser() {
        if (null != resourcesIds && resourcesIds.size() > 0) {
            for (String resource : resourcesIds) {
                if (resource.equals(mPremierResource))
                    return true;
            }
        }
        return false;
    }

    public void setMVPD(String mvpd) {
        mMVPD = mvpd;
    }

    public void setIsSubUpgradable(boolean subUpgradable) {
        this.subUpgradable = subUpgradable;
    }

    public boolean isSubUpgradable() {
        return subUpgradable;
    }

    public boolean isAmcnPemiere() {
        return isAmcn;
    }

}
