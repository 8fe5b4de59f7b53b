package jp.co.telteno.android.bsreader.menu;

/**
 * setMoveMenuPosition must be called before showDialogMoveMenu, because the menu is drawn at the
 * stored position.
 */
public abstract class AbstractBSMove{
	/** ページ移動メニュー表示
	 * 内部で保持している位置、及び矩形情報をもとにメニュー表示を行う
	 * 
	 * 
	 */
	public abstract void showDialogMoveMenu();

	/** ページ移動メニューの表示矩形を設定する
	 * 
	 * 
	 * @param x		X座標
	 * @param y		Y座標
	 * @param interval 表示項目間隔
	 */
	public abstract void setMoveMenuPosition(int x , int y , int interval);

}
