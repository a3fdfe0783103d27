package com.dravetec.core.model.amcn.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.CoreTestApp;
import com.dravetec.core.model.amcn.Environment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user-management client against the stand-in user service: an account is made, signed out
 * and signed in again, and carries no paid entitlement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UmModelImplTest {

    @BeforeClass
    public static void startServer() {
        CoreTestApp.startContentServer();
    }

    @Test
    public void accountIsMadeSignedOutAndSignedInAgain() {
        // nanoTime makes the address unique, so repeated runs against the same server do not
        // collide with an existing account.
        String email = "viewer" + System.nanoTime() + "@mail.example";
        UmModel um = UmModelImpl.getInstance();
        // Creating the account also signs it in.
        um.createNewUser("secret", email, "adobe-1", "Provider").blockingAwait();
        assertTrue(um.isSignedIn());
        String userId = um.getUserId();

        um.logout();
        assertFalse(um.isSignedIn());
        try {
            // A wrong password fails and leaves the client signed out.
            um.login(email, "wrong").blockingAwait();
            fail("signed in with a wrong password");
        } catch (RuntimeException expected) {
            assertFalse(um.isSignedIn());
        }
        um.login(email, "secret").blockingAwait();
        // The same user id shows that the sign-in reached the account just made.
        assertEquals(userId, um.getUserId());
        assertEquals(email, um.getUserEmail().blockingGet());
        // With no paid entitlement, preflight is false and the account is still AMC eligible.
        assertFalse(um.getPreflight().blockingGet());
        assertTrue(um.isAmcEligible());
    }

    /** A new user-service environment drops the client, so the next one is built for it. */
    @Test
    public void umEnvironmentChangeRebuildsTheClient() {
        // The client is taken before the change, to compare against the one built after it.
        UmModelImpl before = UmModelImpl.getInstance();
        CoreAppClass.Companion.setUmEnvironment(Environment.qa1);
        try {
            assertNotSame(before, UmModelImpl.getInstance());
            assertEquals("https://qa1-wam-um.svc.ds.media.example/", UmModelImpl.getBaseUrl(Environment.qa1));
        } finally {
            // Restored in finally, so later tests get the prod client even if an assertion fails.
            CoreAppClass.Companion.setUmEnvironment(Environment.prod);
        }
    }
}
