/*
 * Fills an Android options menu from the ResOptionMenu entries: each entry whose flag is set is
 * added with its ordinal as item id, its localized title, its shortcut key and an icon from the
 * canvas image.
 */
package jp.co.telteno.android.bsreader.common;

import android.view.Menu;

import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class OptionMenuSetting{

    BSCanvasImage m_BSImage = null;

    public OptionMenuSetting(BSCanvasImage BSImage) {
        this.m_BSImage = BSImage;
    }

    private void addOptionmenuItem(Menu menu, int itemId, String title, char ShotCutKey) {
        // The item id doubles as the index into m_OptionMenuImg, so that array needs an icon for
        // each ordinal that can be added.
        menu.add(Menu.NONE, itemId, Menu.NONE, title).setAlphabeticShortcut(ShotCutKey).setIcon(m_BSImage.m_OptionMenuImg[itemId]);
    }

    // Adds every menu entry whose flag in menuID is non-zero
    private void addOptionmenu(Menu menu, int[] menuID) {

        // menuID is indexed by ordinal and must have at least as many entries as ResOptionMenu has
        // values.
        int menuCount = ResOptionMenu.values().length;

        ResOptionMenu[] optnList = ResOptionMenu.values();
        for (int i = 0; i < menuCount; i++) {
            if(0 != menuID[i]) {
                addOptionmenuItem(
                    menu
                    ,optnList[i].ordinal()
                    ,ResourceString.getOptionMenuString(optnList[i])
                    ,optnList[i].getShotCutKey()
                    );
            }
        }
    }

    public void setOptionmenu(Menu menu, int[] menuID) {
        addOptionmenu(menu, menuID);
    }
}
