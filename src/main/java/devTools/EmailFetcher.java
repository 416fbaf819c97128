package devTools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/** The device owner's name and e-mail address, from the profile contact and the accounts; "" when unknown. */
public class EmailFetcher {

    public static String getName(Context ctx) {
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst() && !appHelpers.isNullOrEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (Exception ignore) {
            // no contacts provider or no permission: fall back to the account name
        } finally {
            if (c != null) c.close();
        }
        String email = getEmailId(ctx);
        return email.contains("@") ? email.substring(0, email.indexOf('@')) : "";
    }

    /** The first account name that is an e-mail address, Google accounts first. */
    public static String getEmailId(Context ctx) {
        try {
            Account[] accounts = AccountManager.get(ctx).getAccounts();
            String other = "";
            for (Account a : accounts) {
                if (appHelpers.checkEmail(a.name)) {
                    if ("com.google".equals(a.type)) {
                        return a.name;
                    }
                    if (other.isEmpty()) other = a.name;
                }
            }
            return other;
        } catch (Exception e) {
            return "";
        }
    }
}
