/*
 * Builds a menu screen at runtime from a MenuModel passed in the launching intent, and reports the
 * user's choice to the caller through result codes. createPreference reads the model, loads this
 * content's bookmark rows and the setting label tables, then adds the entries in a fixed order:
 * index or link back, about, bookmark use and save, sound, vibration and backlight settings, help,
 * app info and finish. The bookmark dialogs re-query the details from the database each time they
 * open, and a save can rebuild the whole screen. Sub-screens are started for a result with the
 * same model, and onActivityResult relays their answers. The database helper is created in
 * onCreate and onResume and closed in onPause, and the preference-change listener is registered
 * only between onResume and onPause so that summaries follow the stored values.
 */
package jp.co.telteno.android.bs.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.bookmark.BookmarkBase;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.norvemex.cr.KokoronoSubetewo01.R;

/**
 * メニュートップ
 * 
 */
public class MenuTop extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    // -----------------------------------------------------------------------------------------------------------
    // 定数クラス
    // -----------------------------------------------------------------------------------------------------------
    // リクエストコード（サブ画面の呼び出し用）
    private static final int ACTIVITY_MENU_MAIN        = 1;

    // 設定用マップのキー
    private static final String SETTINGS_KEY_ENTRIES    = "entries";
    /**
     * These two keys index each per-setting map in m_settingsMap: "entries" holds display labels
     * and "values" holds stored list values, and checkbox settings fill only "entries".
     */
    private static final String SETTINGS_KEY_VALUES     = "values";

    // -----------------------------------------------------------------------------------------------------------
    // クラスフィールド
    // -----------------------------------------------------------------------------------------------------------
    private MenuModel                              m_menuModel;
    /**
     * Text appended after a page number in both bookmark dialogs, inside the parentheses that
     * follow each slot title.
     */
    private String                                 m_bookmarkItemExists;
    /**
     * Text shown in parentheses in the save dialog for a slot that holds no stored bookmark yet.
     */
    private String                                 m_bookmarkItemNoExists;
    /**
     * Filled by createUseBookmarkDialogItem to map each dialog row position to the detail it
     * shows, so finishUseBookmark can turn the clicked row back into a bookmark type.
     */
    private HashMap<Integer, BookmarkDetail>       m_dispUseBookmarkItemsMap   = new HashMap<Integer, BookmarkDetail>();
    /**
     * Maps a save-dialog row position to a bookmark type; initBookmark sets 0→1 and 1→2, matching
     * row i showing type i+1.
     */
    private HashMap<Integer, Integer>              m_dispSaveBookmarkItemsMap  = new HashMap<Integer, Integer>();
    /**
     * Maps a save-dialog row position to whether that slot already holds a bookmark; this decides
     * whether saving asks for confirmation before overwriting.
     */
    private HashMap<Integer, Boolean>              m_savedBookmarkMap          = new HashMap<Integer, Boolean>();
    /**
     * Id of the bookmark base row for this content's GUID; 0 means none is stored yet, which
     * switches saveBookmark from update to insert.
     */
    private long                                   m_bookmarkBaseID;
    /**
     * Detail rows under that base; stays empty while the base id is 0 and is re-read by
     * remakeBookmarkDetailList before each dialog opens.
     */
    private ArrayList<BookmarkDetail>              m_bookmarkDetailList        = new ArrayList<BookmarkDetail>();
    /**
     * Created in onCreate, recreated in onResume and closed in onPause; every BookmarkDBUtil in
     * this class is built on it.
     */
    private BookmarkDBHelper                       m_dbHelper                  = null;
    /**
     * Setting key to its entries/values map; built by initSettings and read by setSummary, so it
     * must exist before any setting preference is created.
     */
    private Map<String, Map<String, String[]>>     m_settingsMap               = null;
    /**
     * Prefix placed before the current label in each setting summary.
     */
    private String                                 m_summaryBase             = null;

    // -----------------------------------------------------------------------------------------------------------
    // クラスメソッド
    // -----------------------------------------------------------------------------------------------------------

    // 文庫びの目次へボタン押下
    private void clickBookIndex()
    {
        // The index page is sent zero-based under "now": an index page number of 3 is sent as 2.
        // createPreference shows this entry only when that same value is at least 0.
        Intent intent = new Intent();

        // 目次のページ番号から１を引いた値を渡す。
        intent.putExtra("now", m_menuModel.getBunkoIndexPageNo() - 1);
        // finish() delivers this code and intent to the activity that started the menu for a
        // result.
        setResult(MenuDef.RESULT_BUNKO_INDEX, intent);
        finish();
    }

    // 文庫びの元の本に戻るボタン押下時
    private void clickLinkBack()
    {
        // No intent is attached; the result code alone tells the caller to go back to the linked
        // book.
        setResult(MenuDef.RESULT_BUNKO_LINK_BACK);
        finish();

    }

    // チェックボックス型設定を作成する
    private CheckBoxPreference createCheckBoxPref(String key, String title)
    {
        // 設定画面部品を生成（サマリーにボックスの状態を表示）     
        CheckBoxPreference preference = new CheckBoxPreference(this);
        // The key must be one of the keys in m_settingsMap, because setSummary looks up its labels
        // there.
        preference.setKey(key);
        preference.setTitle(title);
        // The summary is filled from the stored value now; later changes are picked up through
        // onSharedPreferenceChanged while the activity is resumed.
        setSummary(preference);

        return preference;
    }

    // リスト型設定を作成する
    private ListPreference createListPreference(String key, String dialogTitle, String title, String[] listItem, String[] listItemValue)
    {
        // 設定画面部品を生成（サマリーにリストの状態を表示）     
        ListPreference preference = new ListPreference(this);
        // setSummary pairs the entries and values arrays by position, so the two arrays must line
        // up one to one.
        preference.setKey(key);
        preference.setTitle(dialogTitle);
        preference.setDialogTitle(title);
        preference.setEntries(listItem);
        preference.setEntryValues(listItemValue);
        setSummary(preference);

        return preference;
    }

    // 設定画面を動的に作成する
    private PreferenceScreen createPreference()
    {
        // レイアウトの取得
        PreferenceScreen preferenceScreen = this.getPreferenceManager().createPreferenceScreen(this);

        // コンテンツデータ取得
        m_menuModel = (MenuModel) getIntent().getExtras().get("MENU_DATA");

        // ブックマークのセットアップ
        initBookmark();

        // 設定のセットアップ
        initSettings();

        // 文庫びで移動可能なときは、目次ページへ移動する項目をつける
        if (!m_menuModel.isDisenableMoveMenu() && 4 == m_menuModel.getMode())
        {
            // By here m_menuModel, the bookmark rows and m_settingsMap are loaded; initBookmark
            // needs the model's GUID and the setting entries below need m_settingsMap, which fixes
            // the order of the three calls above. An index page number of 0 or below gives now <
            // 0, and then no entry is added. This branch runs only for mode 4 with moving allowed;
            // every other case, including mode 4 with moving disabled, takes the else branch.
            int now = m_menuModel.getBunkoIndexPageNo() - 1;

            // 目次ページが存在するとき
            if (now >= 0)
            {

                // インデックスのリンクを生成
                Preference preference = new Preference(this);
                // This entry handles its click itself through clickBookIndex, closing the menu
                // with the page to jump to instead of opening a sub-screen.
                Preference.OnPreferenceClickListener preferenceClickListener = new BunkoBookIndexClickListener();
                preference.setKey("index");
                preference.setTitle(ResourceString.getResString(ResString.MENU_INDEX_TITLE));
                preference.setSummary(ResourceString.getResString(ResString.MENU_INDEX_SUMMARY));
                preference.setOnPreferenceClickListener(preferenceClickListener);
                preferenceScreen.addPreference(preference);
            }
        }
        else
        // それ以外は目次画面を表示する
        {

            // インデックスが存在する場合のみ出す
            List<Map<String, String>> list = m_menuModel.getIndex();
            // A null or empty index list means no MenuIndex sub-screen is offered.
            if (list != null && list.size() != 0)
            {

                // インデックスのリンクを生成
                PreferenceScreen preference = createPrefernceScreen("index",
                                                                    ResourceString.getResString(ResString.MENU_INDEX_TITLE),
                                                                    ResourceString.getResString(ResString.MENU_INDEX_SUMMARY),
                                                                    MenuIndex.class);
                preferenceScreen.addPreference(preference);
            }

        }

        // 文庫びのリンクからの起動で、行き来出来る場合のみ「★元の本に戻る」リンクをつける
        if (4 == m_menuModel.getMode())
        {
            // The link back appears only when all three hold: mode 4, a back link reported by the
            // model, and moving not disabled.
            if (m_menuModel.isBunkoBackLink())
            {
                if (!m_menuModel.isDisenableMoveMenu())
                {

                    // 元の本に戻るリンクを生成
                    Preference preference = new Preference(this);
                    // A click closes the menu through clickLinkBack with RESULT_BUNKO_LINK_BACK.
                    Preference.OnPreferenceClickListener preferenceClickListener = new BunkoLinkClickListener();
                    preference.setKey("link");
                    preference.setTitle(ResourceString.getResString(ResString.MENU_LINK_TITLE));
                    preference.setSummary(ResourceString.getResString(ResString.MENU_LINK_SUMMARY));
                    preference.setOnPreferenceClickListener(preferenceClickListener);
                    preferenceScreen.addPreference(preference);
                }

            }

        }

        // ここまで来たら、コンテンツ共通項目
        // 「コンテンツについて」
        preferenceScreen.addPreference(createPrefernceScreen("about",
                                                             ResourceString.getResString(ResString.MENU_ABOUNT_CONTENTS_TITLE),
                                                             ResourceString.getResString(ResString.MENU_ABOUNT_CONTENTS_SUMMARY),
                                                             MenuAbout.class));

        // カテゴリ「しおり」
        preferenceScreen.addPreference(createPreferenceCategory(R.layout.menu_category_bookmark));

        // しおり使う
        if (isExistsUsedBookmark())
        {
            // 呼び出し処理の生成
            Preference preference = new Preference(this);
            // This entry is added only when isExistsUsedBookmark finds more than one detail row.
            // Because that check runs while the screen is built, the entry appears after a save
            // only if saveBookmark rebuilds the screen.
            Preference.OnPreferenceClickListener preferenceClickListener = new UseBookmarkDialog();
            preference.setKey("use_bookmark");
            preference.setTitle(ResourceString.getResString(ResString.MENU_BOOKMARK_USE_TITLE));
            preference.setSummary(ResourceString.getResString(ResString.MENU_BOOKMARK_USE_SUMMARY));
            preference.setOnPreferenceClickListener(preferenceClickListener);
            preferenceScreen.addPreference(preference);
        }

        // しおりはさむ
        Preference preference = new Preference(this);
        // The save entry is always present, and its listener rebuilds the slot list on each click.
        Preference.OnPreferenceClickListener preferenceClickListener = new SaveBookmarkDialog();
        preference.setKey("save_bookmark");
        preference.setTitle(ResourceString.getResString(ResString.MENU_BOOKMARK_SAVE_TITLE));
        preference.setSummary(ResourceString.getResString(ResString.MENU_BOOKMARK_SAVE_SUMMARY));
        preference.setOnPreferenceClickListener(preferenceClickListener);
        preferenceScreen.addPreference(preference);

        // カテゴリ「設定」
        preferenceScreen.addPreference(createPreferenceCategory(R.layout.menu_category_settings));

        // 効果音
        preferenceScreen.addPreference(createListPreference("sound_setting",
                                                            ResourceString.getResString(ResString.SETTINGS_SOUND_TILTE),
                                                            ResourceString.getResString(ResString.SETTINGS_SOUND_DIALOG_TITLE),
                                                            ResourceString.getResStringList(ResString.SETTINGS_SOUND_DIALOG_LIST),
                                                            ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST)));

        // バイブ
        preferenceScreen.addPreference(createCheckBoxPref("vibration_setting",
                                                          ResourceString.getResString(ResString.SETTINGS_VIBRATION_TILTE)));

        // バックライト
        preferenceScreen.addPreference(createCheckBoxPref("backlight_setting",
                                                          ResourceString.getResString(ResString.SETTINGS_BACKLIGHT_TITLE)));

        // カテゴリ「その他」
        preferenceScreen.addPreference(createPreferenceCategory(R.layout.menu_category_separator));

        // ヘルプ
        preferenceScreen.addPreference(createPrefernceScreen("help",
                                                             ResourceString.getResString(ResString.MENU_HELP_TITLE),
                                                             ResourceString.getResString(ResString.MENU_HELP_SUMMARY),
                                                             MenuHelp.class));

        // BOOKSURFINGについて
        preferenceScreen.addPreference(createPrefernceScreen("abt_booksurfing",
                                                             ResourceString.getResString(ResString.MENU_APP_VERSION_TITLE),
                                                             ResourceString.getResString(ResString.MENU_APP_VERSION_SUMMARY),
                                                             MenuAbtBooksurfing.class));

        // 終了ボタンを発行する
        // 呼び出し処理の生成
        preference = new Preference(this);
        // The finish entry confirms before ending the menu with RESULT_FIHISH_APPLICATION; unlike
        // the other entries it gets a title but no summary.
        preferenceClickListener = new ConfirmFinishDialog();
        preference.setKey("fihish");
        preference.setTitle(ResourceString.getResString(ResString.MENU_APP_FINISH_TITLE));

        preference.setOnPreferenceClickListener(preferenceClickListener);
        preferenceScreen.addPreference(preference);

        // The returned screen is installed by setPreferenceScreen in onCreate, and again by
        // saveBookmark when it rebuilds.
        return preferenceScreen;
    }

    // 設定画面用カテゴリを作成する
    private PreferenceCategory createPreferenceCategory(int resId)
    {
        // レイアウトをカテゴリに適用する
        PreferenceCategory category = new PreferenceCategory(this);
        // The layout resource alone defines how the header looks; no title or key is set, so the
        // category serves as a visual divider between groups.
        category.setLayoutResource(resId);

        return category;
    }

    // 設定画面からの呼び出し処理を生成する（MenuAbout / MenuIndex / MenuAbtBooksurfing, etc.）     
    private PreferenceScreen createPrefernceScreen(String key, String title, String summary, Class<?> cls)
    {
        // Launching goes through this listener so that extras can be added at click time and the
        // result comes back to onActivityResult.
        PreferenceClickListener clickListener = new PreferenceClickListener();
        // 設定画面部品を生成（呼び出し処理とデータの引き渡し）
        PreferenceScreen preferenceScreen = this.getPreferenceManager().createPreferenceScreen(this);

        preferenceScreen.setKey(key);
        preferenceScreen.setTitle(title);
        preferenceScreen.setSummary(summary);

        // The intent names only the target class; PreferenceClickListener adds MENU_DATA and the
        // orientation extra when the entry is clicked.
        Intent intent = new Intent(this, cls);
        intent.setAction(Intent.ACTION_MAIN);
        preferenceScreen.setIntent(intent);
        preferenceScreen.setOnPreferenceClickListener(clickListener);

        return preferenceScreen;
    }

    // しおりはさむダイアログに表示する項目を作成する
    private String[] createSaveBookmarkDialogItem()
    {
        // 最新のしおり情報を取得する
        remakeBookmarkDetailList();

        // タイプ毎の文字列を取得する
        String[] titleArray = ResourceString.getResStringList(ResString.BOOKMARK_SAVE_DIALOG_LIST);

        // ダイアログに表示する文字列データ
        ArrayList<String> list = new ArrayList<String>();
        // One builder is reused for every row and cleared with setLength(0) before each row.
        StringBuilder stringBuilder = new StringBuilder();

        // 全項目を「なし」にセットする
        for (int i = 0; i < titleArray.length; i++)
        {
            // Every row starts as the empty-slot text with its flag false, so the row count always
            // equals the title array length, and flags left from an earlier opening are
            // overwritten.
            m_savedBookmarkMap.put(i, false);
            stringBuilder.setLength(0);
            stringBuilder.append(titleArray[i]);
            stringBuilder.append("\u3000(");
            stringBuilder.append(m_bookmarkItemNoExists);
            stringBuilder.append(")");
            list.add(stringBuilder.toString());
        }

        // しおり情報に応じて内容を上書きしていく
        for (BookmarkDetail dl : m_bookmarkDetailList)
        {
            if (dl.type != 0)
            {
                stringBuilder.setLength(0);
                stringBuilder.append(titleArray[dl.type - 1]);
                stringBuilder.append("\u3000(");
                stringBuilder.append(getBookmarkPageNo(dl));
                stringBuilder.append(m_bookmarkItemExists);
                stringBuilder.append(")");
                list.set(dl.type - 1, stringBuilder.toString());
                m_savedBookmarkMap.put(dl.type - 1, true);
            }
        }

        // ArrayListのデータを配列に書き出す
        return list.toArray(new String[0]);
    }

    // 設定ファイル用マップを生成する  
    private Map<String, String[]> createSettingMap(String[] entries, String[] values)
    {
        Map<String, String[]> map = new HashMap<String, String[]>();

        // Entriesをセットする（リスト設定では画面表示、ボックス設定ではチェック有無ごとの表示）
        if (entries != null)
        {
            // A null array leaves its key out of the map. Checkbox settings pass null values, and
            // setSummary never reads "values" for them.
            map.put(MenuTop.SETTINGS_KEY_ENTRIES, entries);
        }

        // Valuesをセットする（リスト設定では設定ファイル保存値、ボックス設定では未使用）
        if (values != null)
        {
            map.put(MenuTop.SETTINGS_KEY_VALUES, values);
        }

        return map;
    }

    // 使うしおり選択ダイアログに表示する項目を作成する
    private String[] createUseBookmarkDialogItem()
    {
        // 最新のしおり情報を取得する
        remakeBookmarkDetailList();

        // タイプ毎の文字列を取得する
        String[] titleArray = ResourceString.getResStringList(ResString.BOOKMARK_USE_DIALOG_LIST);

        // ダイアログに表示する内容を初期化する
        m_dispUseBookmarkItemsMap.clear();

        // ダイアログに表示する文字列データ
        ArrayList<String> list = new ArrayList<String>();
        // Rows follow the detail-list order and skip type 0, and index counts only the rows shown.
        // Details of types 0, 2 and 1 give rows for type 2 and then type 1, stored at positions 0
        // and 1. Unlike the save dialog, the title array here is indexed by the type itself.
        StringBuilder stringBuilder = new StringBuilder();

        // しおり情報に応じて内容をセットする
        int index = 0;
        for (BookmarkDetail dl : m_bookmarkDetailList)
        {
            if (dl.type != 0)
            {
                stringBuilder.setLength(0);
                stringBuilder.append(titleArray[dl.type]);
                stringBuilder.append("\u3000(");
                stringBuilder.append(getBookmarkPageNo(dl));
                stringBuilder.append(m_bookmarkItemExists);
                stringBuilder.append(")");

                // 表示項目を登録する
                list.add(stringBuilder.toString());

                // 選択後の処理用にデータを保存する
                m_dispUseBookmarkItemsMap.put(index, dl);

                // index advances only when a row is added, which keeps the map keys equal to the
                // dialog positions.
                index++;
            }
        }

        // ArrayListのデータを配列に書き出す
        return list.toArray(new String[0]);
    }

    // しおり選択ダイアログから選択後のしおり適用処理
    private void finishUseBookmark(int index)
    {
        // 選択されたしおり詳細情報を取り出す
        BookmarkDetail bookmarkDetail = m_dispUseBookmarkItemsMap.get(index);

        // インテントを取得
        Intent intent = new Intent();
        // 選択したしおりをメニューデータにセットする
        MenuModel menuModel = (MenuModel) getIntent().getExtras().get("MENU_DATA");
        // The model is read again from the launching intent rather than from m_menuModel. Only the
        // selected type is set on it before it is sent back under MENU_DATA with
        // RESULT_USE_BOOKMARK.
        menuModel.setSelectedBookmark(bookmarkDetail.type);


        intent.putExtra("MENU_DATA", menuModel);
        setResult(MenuDef.RESULT_USE_BOOKMARK, intent);
        finish();
    }

    // ブックマークから該当ページ数を取得
    private int getBookmarkPageNo(BookmarkDetail bookmark)
    {
        // The page field depends on the viewer mode: komaNO for JPEG and BUNKO, pageNO for RSCRL.
        // Any other mode keeps 0.
        int pageNo = 0;
        if (bookmark.viewerMode == BSDef.MODE_JPEG)
        {
            pageNo = bookmark.komaNO;
        }
        else if (bookmark.viewerMode == BSDef.MODE_RSCRL)
        {
            pageNo = bookmark.pageNO;
        }
        else if (bookmark.viewerMode == BSDef.MODE_BUNKO)
        {
            pageNo = bookmark.komaNO;
        }
        // When segment page counts exist, BSMaster.getPageNo converts the page using those counts
        // and the bookmark's masterSegment.
        if (m_menuModel.getArraySegmentPageCount() != null)
        {
            pageNo = BSMaster.getPageNo(m_menuModel.getArraySegmentPageCount(), bookmark.masterSegment, pageNo);
        }
        // The result is one-based: a JPEG bookmark with komaNO 4 and no segment counts is shown as
        // page 5.
        return pageNo + 1;
    }

    // しおり情報取得処理
    private void initBookmark()
    {
        // しおり項目の文言
        m_bookmarkItemExists = ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_ITEM_EXISTS);
        // Both labels are loaded before any dialog builds its rows.
        m_bookmarkItemNoExists = ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS);

        BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper);
        // Looks up the base row for this content's GUID; 0 means nothing has been saved yet.
        m_bookmarkBaseID = util.selectBookmark(m_menuModel.getGuid());

        // With no base row, the detail list keeps what it already held, which is the empty list on
        // the first build.
        if (m_bookmarkBaseID != 0)
        {
            // しおり位置を取得する
            m_bookmarkDetailList = util.selectBookDetail(m_bookmarkBaseID);
        }

        // しおり操作を終了する
        util.close();

        // しおりはさむダイアログで表示順に処理するための対応表をセットする
        m_dispSaveBookmarkItemsMap.put(0, 1);
        // Only rows 0 and 1 are mapped, to types 1 and 2, matching row i showing type i+1 in
        // createSaveBookmarkDialogItem.
        m_dispSaveBookmarkItemsMap.put(1, 2);
    }

    // 設定画面表示用データの初期化処理
    private void initSettings()
    {
        // The map is rebuilt from resources on every createPreference call, including rebuilds
        // after a save.
        m_settingsMap = new HashMap<String, Map<String, String[]>>();

        // 効果音				
        String[] listItem = ResourceString.getResStringList(ResString.SETTINGS_SOUND_DIALOG_LIST);
        String[] listItemValue = ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST);

        // The sound labels and stored values are kept as parallel arrays paired by position.
        m_settingsMap.put("sound_setting", createSettingMap(listItem, listItemValue));

        // バイブ
        listItem = ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST);

        // Checkbox settings need labels only: entry 0 when checked and entry 1 when unchecked, as
        // setSummary reads them.
        m_settingsMap.put("vibration_setting", createSettingMap(listItem, null));

        // バックライト
        listItem = ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST);

        m_settingsMap.put("backlight_setting", createSettingMap(listItem, null));

        // サマリーベースの文字列をリソースから取得する
        m_summaryBase = ResourceString.getResString(ResString.SETTINGS_NOW_VALUE);
    }

    // しおり使うダイアログの項目が存在するか
    private boolean isExistsUsedBookmark()
    {
        // A single detail row is not enough; at least two are needed for the use entry.
        if (m_bookmarkDetailList.size() > 1)
        {
            return true;
        }

        return false;
    }

    // しおり詳細情報を再取得する
    private void remakeBookmarkDetailList()
    {
        // Re-reads only when a base row exists; otherwise the list is left as it is.
        if (m_bookmarkBaseID != 0)
        {
            BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper);
            // Replaces the list object, so the dialog builders loop over fresh rows.
            m_bookmarkDetailList = util.selectBookDetail(m_bookmarkBaseID);
            util.close();
        }
    }

    // しおり保存処理（DBに保存）
    private void saveBookmark(int index)
    {
        // ボタンが示す項目タイプを取得
        int listItemType = m_dispSaveBookmarkItemsMap.get(index);

        // 保存するしおり詳細データを取得
        BookmarkDetail bookmarkDetail = m_menuModel.getSaveBookmarkDetail();

        // タイプを設定
        bookmarkDetail.type = listItemType;
        // The type comes from the clicked row (row 1 → type 2), and the detail is stamped with the
        // current base id, which is 0 when nothing exists yet.
        bookmarkDetail.bookmarkbaseid = m_bookmarkBaseID;

        BookmarkDBUtil util = new BookmarkDBUtil(m_dbHelper, 0);
        // A non-zero base id means a base row already exists, so only the detail is written
        // through updateBookmark.
        if (m_bookmarkBaseID != 0)
        {
            // 既にしおりが登録済の場合
            // 上書きする

            // 作成したbookmarkDetailを保存
            util.updateBookmark(bookmarkDetail, BookmarkDBUtil.UpdateMode.TRUE);
        }
        else
        {
            // しおりが初登録の場合
            // BookmarkBaseとしおりdetailにデータを入れてインサート

            // const.BookmarkBase型データを生成
            BookmarkBase bookmarkBase = new BookmarkBase();
            // The new base row is keyed by the content GUID, the same key initBookmark uses to
            // find it again.
            bookmarkBase.guid = m_menuModel.getGuid();

            util.insertBookmark(bookmarkBase, bookmarkDetail);
            // The base id is read back from the detail after the insert, so later saves in this
            // session take the update branch once it is non-zero.
            m_bookmarkBaseID = bookmarkDetail.bookmarkbaseid;
        }

        // 画面を作り直してしおりの状態を反映する
        if (m_menuModel.getInitBookmark())
        {
            // The rebuild reloads the model, bookmarks and settings and replaces the whole screen,
            // so the use entry can appear after a first save. It happens only when
            // getInitBookmark() is true; otherwise the screen keeps its current entries.
            setPreferenceScreen(createPreference());
        }
    }

    // 設定画面のサマリーにリストの選択内容を表示する
    private void setSummary(Preference preference)
    {
        /* ***********************************************************************************
         * Preferenceはキーと値で設定が保存されている（SharedPreferencesという機能）
         * 設定値のREAD/WRITEを保存・取り出し時にAPI呼び出しすることもできるが、
         * 設定画面構築時にキーで一覧をREADすることもできる
         * また、設定画面で設定値が更新されたイベントを捉えるためのインターフェイスも提供されている
         * SharedPreferences、OnSharedPreferenceChangeListenerを参照
         * このインターフェイス(implements OnSharedPreferenceChangeListener)を利用し
         * 設定値の更新イベントonSharedPreferenceChangedで変更されたキーを元に
         * サマリー反映処理（setSummary）を行っている
         *************************************************************************************/

        // preferenceと設定キーの取得
        String key = preference.getKey();
        // Reads the default SharedPreferences, which the setting entries on this screen store into
        // under their keys.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 文字列型エントリのMapを取得する
        Map<String, String[]> map = m_settingsMap.get(key);

        // サマリーとして表示する文字列
        String currentValue = null;

        // 設定値に応じて処理を振り分け
        if (key.equals("sound_setting"))
        {
            // 現在の設定値を取得する
            // 第2引数は値が存在しないときのデフォルト値
            String savedValue = preferences.getString(key, map.get(SETTINGS_KEY_VALUES)[0]);

            // データ保存はVALUEに保存されているが、サマリーについては直感的にわかりやすい日本語を表示したい
            // 一覧からマッチする位置の日本語をENTRIESから持ってきて、サマリーにセットする

            for (int i = 0; i < map.get(SETTINGS_KEY_VALUES).length; i++)
            {
                // A setting not yet stored falls back to values[0], so on first use entries[0] is
                // shown. A stored value equal to values[2] shows entries[2].
                if (map.get(SETTINGS_KEY_VALUES)[i].equals(savedValue))
                {
                    currentValue = map.get(SETTINGS_KEY_ENTRIES)[i];
                    break;
                }
            }

        }
        else if (key.equals("vibration_setting") || key.equals("backlight_setting"))
        {
            // バイブ設定とバックライト設定はONOFFの両パターンで同じ動作なので同じ扱い
            if (preferences.getBoolean(key, true))
            {
                // The default is true when nothing is stored, so the checked label (entry 0) is
                // shown first.
                currentValue = map.get(SETTINGS_KEY_ENTRIES)[0];
            }
            else
            {
                currentValue = map.get(SETTINGS_KEY_ENTRIES)[1];
            }
        }

        // サマリーに値を設定する
        preference.setSummary(m_summaryBase + currentValue);
    }

    // -----------------------------------------------------------------------------------------------------------
    // 標準メソッド
    // -----------------------------------------------------------------------------------------------------------
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // 呼び出し先からの返り値を表すresultCodeを元に処理する
        switch (resultCode)
        {
        // RESULT_INDEX from a sub-screen is passed on unchanged with its intent, and the menu
        // closes, so the caller receives the sub-screen's answer directly.
        case MenuDef.RESULT_INDEX:
            // この画面を終わらせて、呼び出し元へ返り値をそのまま返す
            setResult(resultCode, intent);
            finish();
            break;

        default:
            // それ以外はRESULT_OKを返す
            setResult(RESULT_OK, intent);
            // Any other code only records RESULT_OK with the returned intent. The menu stays open,
            // and that result is delivered when it finishes later, unless another setResult
            // replaces it.
            break;
        }

    }

    // アクティビティ初期化処理
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ＤＢＨＥＬＰＥＲを生成する
        m_dbHelper = new BookmarkDBHelper(this, BSDef.MAJOR_VER, BSDef.MINOR_VER, BSDef.RS_VER);

        // The helper must exist before createPreference, which queries bookmarks through it.
        setPreferenceScreen(createPreference());

    }

    // バックグランド化時に呼び出される終了処理
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so summaries are updated only while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (m_dbHelper != null)
        {
            // After this close, onResume builds a new helper, so nothing may use m_dbHelper
            // between onPause and onResume.
            m_dbHelper.close();
        }
    }

    // フォアグラウンド時に呼び出される処理
    protected void onResume()
    {
        // On the first resume, the helper created below replaces the one made in onCreate, and
        // each later resume replaces the one closed in onPause.
        super.onResume();
        // 設定値の変更を受け取ってサマリーを更新する
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // ＤＢＨＥＬＰＥＲは毎回作り直す
        m_dbHelper = new BookmarkDBHelper(this, BSDef.MAJOR_VER, BSDef.MINOR_VER, BSDef.RS_VER);
    }

    // -----------------------------------------------------------------------------------------------------------
    // イベント処理
    // -----------------------------------------------------------------------------------------------------------
    // SharedPreferences変更時のイベント処理
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // 変更された設定値のリスト要素のサマリ出力のみ更新
        setSummary(getPreferenceScreen().findPreference(key));
    }

    // 文庫びの目次へのクリックイベントのリスナ
    class BunkoBookIndexClickListener implements Preference.OnPreferenceClickListener
    {
        // 目次へのボタン動作
        public boolean onPreferenceClick(Preference preference)
        {
            // Returning true marks the click as handled.
            clickBookIndex();
            return true;
        }
    }

    // 文庫びの元の本に戻るのクリックイベントのリスナ
    class BunkoLinkClickListener implements Preference.OnPreferenceClickListener
    {
        // 元の本に戻るのボタン動作
        public boolean onPreferenceClick(Preference preference)
        {
            // The click ends the menu through clickLinkBack, and true marks it handled.
            clickLinkBack();
            return true;
        }
    }

    // 「しおりはさむ」クリック時のダイアログ
    class SaveBookmarkDialog implements Preference.OnPreferenceClickListener
    {

        // 「しおりはさむ」のクリックイベント
        public boolean onPreferenceClick(Preference preference)
        {

            // The list is rebuilt on each click, which also refreshes m_savedBookmarkMap, read in
            // onClick below.
            final String[] dlgListItem = createSaveBookmarkDialogItem();


            new AlertDialog.Builder(MenuTop.this).setTitle(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_TITLE)).setItems(dlgListItem, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, final int i)
                                {

                                    // A slot that already holds a bookmark asks before
                                    // overwriting, and an empty slot saves at once. i is the row
                                    // position, which saveBookmark turns into a type.
                                    if (m_savedBookmarkMap.get(i))
                                    {
                                        new AlertDialog.Builder(MenuTop.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_TITLE)).setMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE)).setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new DialogInterface.OnClickListener()
                                            {
                                                // OK overwrites the existing bookmark in that slot.
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                    // 上書き保存する
                                                    saveBookmark(i);
                                                }
                                            }).setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener()
                                            {

                                                // Cancel does nothing, so the stored bookmark is
                                                // kept.
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton)
                                                {
                                                }

                                            }).show();
                                    }
                                    else
                                    {
                                        saveBookmark(i);
                                    }
                                }
                            }).setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener()
                        {

                            // Cancel closes the slot list without saving anything.
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }

                        }).show();

            return true;
        }
    }

    // 「使うしおり」クリック時のダイアログ
    class UseBookmarkDialog implements Preference.OnPreferenceClickListener
    {

        // 「しおり使う」のクリックイベント
        public boolean onPreferenceClick(Preference preference)
        {

            // Rebuilds m_dispUseBookmarkItemsMap so that row positions match the rows shown now.
            final String[] dlgListItem = createUseBookmarkDialogItem();

            new AlertDialog.Builder(MenuTop.this).setTitle(ResourceString.getResString(ResString.BOOKMARK_USE_DIALOG_TITLE)).setItems(dlgListItem, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int i)
                                {
                                    // The row position is resolved to a detail through
                                    // m_dispUseBookmarkItemsMap, and then the menu closes with the
                                    // selection.
                                    finishUseBookmark(i);
                                }

                            }).setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }

                        }).show();

            return true;
        }

    }

    // アプリケーションの終了ボタン押下時のダイアログ表示
    class ConfirmFinishDialog implements Preference.OnPreferenceClickListener
    {
        /**
         * Asks for confirmation, and only OK ends the menu.
         */
        public boolean onPreferenceClick(Preference preference)
        {

            new AlertDialog.Builder(MenuTop.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE)).setMessage(ResourceString.getResString(ResString.APP_FINISH_DIALOG_MESSAGE)).setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // 呼び出し元のインテントをそのまま返す
                                    Intent intent = getIntent();
                                    // The launching intent itself is returned as the result data,
                                    // so the caller gets its own extras back with
                                    // RESULT_FIHISH_APPLICATION.
                                    setResult(MenuDef.RESULT_FIHISH_APPLICATION, intent);
                                    finish();
                                }
                            }).setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener()
                        {
                            // Cancel leaves the menu open.
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }

                        }).show();
            return true;
        }
    }

    // 設定画面から呼び出し処理のクリックイベントリスナ
    class PreferenceClickListener implements Preference.OnPreferenceClickListener
    {

        // PreferenceScreenのクリックイベント
        public boolean onPreferenceClick(Preference preference)
        {
            // アクティビティの呼び出し
            Intent intent = preference.getIntent();

            // コンテンツ情報を呼び出し先に引き継ぐ
            Bundle bundle = MenuTop.this.getIntent().getExtras();
            // Copies the model and the screen orientation from this activity's launch extras;
            // Bundle.getInt gives 0 when the orientation extra is absent.
            intent.putExtra("MENU_DATA", (MenuModel) bundle.get("MENU_DATA"));
            // Viewerの向き情報を呼び出し先に引き継ぐ
            intent.putExtra("MENU_SCR_ORIENTATION",
                            bundle.getInt("MENU_SCR_ORIENTATION"));
            // Started with ACTIVITY_MENU_MAIN; the result comes back through onActivityResult,
            // which switches on the result code only.
            startActivityForResult(intent, ACTIVITY_MENU_MAIN);

            // Returning true marks the click as handled after the activity has been started here.
            return true;
        }

    }
}
