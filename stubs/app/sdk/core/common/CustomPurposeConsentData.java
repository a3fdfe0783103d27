// Stand-in for the consent SDK (renamed packages, not served): consent and legitimate-interest
// bit strings of an IAB TCF section.
package app.sdk.core.common;

public class CustomPurposeConsentData {
    public String consents;
    public String legitimateInterests;
}
