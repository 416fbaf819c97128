package devTools;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.Bitmap;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

/**
 * Home-screen shortcuts of saved businesses: each starts com.global.ShortCut with the business's
 * extras, which opens the stored favourite.
 */
public class appShortcuts {

	private final Activity activity;

	public appShortcuts(Activity act) {
		activity = act;
	}

	public void saveShortcut(String bizShortName, String bizId) {
		Intent install = launcherIntent("com.android.launcher.action.INSTALL_SHORTCUT", bizShortName, bizId);
		Bitmap icon = cachedIcon(bizId);
		if (icon != null) {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(activity, R.drawable.icon));
		}
		install.putExtra("duplicate", false);
		activity.sendBroadcast(install);
	}

	public void deleteShortcut(String bizShortName, String bizId) {
		activity.sendBroadcast(launcherIntent("com.android.launcher.action.UNINSTALL_SHORTCUT", bizShortName, bizId));
	}

	/** The intent the shortcut starts: ShortCut with biz_id and biz_name. */
	private Intent shortcutIntent(String bizShortName, String bizId) {
		Intent open = new Intent();
		open.setClassName(activity.getPackageName(), "com.global.ShortCut");
		open.setAction(Intent.ACTION_MAIN);
		open.putExtra("biz_id", bizId);
		open.putExtra("biz_name", bizShortName);
		open.putExtra("push_id", "0");
		open.putExtra("chat_id", "0");
		return open;
	}

	private Intent launcherIntent(String action, String bizShortName, String bizId) {
		Intent launcher = new Intent(action);
		launcher.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(bizShortName, bizId));
		launcher.putExtra(Intent.EXTRA_SHORTCUT_NAME, bizShortName);
		return launcher;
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
