// Stand-in for the consent SDK (renamed packages, not served): publisher restrictions by key.
package app.sdk.core.common;

import java.util.HashMap;
import java.util.Map;

public class RestrictionsData {
    public final Map<String, Object> values = new HashMap<>();
}
