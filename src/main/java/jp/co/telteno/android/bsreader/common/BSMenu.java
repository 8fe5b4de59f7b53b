/*
 * Builds the menu models and confirmation dialogs for the reader canvas and turns the user's
 * choices back into results. procMainmenu and procSelectMenu fill a MenuModel from the BSFace data
 * and the canvas state, pass it to the viewer, and then call waitRun on the canvas. They return
 * the static m_nMainmenuResult, which setMainmenuResult stores. The move menu and the browser,
 * phone, mail and contents-finish dialogs all use the canvas's isDialogMessageBox flag, so only
 * one dialog is opened at a time. setDialogSelectedIndex then dispatches the chosen button
 * according to the canvas's current dialog index.
 */
package jp.co.telteno.android.bsreader.common;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.util.MailTo;
import jp.co.telteno.android.bsreader.util.PhoneTo;
import jp.co.telteno.android.bsreader.util.UrlJump;

/**
 *
 * BSMenu
 * 各種メニュー処理
 *
 */
public class BSMenu implements BSDef {
	//===============================================
	// クラス変数の定義
	//===============================================
	/** メイン・サムネイル・ジャンプメニュー実行結果 */
    private static int m_nMainmenuResult;

    //===============================================
	// クラスの宣言
	//===============================================
	/**キャンバスのインスタンス*/
	private AbstractBSCanvas	m_canvas	= null;
	/**Viewerのインスタンス*/
	private AbstractBSViewer	m_parent	= null;
	/**bmlファイル情報*/
	private BSFace				m_face		= null;
	/**ジャンプ先ページ*/
	private int					m_nJumpResult0;
	/**ジャンプ先駒*/
	private int					m_nJumpResult1;
	/**ジャンプ先 最小値(ページ数) */
	private int					m_nMovemenuMin;
	/**ジャンプ先 最大値(ページ数) */
	private int					m_nMovemenuMax;
	/**移動メニュー現在地*/
	protected int				m_nMovemenuNow;
	/** リンククラス */
	private UrlJump				m_urlJump;
	/**	電話をかける */
	private PhoneTo				m_phoneTo;
	/**	メールをする */
	private MailTo				m_mailTo;
	/**ジャンプ先ViewMode*/
	private int viewMode;

    //===============================================
    //===============================================
	/**
	 * コンストラクタ
	 * @param canvas キャンバス
	 * @param face   bmlファイル情報
	 */
	public BSMenu(AbstractBSCanvas canvas, BSFace face){
	    m_canvas = canvas;
	    // The canvas's context must be an AbstractBSViewer. Any other context makes this cast
	    // throw a ClassCastException.
	    m_parent = (AbstractBSViewer) m_canvas.getContext();
		m_face  = face;
	}

    //======================================================================

	/**
	 * メイン・サムネイル・ジャンプメニューを実行する
	 * @param	saveBookmarkDetail		ブックマーク取得部分
	 * @return							メニュー実行結果
	 */
	public int procMainmenu(BookmarkDetail saveBookmarkDetail) {
	    // The rotation-menu flag is set to on before the menu starts and set to off again after
	    // waitRun, so it covers the whole time the menu is open.
	    m_canvas.setRotationMenu(MENU_ROTATE_EXEC_ON);

	    MenuModel menu = createMenuModel(saveBookmarkDetail);
	    m_parent.startMainMenu(menu);
	    // The result is read only after waitRun, so the value returned is whatever
	    // setMainmenuResult stored before this call ends.
	    m_canvas.waitRun();

	    m_canvas.setRotationMenu(MENU_ROTATE_EXEC_OFF);
		// The field is static, so it is shared by every BSMenu instance, and it keeps its last
		// value until setMainmenuResult is called again.
		return m_nMainmenuResult;
	}

    /**
	 * ジャンメニューを実行する
	 * @param menuItemID 選択されたメニュー項目
	 * @return メニュー実行結果
	 */
	public int procSelectMenu(ResOptionMenu menuItemID) {
	    // Unlike procMainmenu, this path does not toggle the rotation-menu flag and builds a model
	    // without bookmark or segment data.
	    MenuModel menu = createSelectMenuModel();
        m_parent.startSelectMenu(menu, menuItemID);
        m_canvas.waitRun();
		return m_nMainmenuResult;
	}

