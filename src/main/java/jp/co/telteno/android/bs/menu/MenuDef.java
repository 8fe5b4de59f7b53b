package jp.co.telteno.android.bs.menu;

import jp.co.telteno.android.bsreader.common.BSMenuDef;

/**
 * Declares no members of its own, so names such as MenuDef.RESULT_INDEX resolve to constants
 * inherited from BSMenuDef.
 */
public interface MenuDef extends BSMenuDef {
	
	
	
}
