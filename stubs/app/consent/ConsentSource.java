// Stand-in for the consent SDK (renamed packages, not served): what each consent store in
// app/consent offers the SDK's consent page bridge. Each store implements its own part; the
// rest does nothing. This build has no consent page script, so only the stores' own methods run.
package app.consent;

public interface ConsentSource {
    default void storeData(String data) {
    }

    default void processConsentData(String consentString) {
    }

    default String getVendorConsentScript() {
        return "";
    }

    default String getLogTag() {
        return "";
    }

    default String getEmptyScript() {
        return "";
    }

    default String getEvaluationScript() {
        return "";
    }

    default String getConsentScript() {
        return "";
    }

    default String getSourceName() {
        return "";
    }
}
