/*
 * Holds the Japanese UI text, keyed by constant. The text is used directly for the Japanese
 * locale, and as the fallback when ResStringEN has no constant with the same name. A constant
 * built from one string sets only string, and one built from two to four strings sets only
 * strItem. Callers therefore have to use getString or getStringList to match how each constant was
 * declared. ResourceString reads these values, and the getters return the stored references
 * without copying.
 */
package jp.co.telteno.android.bsreader.resource;

/**
 *  文字列系・定義  (日本語用)
 *
 *
 */
public enum ResString {

/*ダイアログ関連*/
    DIALOG_YES("はい"),
    DIALOG_NO("いいえ"),
    DIALOG_OK("OK"),
    DIALOG_CANCEL("キャンセル"),
    DIALOG_BROWSER_BUTTON ("ブラウザ起動"),
    DIALOG_NEXTREAD_BUTTON("閲覧開始"),

    DEFALUT_DIALOG_TITLE("選択"),
    CONTENTSEND_DIALOG_LIST("作品を終了する","先頭に戻る"),

/* Intent関連 確認ダイアログ*/
    INTENT_BRWSCHK_TITLE("ブラウザを起動しますか？"),
    INTENT_PHONECHK_TITLE("電話を発信しますか？"),
    INTENT_MAILCHK_TITLE("メーラーを起動しますか？"),

/* 通常表示 メニュー */
    MENU_INDEX_TITLE("目次"),
    MENU_LINK_TITLE("リンクを戻る"),
    MENU_ABOUNT_CONTENTS_TITLE("この作品について"),
    MENU_HELP_TITLE("ヘルプ"),
    MENU_APP_VERSION_TITLE("バージョン情報"),
    MENU_SETTINGS_TITLE("動作設定"),
    MENU_BOOKMARK_USE_TITLE("しおりをひらく"),
    MENU_BOOKMARK_SAVE_TITLE("しおりをはさむ"),
    MENU_APP_FINISH_TITLE("アプリ終了"),

/*通常表示 メニュー summary*/
    MENU_INDEX_SUMMARY("この作品の目次を表示"),
    MENU_LINK_SUMMARY("リンク移動の履歴を戻る"),
    MENU_ABOUNT_CONTENTS_SUMMARY("この作品の情報を表示"),
    MENU_HELP_SUMMARY("ビューア操作のヘルプを表示"),
    MENU_APP_VERSION_SUMMARY("ビューアのバージョン情報を表示"),
    MENU_SETTINGS_SUMMARY("ビューアの動作設定"),
    MENU_BOOKMARK_USE_SUMMARY("保存されているしおりを使用"),
    MENU_BOOKMARK_SAVE_SUMMARY("ページにしおりをはさむ（最大２つ）"),


//  目次検索時のモード選択項目
    INDEX_JUMPMENU_OPTSTR("ページ","コマ目"),

//  著作権言語設定
    ABOUNT_CONTENTS_VERSION("バージョン："),
    ABOUNT_CONTENTS_WARNING("本ファイルの内容を無断で転載、複製、又は転送することを禁じます。"),

//バージョン情報 表示 文字列
    APP_VERSION_VIEWER("ビューアエンジン"),
    APP_VERSION_APPLICATION("アプリケーション"),
    APP_VERSION_COPYRIGTH1("(c) Example Soft, Inc."),
    APP_VERSION_COPYRIGTH2("(c) Sample Publishing, Inc."),

//動作設定
    SETTINGS_SOUND_TILTE("サウンド音量"),
    SETTINGS_SOUND_DIALOG_TITLE("サウンド音量設定を切り替えます"),
    /**
     * Holds four display labels in the same order as SETTINGS_SOUND_VALUE_LIST, so index 0 pairs 大
     * with high and index 3 pairs 消音 with mute.
     */
    SETTINGS_SOUND_DIALOG_LIST("大","中","小","消音"),
    SETTINGS_SOUND_VALUE_LIST("high","middle","low","mute"),

    SETTINGS_VIBRATION_TILTE("バイブ効果"),
    SETTINGS_BACKLIGHT_TITLE("バックライト効果"),
    SETTINGS_NOW_VALUE("現在："),
    SETTINGS_NOW_VALUE_LIST("ON","OFF"),

//しおり選択時
    BOOKMARK_USE_DIALOG_TITLE("使用するしおりを指定してください"),
    /**
     * Has three items, one more than BOOKMARK_SAVE_DIALOG_LIST; the extra first item is the
     * last-exit label.
     */
    BOOKMARK_USE_DIALOG_LIST("前回終了時","しおり１","しおり２"),

//しおり保存時
    BOOKMARK_SAVE_DIALOG_TITLE("保存するしおりを指定してください"),
    BOOKMARK_SAVE_DIALOG_LIST("しおり１","しおり２"),
    BOOKMARK_SAVE_DIALOG_ITEM_EXISTS("ページ"),
    BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS("未使用"),

//しおり保存ダイアログ上書きの確認
    BOOKMARK_SAVE_DIALOG_UPDATE_TITLE("確認"),
    BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE("しおりを上書きして\nよろしいですか？"),

//しおりを開くとき
    BOOKMARK_NO_EXISTS("しおりが設定されていません"),


//アプリ終了確認ダイアログ
    APP_FINISH_DIALOG_TITLE ("確認"),
    APP_FINISH_DIALOG_MESSAGE ("アプリを終了します\nよろしいですか？"),

//フリースクロール、開始、終了 メッセージ
    RSCRL_SEQSCRL_START_MESSAGE("フリースクロールモード"),
    RSCRL_SEQSCRL_END_MESSAGE("フリースクロールモード\n解除されました"),
    RSCRL_SEQSCRL_CONST_MESSAGE("フリースクロール作品"),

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
    ResString(String string) {
        this.string = string;
    }

    /**
     * A list constant leaves string null. For example, CONTENTSEND_DIALOG_LIST.getString() returns
     * null, while getStringList() gives a two-item array.
     */
    ResString(String str, String str1) {
        this.strItem = new String[2];
        this.strItem[0] = str;
        this.strItem[1] = str1;
    }

    ResString(String str, String str1, String str2) {
        this.strItem = new String[3];
        this.strItem[0] = str;
        this.strItem[1] = str1;
        this.strItem[2] = str2;
    }

    ResString(String str, String str1, String str2, String str3) {
        this.strItem = new String[4];
        this.strItem[0] = str;
        this.strItem[1] = str1;
        this.strItem[2] = str2;
        this.strItem[3] = str3;
    }

    public String getString() { return this.string; }
    /**
     * Returns the array held by the constant itself, so writing into it changes the text that
     * every later caller sees.
     */
    public String[] getStringList( ) { return this.strItem; }

}
