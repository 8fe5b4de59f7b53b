package jp.co.telteno.android.bsreader.common;

/**
 *
 * BS サムネイル、移動、ジャンプメニューの定義
 *
 */
public interface BSMenuDef {
/*---------------------------------------------------------------------------*/
/** アプリ→Canvasへメニューに必要な設定値を渡すためのKey */
	/** メニュー（ジャンプ・移動）用値渡し */
	public final static String MENU_DATA = "MENU_DATA"; //$NON-NLS-1$
	/** 画面の向き */
	public final static String MENU_SCR_ORIENTATION = "MENU_SCR_ORIENTATION"; //$NON-NLS-1$

/*---------------------------------------------------------------------------*/
/** リターン値 （AbstractBSViewer↔BSCanvas）*/
	/** リターン値　ジャンプメニュー */
	public final static int RESULT_INDEX            = 1;
	/** リターン値　ブックマークを使用して開始 */
	public final static int RESULT_USE_BOOKMARK     = 3;
	/** リターン値　アチビティ終了 */
	public final static int RESULT_FIHISH_APPLICATION = 4;
	/** リターン値　文庫のインデックス{50音順} */
	public final static int RESULT_BUNKO_INDEX        = 5;
	/** リターン値　文庫のバックリンク */
	public final static int RESULT_BUNKO_LINK_BACK    = 6;

	/** リターン値　次巻ダウンロード */
	public final static int RESULT_NEXT_SEARCH = 7;
/*---------------------------------------------------------------------------*/
/* その他の定義 */
	/** 全てのメインメニューではない(境界)&サムネイルメニューではない(境界) */
    public static final int OTHER_MENU = -1;
}