	/**
	 * The model carries the jump index, the bookmark state, the segment page counts, the
	 * mode-specific bunko data, the version and the about text, for the viewer's main menu.
	 */
	public MenuModel createMenuModel(BookmarkDetail saveBookmarkDetail) {
	    MenuModel menu = new MenuModel();

	    menu.setGuid(BSFace.getGuid());
	    menu.setIndex(m_face.getMenuIndexData());
	    menu.setSaveBookmarkDetail(saveBookmarkDetail);
	    menu.setInitBookmark(BSBookmark.isInitBookmark());

	    // m_master is null for content that has no parsed analysis section, and in that case the
	    // segment page counts are left unset.
	    if (m_canvas.m_master != null) {
	        menu.setArraySegmentPageCount(m_canvas.m_master.getArraySegmentPageCount());
        }

	    int mode = m_face.getViewerMode();
        menu.setMode(mode);
        // m_canvas.m_bunko is only read in MODE_BUNKO, so other modes never touch it.
        if (mode == MODE_BUNKO) {
            menu.setBunkoIndexPageNo(m_canvas.m_bunko.getBunkoJumpPage());
            menu.setIsBunkoBackLink(m_canvas.m_bunko.m_bunkoEvt.isBackLink());

            // 動画ページにいるときなどメニューからサムネイル・ジャンプ・オプションを使用不可にする
            menu.setDisenableMoveMenu(m_canvas.m_face.isDisenableMoveMenu());
        }

        String version = "5.3.1";//$NON-NLS-1$
        menu.setVersion(version);

        // The regex \r\n is replaced with \n, turning Windows line breaks into Unix ones for
        // display. getStoryinfo must not return null, or replaceAll throws.
        String aboutContents = m_face.getStoryinfo().replaceAll("\\r\\n", "\n");//$NON-NLS-1$ //$NON-NLS-2$
        menu.setAboutContents(aboutContents);

        return menu;
    }

	/**
	 * This is a reduced model for the select menu: it has the GUID, index, mode, bunko back-link
	 * flag, version and about text, but no bookmark or segment data.
	 */
	private MenuModel createSelectMenuModel() {
	    MenuModel menu = new MenuModel();

        menu.setGuid(BSFace.getGuid());
        menu.setIndex(m_face.getMenuIndexData());

	    int mode = m_face.getViewerMode();
        menu.setMode(mode);
        if (mode == MODE_BUNKO) {
            menu.setIsBunkoBackLink(m_canvas.m_bunko.m_bunkoEvt.isBackLink());
        }

        String version = "5.3.1";//$NON-NLS-1$
        menu.setVersion(version);

        String aboutContents = m_face.getStoryinfo().replaceAll("\\r\\n", "\n");//$NON-NLS-1$ //$NON-NLS-2$
        menu.setAboutContents(aboutContents);

        return menu;
    }

    /**
     * サムネイルの結果を設定する
     * @param retPage ジャンプテーブルのインデックス
     */
	public void setIndexResult(int retPage){
        // retPage indexes BSFace's jump table. The page, koma and view mode at that index are kept
        // for the three getters below.
        m_nJumpResult0 = m_face.getJumpTablePage(retPage);
        m_nJumpResult1 = m_face.getJumpTableKoma(retPage);
        viewMode = m_face.getJumpTablViewMode(retPage);
	}

    /**
	 * ジャンプテーブルのページの結果
	 * @return ページ
	 */
	public int getJumpTablePage() {
		return m_nJumpResult0;
	}
    /**
	 * ジャンプテーブルの駒の結果
	 * @return 駒
	 */
	public int getJumpTableKoma(){
		return m_nJumpResult1;
	}
    /**
     * ビューモードの結果
     * @return ビューモード
     */
	public int getJumbTableViewMode() {
	    return viewMode;
	}
    /**
     * 文庫のインデックスの結果を設定する
     * @param pageNo ページ数
     */
    public void setBunkoIndexResult(int pageNo) {
        // A bunko index result has a page only, so the koma is reset to 0 and the view mode is
        // forced to MODE_BUNKO.
        m_nJumpResult0 = pageNo;
        m_nJumpResult1 = 0;
        viewMode = MODE_BUNKO;
    }

	/**
	 * This is static, so whichever code finishes the menu can store the result before procMainmenu
	 * or procSelectMenu reads it.
	 */
	public static void setMainmenuResult(int ret) {
	    m_nMainmenuResult = ret;
	}

