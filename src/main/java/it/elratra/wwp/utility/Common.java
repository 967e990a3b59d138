package it.elratra.wwp.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers shared by the screens: the one loading dialog, plain alerts and small checks.
 */
public final class Common {

    /**
     * The loading dialog on screen, if any; showing a new one takes the old one away.
     */
    private static ProgressDialog loading;

    private Common() {
    }

    public static void showLoading(Context context) {
        hideLoading();
        loading = new ProgressDialog(context);
        loading.setIndeterminate(true);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    public static void genericAlert(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static boolean checkemail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Gives the elements of input other than deleteMe, in their order.
     */
    public static String[] removeElements(String[] input, String deleteMe) {
        ArrayList<String> result = new ArrayList<String>(Arrays.asList(input));
        result.removeAll(Arrays.asList(deleteMe));
        return result.toArray(new String[0]);
    }

}
