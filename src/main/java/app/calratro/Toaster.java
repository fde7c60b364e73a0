/*
 * Shows long, vertically centred toasts built from the custom_toast layout, putting the message
 * into the layout's textViewToastTextView. The three entry points differ only in whether the text
 * comes from a string resource id or a String.
 */
package app.calratro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rennonix.com.photochecker.R;

abstract public class Toaster {
    static private Toast makeToast(Context context, String message, int layout) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the layout must contain the textViewToastTextView TextView, or
        // setText below fails on null.
        View v = li.inflate(layout, null);
        TextView tv = v.findViewById(R.id.textViewToastTextView);
        tv.setText(message);

        // The toast shows the inflated view through setView instead of the default text toast.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);


        return toast;
    }

    static void showResourceToast(Context context, int messageId) {
        Toast toast = makeToast(context, context.getString(messageId), R.layout.custom_toast);
        toast.show();
    }

    static public void showToast(Context context, String message) {
        Toast toast = makeToast(context, message, R.layout.custom_toast);
        toast.show();
    }

    static public void showMessageToast(Context context, String message) {
        Toast toast = makeToast(context, message, R.layout.custom_toast);
        toast.show();
    }



}