	/*
	 *  移動メニュー
	 *    現在地　・　ＭＡＸ値　・　MIN値　を設定してダイアログを表示する
	 */
	public boolean procMovemenu(int nFileNo) {
		// The range is computed and pushed to m_move before the dialog check, so it is updated
		// even when another dialog is already open and false is returned.
		setupMovemenu(nFileNo);
        m_canvas.m_move.setMoveMenuPosition(m_nMovemenuNow, m_nMovemenuMin, m_nMovemenuMax);

        boolean result = true;
		if (m_canvas.isDialogMessageBox()) {
			return false;
		}else{
			m_canvas.setDialogMessageBox(true);
			m_canvas.setDialgMessage(DIALOG_MOVEMENU, null, null, null);
		}

		return result;
	}

    /**
     * 移動メニュー（ヘッダー）のセットアップ
     * @param nFileNo ファイル番号
     */
    private void setupMovemenu(int nFileNo) {
        // Only the JPEG, RSCRL and BUNKO modes set the range. Any other mode leaves the values
        // from the previous call.
        switch (m_face.getViewerMode()) {
        case MODE_JPEG:
        case MODE_RSCRL:
        case MODE_BUNKO:
            if (m_canvas.m_master == null) {
                // 解析部分を取得しないコンテンツ
                m_nMovemenuNow = nFileNo  + 1;
                m_nMovemenuMin = 1;
                m_nMovemenuMax = m_face.getFileMax();
            } else {
                // 解析部分を取得するコンテンツ
                m_nMovemenuNow = m_canvas.m_master.getNowPageNo(nFileNo);
                m_nMovemenuMin = 1;
                m_nMovemenuMax = m_canvas.m_master.getTotalPageCount();
            }
            break;
        default:
            break;
        }
    }

	/**
	 * 移動メニューのページ数チェック
	 * @return -1 / 移動メニューのページ数
	 */
	private int exitMovemenu(int moveNo) {
	    // -1 means nothing was selected and is passed through unchanged. For the three paged modes
	    // the one-based choice is turned back into a zero-based one, so for example 5 becomes 4.
	    int nMoveNo = moveNo;
	    if (nMoveNo != -1) {
	        switch (m_face.getViewerMode()) {
            case MODE_JPEG:
            case MODE_RSCRL:
            case MODE_BUNKO:
                nMoveNo--;
                break;

            default:
                break;
            }
	    }
			
		return nMoveNo;
	}

	/**
	 * The dialog options come from the CONTENTSEND_DIALOG_LIST resource, and
	 * setDialogSelectedIndex handles buttons 0, 1 and 2. The return value is 0 whether or not the
	 * dialog was shown.
	 */
	public int selContentsFinish() {
		int nResult = 0;

		if (!m_canvas.isDialogMessageBox()) {
			String[] strOpt = ResourceString
					.getResStringList(ResString.CONTENTSEND_DIALOG_LIST);
			m_canvas.setDialgMessage(DIALOG_CONTENTS_FINISH, null, null,
					strOpt);
			m_canvas.setDialogMessageBox(true);
			repaint();
		}

		return nResult;
	}

