/*
 * Stand-in for the Google Play services check on a device that has them (Play services are not rebuilt, and
 * Robolectric's own shadows-playservices is not served at its version). GoogleApiAvailability reports Play services
 * present and up to date, as on a phone that can cast. It is in force for every run under Robolectric through `shadows`
 * in src/test/resources/robolectric.properties.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class PlayServicesAvailable {

    /**
     * Always SUCCESS; the library checks the installed Play services.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
