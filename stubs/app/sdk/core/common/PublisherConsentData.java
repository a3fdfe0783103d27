// Stand-in for the consent SDK (renamed packages, not served): the publisher section of IAB TCF
// data.
package app.sdk.core.common;

public class PublisherConsentData {
    public String consents;
    public String legitimateInterests;
    public CustomPurposeConsentData customPurpose;
    public RestrictionsData restrictions;
}
