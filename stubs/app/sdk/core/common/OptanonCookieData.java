// Stand-in for the consent SDK (renamed packages, not served): the consent groups read from the
// consent cookie data, as "GROUP:status" pairs joined by "," (status 1 given, 0 not given).
package app.sdk.core.common;

public class OptanonCookieData {
    public String consentGroups;
}
