// Stand-in for the consent SDK (renamed packages, not served): checks and the data subject
// identifier.
package app.sdk.core.util;

import android.text.TextUtils;

import java.util.UUID;

public class ConsentUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public String generateIdentifier() {
        return UUID.randomUUID().toString();
    }
}
