/*
 * Holds the English UI text, which ResourceString finds by calling ResStringEN.valueOf with a
 * ResString constant's name. Each constant here must be spelled exactly like its ResString
 * counterpart to be found. A ResString name with no match here, such as BOOKMARK_NO_EXISTS, makes
 * valueOf throw, and the Japanese text is used instead. Some constants still hold Japanese text,
 * and that text is returned as-is for non-Japanese locales. The constructors and getters mirror
 * ResString: a one-string constant sets only string, and a list constant sets only strItem.
 */
package jp.co.telteno.android.bsreader.resource;

/**
 *  文字列系・定義 (英語・英語以外共通)
 *
 *
 */

public enum ResStringEN {

/*ダイアログ関連*/
    DIALOG_YES("Yes"),
    DIALOG_NO("No"),
    DIALOG_OK("OK"),
    DIALOG_CANCEL("Cancel"),
    /**
     * Because a matching name exists, this Japanese text is shown in non-Japanese locales without
     * going through the fallback. Removing the constant would give the same text from ResString.
     */
    DIALOG_BROWSER_BUTTON ("ブラウザ起動"),                 //英語仕様なし
    DIALOG_NEXTREAD_BUTTON("閲覧開始"),                    //英語仕様なし

    DEFALUT_DIALOG_TITLE("Select"),
    CONTENTSEND_DIALOG_LIST("End Story","Back to Top"),     //日本語サンプル:（"作品を終了する","先頭に戻る"）

/* Intent関連 確認ダイアログ*/
    INTENT_BRWSCHK_TITLE("Run Browser?"),
    INTENT_PHONECHK_TITLE("Make a Call?"),
    INTENT_MAILCHK_TITLE("Start Mailer?"),

/* 通常表示 メニュー */
    MENU_INDEX_TITLE("Table of Contents"),
    MENU_LINK_TITLE("Back to Link"),
    MENU_ABOUNT_CONTENTS_TITLE("About this Story"),
    MENU_HELP_TITLE("Help"),
    MENU_APP_VERSION_TITLE("Version Info"),
    MENU_SETTINGS_TITLE("Operation Settings"),
    MENU_BOOKMARK_USE_TITLE("Reopen Bookmarks"),
    MENU_BOOKMARK_SAVE_TITLE("Put a Bookmark"),
    MENU_APP_FINISH_TITLE("End Application"),

/*通常表示 メニュー summary*/
    MENU_INDEX_SUMMARY("Show Contents of this Story"),
    MENU_LINK_SUMMARY("Check Link History"),
    MENU_ABOUNT_CONTENTS_SUMMARY("Show Info About this Story"),
    MENU_HELP_SUMMARY("Show Viewer’s Manual Help"),
    MENU_APP_VERSION_SUMMARY("Show Version Info of this Viewer"),
    MENU_SETTINGS_SUMMARY("Operation Settings of this Viewer"),
    MENU_BOOKMARK_USE_SUMMARY("Use Saved Bookmarks"),
    MENU_BOOKMARK_SAVE_SUMMARY("Put a Bookmark（At Most Two)"),

//  目次検索時のモード選択項目
    INDEX_JUMPMENU_OPTSTR("Page","Frame"),

//著作権言語設定
    ABOUNT_CONTENTS_VERSION("Version："),
    ABOUNT_CONTENTS_WARNING("Don't Reprint, Duplicate or Transfer this File without Permission."),

//バージョン情報 表示文字列
    APP_VERSION_VIEWER("Viewer Engine"),
    APP_VERSION_APPLICATION("Application"),
    APP_VERSION_COPYRIGTH1("(c) Example Soft, Inc."),
    APP_VERSION_COPYRIGTH2("(c) Sample Publishing, Inc."),

//動作設定
    SETTINGS_SOUND_TILTE("Sound Volume"),
    SETTINGS_SOUND_DIALOG_TITLE("Switch Sound Volume Settings"),
    /**
     * Has the same length and order as the ResString list and as SETTINGS_SOUND_VALUE_LIST, so an
     * index chosen from either language's labels maps to the same entry of the value list.
     */
    SETTINGS_SOUND_DIALOG_LIST("High","Medium","Low","Silent"),
    /**
     * Identical in both enums, so the stored value strings do not change with the locale.
     */
    SETTINGS_SOUND_VALUE_LIST("high","middle","low","mute"),

    SETTINGS_VIBRATION_TILTE("Vibration Effect"),
    SETTINGS_BACKLIGHT_TITLE("Backlight Effect"),
    SETTINGS_NOW_VALUE("Current Status："),
    SETTINGS_NOW_VALUE_LIST("ON","OFF"),

//しおり選択時
    BOOKMARK_USE_DIALOG_TITLE("Select a Bookmark"),
    BOOKMARK_USE_DIALOG_LIST("Last Time","Bookmark1","Bookmark2"),

//しおり保存時
    BOOKMARK_SAVE_DIALOG_TITLE("Select a Bookmark You Want to Save"),
    BOOKMARK_SAVE_DIALOG_LIST("Bookmark1","Bookmark2"),
    BOOKMARK_SAVE_DIALOG_ITEM_EXISTS("Page"),
    BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS("Unused"),

//しおり保存ダイアログ上書きの確認
    BOOKMARK_SAVE_DIALOG_UPDATE_TITLE("Check"),
    BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE("Overwrite a Bookmark?"),

//アプリ終了
    APP_FINISH_DIALOG_TITLE ("Check"),
    APP_FINISH_DIALOG_MESSAGE ("End Application?\nIs it OK?"),

//フリースクロール、開始、終了 メッセージ
    RSCRL_SEQSCRL_START_MESSAGE("Free Scroll Mode"),
    RSCRL_SEQSCRL_END_MESSAGE("Deactivate Free Scroll Mode"),
    RSCRL_SEQSCRL_CONST_MESSAGE("Story in Free Scroll"),

//次話検索
    NS_DIALOG_TITLE("次話検索結果"),
    NS_FAILED_MESSAGE("次話検索失敗"),
    NS_NOEXIST_MESSAGE("次話はありません"),
    NS_EXIST_MESSAGE("次話があります"),
    NS_BUYABLE_MESSAGE("次話が未購入です");

    // メンバ変数
    private String string;
    private String[] strItem;

    // コンストラクタ
    ResStringEN(String string) {
        this.string = string;
    }

    ResStringEN(String str, String str1) {
        this.strItem = new String[2];
        this.strItem[0] = str;
        this.strItem[1] = str1;
    }

    ResStringEN(String str, String str1, String str2) {
        this.strItem = new String[3];
        this.strItem[0] = str;
        this.strItem[1] = str1;
        this.strItem[2] = str2;
    }

    ResStringEN(String str, String str1, String str2, String str3) {
        this.strItem = new String[4];
        this.strItem[0] = str;
        this.strItem[1] = str1;
        this.strItem[2] = str2;
        this.strItem[3] = str3;
    }


    public String getString() { return this.string; }
    public String[] getStringList( ) { return this.strItem; }

}
