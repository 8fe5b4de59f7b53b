/*
 * Each constant carries a Japanese label, an English label, a shortcut character and a numeric key
 * code, all fixed at construction and read back through plain getters. ResourceString picks one of
 * the two labels by the default locale.
 */
package jp.co.telteno.android.bsreader.resource;

/**
 * オプションメニュー・定義
 *
 *
 * optionMenuSetに文字列の設定とショートカットがある場合はここにも一緒に登録
 *
 */
public enum ResOptionMenu {
//通常表示 メニュー
    BACK("戻る","BACK",'B',30),                  //key:KEYCODE_B
    EXECUTION("実行","EXECUTION",'R',46),       //key:KEYCODE_R
    MENU("機能","FUNCTION",'M',41),               //key:KEYCODE_M
    MOVE("移動","MOVE",'V',50),            //key:KEYCODE_V
    ZOOM("ズーム","ZOOM",'Z',54),         //key:KEYCODE_Z

//通常表示 MOVE
//トグル動作は別ID扱い
    WHOLE_ON("全体表示","WHOLE",'W',51),    //key:KEYCODE_W
    /**
     * Shares 'W' and 51 with WHOLE_ON, so the shortcut fields alone do not tell the two toggle
     * states apart.
     */
    WHOLE_OFF("拡大表示","ENLARGED",'W',51),//key:KEYCODE_W

    SEQUENCE_ON("フリースクロール","FREE SCROLL",'F',34),  //key:KEYCODE_F
    SEQUENCE_OFF("フリースクロール解除","STEP SCROLL",'F',34),  //key:KEYCODE_F

    /**
     * (char)0 with 0 marks a constant with no shortcut key, and every constant from here to the
     * end of the list uses it.
     */
    EXIT("一覧に戻る","EXIT",(char)0, 0),                           //通常表示
    BOOKMARK("しおりを挟む","BOOKMARK",(char)0, 0),                 //通常表示
    MOVE_BOOKMARK("しおり","OPEN BOOKMARK",(char)0, 0),             //通常表示 INDEX bookmark
    MOVE_INDEX("目次","INDEX",(char)0, 0),                          //INDEX

//MENU_MAIN Help
    HELP_TITLE("操作方法について","操作方法について",(char)0, 0),
    HELP_INFO("この作品について","この作品について",(char)0, 0),
    HELP_VERSION("バージョン情報","バージョン情報",(char)0, 0),

//画面回転
    ROTATION_ON("画面の自動回転","画面の自動回転",(char)0, 0),
    ROTATION_OFF("画面の回転防止","画面の回転防止",(char)0, 0);


    // メンバ変数
    private String menuJP;
    /**
     * For the help and rotation constants this holds the same Japanese text as menuJP, so a
     * non-Japanese locale also shows Japanese for those labels.
     */
    private String menuEN;     //対応文字コードのみ定義
    private char key;
    private int keyCode;

    // コンストラクタ
    ResOptionMenu(String menuJP, String menuEN, char ShotCutKey, int keyCode) {
        this.menuJP = menuJP;
        this.menuEN = menuEN;
        this.key = ShotCutKey;
        this.keyCode = keyCode;
    }

    public String getStringJP( ) { return this.menuJP; }
    public String getStringEN( ) { return this.menuEN; }

    public char getShotCutKey(){ return this.key;}
    public int getKeyCode( ) { return this.keyCode;}

}
