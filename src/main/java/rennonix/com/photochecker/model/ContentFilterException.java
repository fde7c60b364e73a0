/*
 * Checked exception that uploadImage emits for any HTTP error response, carrying the response body
 * text.
 */
package rennonix.com.photochecker.model;

/**
 * An upload the backend refused; the message is the server's own text.
 */
public class ContentFilterException extends Exception {
    public ContentFilterException(String message) {
        super(message);
    }
}
