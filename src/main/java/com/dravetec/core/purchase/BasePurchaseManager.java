/*
 * Base for purchase managers that gives each one the UmModel singleton and a process-wide
 * entitlement flag.
 */
package com.dravetec.core.purchase;

import com.dravetec.core.model.amcn.um.UmModel;
import com.dravetec.core.model.amcn.um.UmModelImpl;

public abstract class BasePurchaseManager {

    protected UmModel umModel = UmModelImpl.getInstance();

    /**
     * Static, so every subclass and instance shares one value, which is false until
     * setHasEntitlements is called.
     */
    protected static boolean hasEntitlements = false;

    public static void setHasEntitlements(boolean hasEntitlements) {
        BasePurchaseManager.hasEntitlements = hasEntitlements;
    }
}
