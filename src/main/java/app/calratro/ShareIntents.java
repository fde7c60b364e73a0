/*
 * Builds Android intents to email support and to share the app, and builds a lookup URL that
 * carries an image address as a query parameter. Both launchers catch ActivityNotFoundException
 * and show a toast instead of failing.
 */
package app.calratro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import rennonix.com.photochecker.R;

public abstract class ShareIntents {
    /**
     * appendQueryParameter percent-encodes imageUrl, so an address with its own query string stays
     * a single parameter value.
     */
    public static String buildImageSearchUrl(String imageUrl) {
        return Uri.parse("https://image-lookup.example").buildUpon()
                .appendQueryParameter("image_url",imageUrl)
                .build().toString();
    }

    /**
     * ACTION_SENDTO with a mailto URI limits handlers to apps that accept mailto. A null body
     * becomes empty text, and FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the intent.
     */
    private static void sendEmail(Context context, String mailTo, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);
        emailIntent.setData(Uri.parse("mailto:" + mailTo));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toaster.showResourceToast(context, R.string.available_email_required);
        }
    }

    public static void sendSupportEmail(Context context) {
        sendEmail(context, "support@mail.example", context.getString(R.string.write_us_question), null);
    }

    public static void shareApp(Activity context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sherlock_app));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message) + " https://photo-lookup.example/redirect");
        try {
            // The chooser lets the user pick a target each time. The fixed link follows the
            // localized message after a single space.
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_title)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toaster.showToast(context, context.getString(R.string.could_not_launch));
        }
    }
}