	/**
	 * This method acts on the selected button of whichever dialog the canvas's dialog index names.
	 * Early returns skip the reset at the end, which leaves the dialog index and the selection for
	 * the caller. Falling through clears the selection and sets the dialog index to 0.
	 */
	public int setDialogSelectedIndex() {
		int index = BSDialog.getSelectedIndex();

		int dialogIndex = m_canvas.getDialogIndex();
		// -1 means nothing has been chosen yet, so the method returns at once and keeps all dialog
		// state.
		if (index == -1) {
			return index;
		}

		// リンク
		if (dialogIndex == DIALOG_BROWSER) {
			if (index == 0) {
			    // A missing or empty target returns before the field is cleared and before the
			    // reset at the end.
			    if (m_urlJump == null || m_urlJump.isNull()) {
                    return index;
                }
			    m_urlJump.startUrlJump(m_canvas.getContext());
			}

			// The pending target is dropped after any button, so a later dialog needs a new
			// urlJump call. The phone and mail branches below follow the same pattern.
			m_urlJump = null;
		} else if (dialogIndex == DIALOG_PHONETO) {
			// 電話をかける
			if (index == 0) {
			    if (m_phoneTo == null || m_phoneTo.isNull()) {
                    return index;
                }
			    m_phoneTo.startPhoneTo(m_canvas.getContext());
			}

			m_phoneTo = null;
		}else if(dialogIndex == DIALOG_MAILTO){
			// メールをする
			if (index == 0) {
			    if (m_mailTo == null || m_mailTo.isNull()) {
                    return index;
                }
			    m_mailTo.startMailTo(m_canvas.getContext());
			}

			m_mailTo = null;
		} else if (dialogIndex == DIALOG_ERROR) {
			// メインメニュー
			if (index == 0) {
				return index;
			}
		} else if (dialogIndex == DIALOG_MOVEMENU) {
            // 移動メニューの結果
            return exitMovemenu(index);

        } else if ((dialogIndex == DIALOG_CONTENTS_FINISH)
				|| (dialogIndex == DIALOG_NEXTSEARCH_MENU)) {
			// コンテンツ終端、エラーダイアログ
			switch (index) {
			case 0:
				/** 「ブックマークを使わない」ボタン選択時 */
			    if (AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL) {
			        m_canvas.exitWithDeleteBookMark(false);
			    } else {
    				m_canvas.setDialogMessageBox(true);
    				m_canvas.setDialogIndex(DIALOG_APP_FINISH);
    				m_canvas.setDeleteAutoBookmark(true);
    				paintWait();
    				return index;
			    }
				break;

			case 1:
				/** 「キャンセル」ボタン選択時 */
				return index;
			case 2:
				/** 「ブックマークを使う」ボタン選択時 */
			    if (AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL) {
			        m_canvas.exitWithDeleteBookMark(true);
			    } else {
    				if (m_canvas.isNextSearchCP()) {
    					/* 次巻検索 */
    					BSSearchContents nextbook = m_canvas.m_nextbook;
    					if (nextbook != null) {
    						/*----------------------------------------------------------*/
    						/* ダイアログメッセージ設定 */
    						String title = ResourceString
    								.getResString(ResString.NS_DIALOG_TITLE);
    						// Only a true result with a non-null m_next and a known dialog type
    						// opens a follow-up dialog. An unknown type leaves dialog at 0 and
    						// falls through to the reset at the end.
    						boolean rc = nextbook.nsSearchContents(1);
    						if (rc) {
    							/*------------------------------------------------------*/
    							/* 正常な場合の処理 */
    							if (nextbook.m_next != null) {
    								/*--------------------------------------------------*/
    								/* メッセージ本文の取得 */
    								String str = nextbook.getMesDialogBody();
    								int dialog = 0;
    								/*--------------------------------------------------*/
    								/* メッセージの選択 */
    								switch (nextbook.getNSDialogType()) {
    								case BSSearchContents.NS_DIALOG_URL:
    									dialog = DIALOG_NEXTSEARCH_URL;
    									break;
    								case BSSearchContents.NS_DIALOG_READ:
    									dialog = DIALOG_NEXTSEARCH_READ;
    									break;
    								default:
    									break;
    								}
    								/*--------------------------------------------------*/
    								/* ダイアログメッセージ設定 */
    								if (dialog != 0) {
    									m_canvas.setDialogMessageBox(true);
    									m_canvas.setDialgMessage(dialog, title,
    											str, null);
    									paintWait();
    									// The auto-bookmark deletion flag is set only when the
    									// search came from the contents-finish dialog and not from
    									// DIALOG_NEXTSEARCH_MENU.
    									if (dialogIndex == DIALOG_CONTENTS_FINISH) {
    										m_canvas.setDeleteAutoBookmark(true);
    									}
    									BSDialog.resetSelectedIndex();
    									// -1 is returned so the caller treats this as no selection
    									// while the new next-search dialog is on screen.
    									return -1;
    								}
    								/*--------------------------------------------------*/
    							}
    							/*------------------------------------------------------*/
    						} else {
    							/*------------------------------------------------------*/
    							/* 異常な場合の処理 */
    							/*--------------------------------------------------*/
    							/* ダイアログメッセージ設定 */
    							m_canvas.setDialogMessageBox(true);
    							// After the failure dialog is set, break still reaches the common
    							// reset at the end of the method.
    							String str = nextbook.getMesDialogBody();
    							m_canvas.setDialgMessage(
    									DIALOG_NEXTSEARCH_FAILED,
    									title, str, null);
    							paintWait();
    							/*------------------------------------------------------*/
    						}
    					}
    					/*----------------------------------------------------------*/
    				}
			    }
				break;

			default:
				break;
			}
		} else if (dialogIndex == DIALOG_NEXTSEARCH_URL) {
			/* 次巻ダウンロードの場合 */
			if (index == 0) {
				/* 「読み終わったページ」を押した場合 */
				/* アクティビティ終了時に飛ばす次巻ダウンロードする本URL設定 */
				if (m_canvas.m_nextbook != null) {
					if (m_canvas.m_nextbook.m_next != null) {
						// The name of the next book is stored so the canvas can use it at exit.
						// Either button then exits below.
						m_canvas.setNSfinishURL(m_canvas.m_nextbook.m_next.m_strName);
					}
				}
			}
			/* 終了 */
			if (m_canvas.isDeleteAutoBookmark()) {
				/* ブックマークを削除して終了 */
				m_canvas.exitWithDeleteBookMark(false);
			} else {
				// Whether the bookmark is deleted at exit depends on the deletion flag set in the
				// branches above.
				m_canvas.exit();
			}
		} else if (dialogIndex == DIALOG_NEXTSEARCH_READ) {
			if (index == 0) {
				// Choosing the next volume resets the bookmark, initialises the next-book search
				// state and clears m_master, and returns without the common reset.
				m_canvas.m_bmk.resetBookMark();
				m_canvas.m_nextbook.nsInitializeNext();
				m_canvas.m_master = null;
				return index;
			}
		}
		// This is the common exit: it marks the canvas for update, clears the selected button and
		// sets the dialog index to 0.
		m_canvas.setUpdate(true);
		BSDialog.resetSelectedIndex();
		m_canvas.setDialogIndex(0);
		return index;
	}

