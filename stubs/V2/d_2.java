// Stand-in for the User Messaging Platform (consent) SDK's ConsentRequestParameters (generated name
// V2.d_2) and its Builder (a_2): the tag for users under the age of consent.
package V2;

public class d_2 {
    final boolean tagForUnderAgeOfConsent;

    d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class a_2 {
        private boolean tagForUnderAgeOfConsent;

        /**
         * setTagForUnderAgeOfConsent.
         */
        public a_2 b(boolean underAge) {
            tagForUnderAgeOfConsent = underAge;
            return this;
        }

        /**
         * build.
         */
        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
