/*
 * Checks the tab bar of layout 1 and the side menus of layouts 2 to 4. A tab click shows its
 * module and marks the tab, and each menu button reveals a panel or shadow that a tab click or
 * closeMenu hides again. Layout 3 animates, so the main looper is idled a second after each change
 * before visibility is read.
 */
package com.jaltaTix;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J39: the tab bar and the side menus of layouts 2-4 open the business's modules. */
public class ShellNavigationTest extends ShellTestBase {

    @Test
    public void j39_tabOpensItsModuleAndIsMarked() throws Exception {
        Layout1 app = open(1, "101", "Menu");
        ViewGroup tabs = (ViewGroup) app.findViewById(R.id.tabButtons);
        // Business 101 gets four tabs; tab 1 opens the List module.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        shown(app, "List");
        // chousenModule records the chosen module's id as a string.
        assertEquals("1", app.chousenModule);
        // Looks the tab bar up again after the click, so the check reads the bar as it is now; the
        // marked label takes theme colour 3.
        TextView marked = (TextView) ((ViewGroup) app.findViewById(R.id.tabButtons)).getChildAt(1).findViewById(R.id.tabLabel);
        assertEquals(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), marked.getCurrentTextColor());
    }

    @Test
    public void j39_sideMenusOfLayouts2To4Open() throws Exception {
        Layout2 l2 = open(2, "106", "Modules");
        // btn_list_click is called with null for its view argument, as in every layout here.
        l2.btn_list_click(null);
        assertEquals(View.VISIBLE, l2.findViewById(R.id.menuLayout2).getVisibility());
        ((ViewGroup) l2.findViewById(R.id.tabButtons)).getChildAt(2).performClick();
        shown(l2, "List");

        Layout3 l3 = open(3, "103", "Modules");
        l3.btn_list_click(null);
        // One second of looper time lets layout 3's menu animation finish before the shadow is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, l3.findViewById(R.id.layout3Shadow).getVisibility());
        l3.closeMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, l3.findViewById(R.id.layout3Shadow).getVisibility());

        Layout4 l4 = open(4, "104", "OneButton");
        l4.btn_list_click(null);
        assertEquals(View.VISIBLE, l4.findViewById(R.id.shadow).getVisibility());
        ((ViewGroup) l4.findViewById(R.id.tabButtons)).getChildAt(2).performClick();
        // Choosing a tab from layout 4's menu hides the shadow before the News module shows.
        assertEquals(View.GONE, l4.findViewById(R.id.shadow).getVisibility());
        shown(l4, "News");
    }
}
