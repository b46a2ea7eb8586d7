package app.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

/** The device's network state, and sending messages or dialling through the device's apps. */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    private static boolean hasTransport(Context context, int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(transport);
    }

    /** True when the active network offers internet access. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** No purchase removes the ads in this app, so it is never ad-free. */
    public static boolean isAdFree(Context context) {
        return false;
    }

    /**
     * The network option setting (seeded "Y" or "N" from the connectivity at database creation):
     * network features are on unless it is "N".
     */
    public static boolean isEnabled(Context context) {
        String value = SettingsStore.getParamValue(context, context.getString(R.string.sub_settings_netop));
        return value == null || !value.trim().equals("N");
    }

    /** True when some app can send an SMS. */
    public static boolean canSendSms(Context context) {
        return canHandle(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    /** True when some app can send an e-mail. */
    public static boolean canSendEmail(Context context) {
        return canHandle(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    private static boolean canHandle(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the SMS app with the recipients (comma separated) and the text filled in. */
    public static void sendTextMessage(Activity activity, String numbers, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(numbers, ",;+")));
        intent.putExtra("sms_body", body);
        start(activity, intent);
    }

    /** Opens the SMS app on a conversation with the number, with no text. */
    public static void openMessaging(Activity activity, String phone) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone, ",;+"))));
    }

    /** Opens the dialler with the number; a number shorter than 4 characters does nothing. */
    public static void callContact(Activity activity, String phone) {
        if (phone == null || phone.trim().length() < 4) return;
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone.trim(), "+"))));
    }

    // No app for the intent is ignored.
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }
}
