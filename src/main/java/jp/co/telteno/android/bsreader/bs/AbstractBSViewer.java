package jp.co.telteno.android.bsreader.bs;

import android.app.Activity;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

/**********************************************************************************
 * 機能						:外部クラスから使用するAbstractBSViewerクラス
 **********************************************************************************/
public abstract class AbstractBSViewer extends Activity {
	/*********************************************************
	 * startOrientation
	 *********************************************************/
	public abstract void startOrientation();
	/*********************************************************
	 * stopOrientation
	 *********************************************************/
	public abstract void stopOrientation();
	/*********************************************************
	 * getMoveNo
	 *********************************************************/
	public abstract int getMoveNo();
	/*********************************************************
	 * setMoveNo
	 *********************************************************/
	public abstract void setMoveNo(int moveindex);
	/*********************************************************
	 * setScrOrientation
	 *********************************************************/
	public abstract void setScrOrientation(int scrorientation);
	/*************************************************************************************************************
	 * 選択メニューを開始します。
	 * @param menumodel		メニューを開いたときに選択するパラメータ
	 * @param optionmenu	OptionMenu呼び出し時の情報
	 *************************************************************************************************************/
	public abstract void startSelectMenu(MenuModel menumodel,ResOptionMenu optionmenu);
	/*************************************************************************************************************
	 * メインメニューを開始します。
	 * @param menumodel		起動する時に選択されているパラメータ
	 *************************************************************************************************************/
	public abstract void startMainMenu(MenuModel menumodel);
}
