/*
 * Shows a dialog for a phone number whose buttons hand off to another app's activities, and also
 * offers contact lookups and a prefilled new-contact screen. showContactDialog resolves the number
 * to a display name, then to Data row ids for the mobile and home MIME types, and disables a
 * button whose id comes back as 0. Each of the three action listeners passes its click to
 * dispatchButtonClick, which checks the network, posts a Message to a Handler built on the
 * listener's callback and dismisses the dialog. The callback then fills in the one Intent the
 * listeners share and starts an activity, so each callback sets its own data, type and package
 * before launching.
 */
package app.calc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import java.util.List;

import app.ui.ThemedDialog;

public abstract class ContactShareDialog {

    /**
     * With no network it shows a message and leaves the dialog open, so nothing is started.
     * Otherwise arg1 carries the clicked view's id and obj carries a Button's label, or an empty
     * string for any other view. The Handler is bound to the calling thread's Looper, so the
     * callback runs after this click handler returns and after the dialog is dismissed. Returns
     * true in both cases.
     */
    public static boolean dispatchButtonClick(
            final View view, final Dialog dialog, final Handler.Callback callback) {
        if (!NetworkUtils.isConnected(dialog.getContext())) {
            AppInfo.showMessage(dialog.getContext(), dialog.getContext().getString(R.string.dialog_message_no_network));
        }
        else {
            Handler handler = new Handler(callback);
            Message message = new Message();
            message.arg1 = view.getId();
            message.obj = "";
            if (view instanceof Button) {
                message.obj = ((Button) view).getText().toString();
            }
            handler.sendMessage(message);
            dialog.dismiss();
        }
        return true;
    }

