package jp.co.telteno.android.bsreader.resource;

/**
 * 画像系・定義
 *
 *
 * ResouceにImageを登録しておく
 * 使用するには ResourceManager#getStaticBitmap()
 *             ResourceManager#getSizedBitmap()
 *             ResourceManager#getScaledBitmap()
 * に定義したロード文字列を指定する
 *
 */
public enum ResImage {
    /**
     * Constants carry no data; each one only serves as the key passed to the ResourceManager
     * bitmap getters named above.
     */
    TITLE,              // タイトル文字画像

// ビューア部品
    TXT_GAUGE,          // ゲージ文字

    RS_FSPAGE_L,          // フレームシーク左向きの文字
    RS_FSPAGE_R,          // フレームシーク右向きの文字
    RS_FSCUR_D,         // フレームシーク下向きのグラフィック
    RS_FSCUR_L,         // フレームシーク左向きのグラフィック
    RS_FSCUR_R,         // フレームシーク右向きのグラフィック
    RS_FSCUR_U,         // フレームシーク上向きのグラフィック
    RS_FSTURN_LD,          // フレームシーク左向きのグラフィック
    RS_FSTURN_LU,          // フレームシーク左向きのグラフィック
    RS_FSTURN_RD,          // フレームシーク右向きのグラフィック
    RS_FSTURN_RU,          // フレームシーク右向きのグラフィック
    RS_SCALE_UP_ON,
    RS_SCALE_UP_OFF,
    RS_SCALE_DOWN_ON,
    RS_SCALE_DOWN_OFF,
}
