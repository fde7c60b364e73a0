/*
 * Holds two Uris set at construction; there are no setters, so the pair never changes after
 * creation.
 */
package ui;

import android.net.Uri;

public class UriPair {
    private Uri firstUri;
    private Uri secondUri;

    public UriPair(Uri first, Uri second) {
        firstUri = first;
        secondUri = second;
    }

    public Uri getFirstUri() {
        return firstUri;
    }

    public Uri getSecondUri() {
        return secondUri;
    }
}