    public static void showContactDialog(
            final Activity activity, final String phoneNumber, final String stringDisplayName) {
        final ThemedDialog dialog = new ThemedDialog(activity, R.style.AppDialog);
        dialog.setContentView(R.layout.dialog_manage_contact);
        dialog.setTitle(activity.getString(R.string.dialog_contact_with)
                + ": " + stringDisplayName
        );
        AppInfo.applyStyle(dialog);
        dialog.setCancelable(true);

        // When requestPermission returns true, the method returns before any contact lookup, and
        // the dialog built above is never shown.
        if (true == PermissionChecker.requestPermission(activity, new Handler(), 5)) {
            return;
        }

        // These three lookups run synchronously on the calling thread before the dialog appears.
        final String displayName = getContactNameByPhone(phoneNumber, activity);
        final int contactIdMobile = findContactIdMobile(displayName, activity);
        final int contactIdHome = findContactIdHome(displayName, activity);
        final Intent intent = new Intent();

        // One Intent is shared by all three listeners, and only its action is fixed here.
        intent.setAction(Intent.ACTION_VIEW);

        dialog.findViewById(R.id.button_xx_invite)
                .setOnClickListener(new ShareClickListener(dialog, intent, activity, phoneNumber));
        // 0 is the not-found result of the lookup, so the button is dimmed to 0.65 alpha and
        // disabled instead of getting a listener.
        if (0 == contactIdMobile) {
            dialog.findViewById(R.id.button_contact_mobile).setAlpha(0.65f);
            dialog.findViewById(R.id.button_contact_mobile).setEnabled(false);
        } else {
            dialog.findViewById(R.id.button_contact_mobile)
                    .setOnClickListener(new ContactCallListener(dialog, intent, activity, contactIdMobile));
        }
        if (0 == contactIdHome) {
            dialog.findViewById(R.id.button_contact_home).setAlpha(0.65f);
            dialog.findViewById(R.id.button_contact_home).setEnabled(false);
        } else {
            dialog.findViewById(R.id.button_contact_home)
                    .setOnClickListener(new ContactMessageListener(dialog, intent, activity, contactIdHome));
        }
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Queries the Data table for rows with this display name and the mobile MIME type, which is
     * built from two string resources, sorted by display name. Returns the first row's Data._ID,
     * which identifies a data row rather than the aggregate contact, or 0 when nothing matches or
     * the query returns null.
     */
    public static int findContactIdMobile(final String displayName, final Context context) {
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor emailCur = cr.query(
                ContactsContract.Data.CONTENT_URI, new String[]{
                        ContactsContract.Data._ID
                },
                ContactsContract.Data.DISPLAY_NAME + "=? and "
                        + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{
                        displayName,
                        context.getString(R.string.mime_type_prefix)
                        + context.getString(R.string.mime_mobile)
                },
                ContactsContract.Data.DISPLAY_NAME
        );

        if (null != emailCur && 0 < emailCur.getCount()) {
            // On a fresh cursor, moveToNext lands on the first row, just as moveToFirst does in
            // findContactIdHome.
            emailCur.moveToNext();
            contactId = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.Data._ID));
        }
        if (emailCur != null) {
            emailCur.close();
        }
        return contactId;
    }

    /**
     * Same lookup as findContactIdMobile, but for the home MIME type.
     */
    public static int findContactIdHome(final String displayName, final Context context) {
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor emailCur = cr.query(
                ContactsContract.Data.CONTENT_URI, new String[]{
                        ContactsContract.Data._ID
                },
                ContactsContract.Data.DISPLAY_NAME + "=? and "
                        + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{
                        displayName,
                        context.getString(R.string.mime_type_prefix)
                        + context.getString(R.string.mime_home)
                },
                ContactsContract.Data.DISPLAY_NAME
        );

        if (null != emailCur && 0 < emailCur.getCount()) {
            emailCur.moveToFirst();
            contactId = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.Data._ID));
        }
        if (emailCur != null) {
            emailCur.close();
        }
        return contactId;
    }

    /**
     * Passes the URL-encoded number as a path segment of PhoneLookup's filter URI. Returns the
     * first match's display name, or "" when there is no match or the cursor is null.
     */
    public static String getContactNameByPhone(String phoneNumber, final Context context) {
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
        String name = "";

        Cursor cursor = context.getContentResolver().query(uri, projection,null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Holds the dialog, the shared Intent, the activity and the mobile data row id. A click goes
     * through dispatchButtonClick with a CallResultCallback bound to this listener.
     */
    static class ContactCallListener implements View.OnClickListener {

        private final ThemedDialog dialog;
        private final Activity activity;
        private final Intent intent;
        private final int contactId;

        ContactCallListener(final ThemedDialog dialog,
                            final Intent intent, final Activity activity, final int contactId) {
            this.dialog = dialog;
            this.intent = intent;
            this.activity = activity;
            this.contactId = contactId;
        }

        class CallResultCallback implements Handler.Callback {
            private final ContactCallListener owner;
            CallResultCallback(ContactCallListener callListener) {
                this.owner = callListener;
            }
            @Override
            public boolean handleMessage(Message msg) {

                // setDataAndType sets both values together, because separate setData and setType
                // calls would each clear the other. The package limits the launch to the app named
                // by package_name_whatsapp.
                owner.intent.setDataAndType(
                        Uri.parse(owner.activity.getString(R.string.uri_contacts_data)
                                + owner.contactId), owner.activity.getString(R.string.mime_type_prefix)
                        + owner.activity.getString(R.string.mime_mobile)
                );
                owner.intent.setPackage(owner.activity.getString(R.string.package_name_whatsapp
                ));
                // The home listener uses the same request code 21223, so the activity's result
                // handler sees that code for either button. Returning false lets the Handler's own
                // handleMessage run as well, which does nothing on a plain Handler.
                owner.activity.startActivityForResult(owner.intent, 21223);
                return false;
            }
        }

        public void onClick(View view) {
            ContactShareDialog.dispatchButtonClick(view, dialog, new CallResultCallback(this));
        }
    }

    /**
     * Works like ContactCallListener, except that its callback uses the home MIME type and the
     * home data row id.
     */
    static class ContactMessageListener implements View.OnClickListener {

        private final ThemedDialog dialog;
        private final Activity activity;
        private final Intent intent;
        private final int contactId;

        ContactMessageListener(final ThemedDialog dialog,
                               final Intent intent, final Activity activity, final int contactId
        ) {
            this.dialog = dialog;
            this.intent = intent;
            this.activity = activity;
            this.contactId = contactId;
        }

        class MessageResultCallback implements Handler.Callback {

            private final ContactMessageListener owner;
            MessageResultCallback(ContactMessageListener callListener) {
                this.owner = callListener;
            }
            @Override
            public boolean handleMessage(Message msg) {

                owner.intent.setDataAndType(
                        Uri.parse(owner.activity.getString(R.string.uri_contacts_data) + owner.contactId),
                        owner.activity.getString(R.string.mime_type_prefix)
                                + owner.activity.getString(R.string.mime_home)
                );
                owner.intent.setPackage(owner.activity.getString(R.string.package_name_whatsapp));
                owner.activity.startActivityForResult(owner.intent, 21223);
                return false;

            }
        }
        public void onClick(View view) {

            ContactShareDialog.dispatchButtonClick(view, dialog, new MessageResultCallback(this));
        }
    }

    /**
     * Needs only the raw phone number, not a contact id, so it is attached even when the number
     * matched no contact.
     */
    static class ShareClickListener implements View.OnClickListener {
        private final ThemedDialog dialog;
        private final Intent intent;
        private final Activity activity;
        private final String phoneNumber;

        ShareClickListener(final ThemedDialog dialog, final Intent intent, final Activity activity, final String phoneNumber) {
            this.dialog = dialog;
            this.intent = intent;
            this.activity = activity;
            this.phoneNumber = phoneNumber;
        }

        class ShareMessageCallback implements Handler.Callback {
            private final ShareClickListener owner;
            ShareMessageCallback(ShareClickListener callListener) {
                this.owner = callListener;
            }
            @Override
            public boolean handleMessage(Message msg) {
                owner.intent.setPackage(owner.activity.getString(R.string.package_name_whatsapp));
                // The phone number is appended directly to the base URI, followed by a text part.
                // With an elapsedRealtime of 123456, the URI ends in "&text=Unique Code - 123456",
                // so each tap sends a different text.
                String uri = owner.activity.getString(R.string.dialog_uri_whatsapp_api_send)
                        + owner.phoneNumber + "&text=Unique Code - " + SystemClock.elapsedRealtime();
                // Intent.setData clears any type, so the text/plain set here does not survive the
                // next line. The launch is resolved from the URI and the package alone, and this
                // also replaces any data or type an earlier button left on the shared Intent.
                owner.intent.setType("text/plain");
                owner.intent.setData(Uri.parse(uri));
                // Uses startActivity rather than startActivityForResult, unlike the other two
                // buttons.
                owner.activity.startActivity(owner.intent);
                return false;
            }
        }

        public void onClick(View view) {
            ContactShareDialog.dispatchButtonClick(view, dialog, new ShareMessageCallback(this));
        }
    }

    /** Opens the system's new-contact screen with the number and the name filled in. */
    public static void addContact(Context context, String contactNo, String displayName) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // The RawContacts content type directs the insert action to its new-contact form.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNo);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
        context.startActivity(intent);
    }

    /**
     * Returns true at the first installed package whose name equals package_name_whatsapp, and
     * false after scanning all of them. The resource string is read again for each package.
     */
    public static boolean isAppInstalled(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals( context.getString( R.string.package_name_whatsapp))) {
                return true;
            }
        }
        return false;
    }
}
