package devTools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import java.util.Collections;

/**
 * Home-screen shortcuts of saved businesses: each starts com.global.ShortCut with the business's
 * extras, which opens the stored favourite. The shortcut's id is the business id.
 */
public class appShortcuts {

    private final Activity activity;

    public appShortcuts(Activity act) {
        activity = act;
    }

    /** Asks the launcher to pin a shortcut labelled bizShortName, with the cached business icon or the app icon. */
    public void saveShortcut(String bizShortName, String bizId) {
        try {
            Bitmap cached = cachedIcon(bizId);
            IconCompat icon = cached != null ? IconCompat.createWithBitmap(cached) : IconCompat.createWithResource(activity, R.drawable.icon);
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, bizId)
                    .setShortLabel(bizShortName)
                    .setIcon(icon)
                    .setIntent(shortcutIntent(bizShortName, bizId))
                    .build();
            ShortcutManagerCompat.requestPinShortcut(activity, info, null);
        } catch (Exception e) {
            Log.e("appShortcuts", String.valueOf(e.getMessage()));
        }
    }

    /** Disables the business's pinned shortcut (removes it on launchers before Android 8). */
    public void deleteShortcut(String bizShortName, String bizId) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
                if (manager != null) {
                    manager.disableShortcuts(Collections.singletonList(bizId));
                }
            } else {
                Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(bizShortName, bizId));
                uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, bizShortName);
                activity.sendBroadcast(uninstall);
            }
        } catch (Exception e) {
            Log.e("appShortcuts", String.valueOf(e.getMessage()));
        }
    }

    /** The intent the shortcut starts: ShortCut with biz_id and biz_name, and no push or chat. */
    private Intent shortcutIntent(String bizShortName, String bizId) {
        Intent open = new Intent(Intent.ACTION_MAIN);
        open.setClassName(activity.getPackageName(), "com.global.ShortCut");
        open.putExtra("biz_id", bizId);
        open.putExtra("biz_name", bizShortName);
        open.putExtra("push_id", "0");
        open.putExtra("chat_id", "0");
        return open;
    }

    /** The business icon from the image cache (folder icon/<bizId>), or null; nothing is downloaded. */
    private Bitmap cachedIcon(String bizId) {
        try {
            String icon = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
            if (appHelpers.isNullOrEmpty(icon)) {
                return null;
            }
            return new myImageLoader(activity).getBitmapFromFolder(myImageLoader.lastSegment(icon), String.format("icon/%s", bizId), 48, 48);
        } catch (Exception e) {
            return null;
        }
    }
}
