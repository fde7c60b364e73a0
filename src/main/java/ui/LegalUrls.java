/*
 * Supplies fixed web addresses for the privacy policy and the terms and conditions.
 */
package ui;

public class LegalUrls {
    public String getPrivacyPolicyUrl() {
        return "https://legal.example/privacy_policy.html";
    }

    public String getTermsUrl() {
        return "https://legal.example/terms-and-conditions.html";
    }
}