	public boolean urlJump(String strUrl) {
		boolean result = true;
		if (strUrl == null) {
			return false;
		}

		// The target is stored before the open-dialog check, so it replaces any pending one even
		// when false is returned and no dialog is shown.
		m_urlJump = new UrlJump(strUrl);
		if (m_canvas.isDialogMessageBox()) {
			return false;
		} else {
			m_canvas.setDialogMessageBox(true);
			String title = ResourceString.getResString(ResString.INTENT_BRWSCHK_TITLE);
			m_canvas.setDialgMessage(DIALOG_BROWSER, title, strUrl, null);
		}

		return result;
	}

	/**
	 * 電話をかける
	 * @param phoneNo 電話番号
	 * @return true:確認ダイアログ表示  false:表示しない
	 */
	public boolean phoneTo(String phoneNo) {
		boolean result = true;
		if (phoneNo == null) {
			return false;
		}

		// As in urlJump, the number is stored before the open-dialog check.
		m_phoneTo = new PhoneTo(phoneNo);
		if (m_canvas.isDialogMessageBox()) {
			return false;
		} else {
			m_canvas.setDialogMessageBox(true);
			String title = ResourceString.getResString(ResString.INTENT_PHONECHK_TITLE);
			m_canvas.setDialgMessage(DIALOG_PHONETO, title, phoneNo, null);
		}

		return result;
	}

	/**
	 * メールをする
	 * @param mailNo メールアドレス
	 * @return true:確認ダイアログ表示  false:表示しない
	 */
	public boolean mailTo(String mailNo) {
		boolean result = true;
		if (mailNo == null) {
			return false;
		}

		// As in urlJump, the address is stored before the open-dialog check.
		m_mailTo = new MailTo(mailNo);
		if (m_canvas.isDialogMessageBox()) {
			return false;
		} else {
			m_canvas.setDialogMessageBox(true);
			String title = ResourceString.getResString(ResString.INTENT_MAILCHK_TITLE);
			m_canvas.setDialgMessage(DIALOG_MAILTO, title, mailNo, null);
		}

		return result;
	}

	private void repaint(){
		m_canvas.repaint();
	}

	/**
	 * 書き込み待ち処理
	 */
	public void paintWait() {
		// The update flag is set and a repaint is requested, then the flag is polled every 40 ms
		// until the canvas clears it. An interrupt ends the wait early.
		m_canvas.setUpdate(true);
		repaint();
		try {
			while (m_canvas.isUpdate()) {
				Thread.sleep(40);
				Thread.yield();
			}
		} catch (InterruptedException e) {
			// 割り込み時は待機を終了する
		}
	}
}
