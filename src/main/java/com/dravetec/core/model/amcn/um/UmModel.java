/*
 * Higher-level contract for account, receipt and subscription operations. Network-backed calls
 * return RxJava types, and synchronous checks of sign-in and eligibility state return plain
 * values.
 */
package com.dravetec.core.model.amcn.um;

import com.dravetec.core.model.amcn.um.schema.AmcUser;
import com.dravetec.core.model.amcn.um.schema.Payload;
import com.dravetec.core.model.amcn.um.schema.PurchaseMetaData;
import com.dravetec.core.model.amcn.um.schema.Sku;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public interface UmModel {
    Completable login(String email, String password);

    Single<Boolean> getUserByEmail(String email);

    /**
     * Takes the password first and the email second, unlike updateUser, which takes the email
     * last, so arguments must be passed in this order.
     */
    Completable createNewUser(String pass, String email, String firstName, String lastName);

    Completable updateUser(String firstName, String lastName, String email);

    Completable updateUser(AmcUser user);

    Single<String> getUserEmail();

    Single<Boolean> silentlyLogin();

    Single<Boolean> needToUpdateProfile();

    Single<Boolean> getPreflight();

    /**
     * Returns a plain String synchronously, unlike getUserEmail, which returns a Single.
     */
    String getUserId();

    Completable updateReceipt(String receiptId, long expiryTimeMillis, String activationStatus);

    Completable syncReceipts(List<Payload> payloads);

    Single<Map<String, List<Sku>>> getSkus();

    Single<PurchaseMetaData> createNewSubscription(Payload payload);

    void logout();

    boolean isAmcEligible();

    boolean isVoyagerEligible();

    boolean isExpiredVoyager();

    boolean isVoyager();

    boolean isSignedIn();
}
