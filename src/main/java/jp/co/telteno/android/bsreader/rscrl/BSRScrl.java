package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {
    private static final int PLANE_MAX = 108;

    private static final int OFFSCR_MAX = 2;

    private static final int RS_FRAME_CNT = 500;

    // balloonlistbufferCount
    private static final int BALLOONLIST_MAX = 108;
    // ZOOM移動速度
    private static final int ZOOM_SHIFT_SPD = 1;

    private static final int KEYEVENT_ENABLETIME = 2000;

    private static final int CLICKFRM_BLINK_SPD = 8;

    // シーケンシャルスクロール関係-----------------------------------------
    private static final int SEQSCRL_SPD = 80;

    private static final int SEQSCRL_SHIFT_H = 220;

    // 吹き出しフラグ
    private static final int RS_PLANEATR_BALLOON = 0x01;

    private static final int RS_PLANEATR_CENTER = 0x04;

    // フレームの掃画間引き間隔
    private static final int RS_FRAME_GAP = 10;

    protected static final int RS_PLANEATR_BACKCLR = 0x08;

    protected static final int RS_TARGET_ALL = 3;

    protected static final int RS_TARGET_DISP = 2;

    protected static final int RS_RENDERFLG_RAS = 0x01;

    public static final int CLICKEVENT_SIZE = PLANE_MAX;

    public static final int INSIDEFLG_SIZE = PLANE_MAX;

    private boolean m_fRScrlSecScrlBeginMes = false;

    private boolean m_fRScrlSecScrlEndMes = false;

    // シーケンシャルスクロールアイコンの方向別オフセット
    private static final int[][] SEQSCRLICON_OFF = {
        {-1, 0}, {0, 1}, {1, 0}, {0, -1}
    };

    private short[] m_nSeqscrlIconId = null;

    private long m_lnRScrlSeqScrlIconTime = 0;

    private final int[][] m_nSeqScrolIconID = new int[4][4];

    private int[] m_rcRealDisp = new int[4];

    private int[] m_rcScrDisp = new int[4];

    // BS関連-------------------------------------------------
    private BSCanvasImage m_BSImage;

    private int[] m_rcDisp = new int[4];

    private int[] m_rcZoomDisp = new int[4];

    private int m_rgbPageBack;

    private boolean m_fRScrlSeqScrl;

    private boolean m_fRScrlConstSeqScrl;

    private int[] m_ptScrlDisp;

    private boolean m_fScrollBack;

    public BSRScrlZoom m_rscrlZoom;

    // RScrl共通-------------------------------------------------
    private AbstractBSCanvas m_canvas;

    private AbstractBSViewer m_parent;

    private BSFace m_face;

    private BSTouch m_Touch;

    private boolean m_fEventReady;

    // RS拡張機能
    private boolean m_fEvent;

    private boolean m_fEventBkltWithVib;

    private boolean m_fEventDispDisenable;

    private boolean m_fEventTimerFirst;

    private int m_nEventBkltCount;

    private int m_nEventBkltSpeed;

    private int m_nEventCount;

    private int m_nEventCount2;

    private int m_nEventHead;

    private int m_nEventNo;

    private int m_nEventParam;

    private int m_nEventTime;

    private int m_nEventVibration;

    private int m_nEventcodeDependFrame;

    private int m_nEventcodeId;

    private int m_nEventcodeParam;

    // 押し続けた時に一定時間キー入力を受け付けない処理用
    private long m_nRScrlKeyDownEventTime;

    private BSMenu m_menu;

    private BSBookmark m_bmk;

    private BSMedia m_media;

    private BSComposite m_master;

    private BSError m_error;

    private AbstractBSDL m_dl;

    private AbstractBSAsync m_async;

    private byte[] m_pbPage;

    private int m_nMaterialSize;

    private int[] m_nPlaneAtr;

    private byte[] m_pbZoomPage;

    private byte[] m_pbMaterialbuf;

    public int[][] m_rcPlaneRect;

    private int[] m_rcZoomPlaneRect;

    private int[] m_nZoomPlaneAdr;

    private int[] m_szZoomBlock;

    private int[] m_nPlaneAdr;

    private int[][] m_szPlaneBlk;

    private int[] m_nPlaneRenderCount;

    private int[] m_nPlaneRenderOff;

    private int m_nPlaneCnt;

    private int m_nPlaneRenderStep;

    private int m_nBlkOff;

    private int m_nBlkSize;

    private int m_nBlockH;

    private int m_nBlockW;

    private int m_nTblOff;

    private int m_nTblSize;

    private int m_nRScrlBank;

    private int[] m_ptPageOffBkup;

    private int[] m_ptRScrlResumePageOff;

    public boolean m_fUseRSImgcash = false;

    // 図面表示を縮小
    private boolean m_fSmallpage = false;

    private boolean m_fWithSmallpage;

    public boolean m_fEnableOffscr[];

    // 左右どちらで綴じるか
    private boolean m_fLeftBinding;

    private int m_nPageNo;

    private int[][] m_ptPageOff;

    private int[][] m_ptDispOff;

    private int[] m_nFrameNo;

    private int[] m_rcFrameAll;

    protected int m_nFrameMax;

    protected int m_nFrameNoBkup;

    private boolean m_fClickFrameBlink;

    private int m_nClickFrameBlinkStep;

    private byte[] m_bRenderPri;

    private byte[] m_bRenderFlg;

    private byte[] m_bBalloonList;

    private byte[] m_bBalloonAtr;

    private byte[] m_bBalloonParam;

    private byte[] m_bInsideFlg;

    public int m_nBalloonIndex;

    public int m_nBalloonListCount;

    private int m_nExpandBallonIndex;

    protected boolean m_fBlnEndKey;

    protected int m_nBlnEndKey;

    private boolean m_fTouchBlnEndKey = false;

    private int m_nZoom;

    private int m_nZoomPage;

    public int[] m_ptScrlBegin;

    private int[] m_ptScrlEnd;

    private int[] m_ptScrlBeginDisp;

    private int[] m_ptScrlEndDisp;

    private int m_nScrlCount;

    private int m_nScrlTime;

    private long m_nScrollMillis;

    private boolean m_fRScrlViewerResult = false;

    private boolean m_fRScrlResumeBookmark = false;

    // RSIMGCash機能つかえるか
    private boolean m_fRScrlImageCashAble = false;

    private boolean m_fRScrlSndEndAutoStep;

    private int m_nRScrlWaitTimeAutoStep;

    private RscrlExtentionData m_rscrlExtensionData;

    private ExtentionPage m_rscrlExtentionPage;

    public BSRScrlImageCash m_rscrlImgCash;

    private int m_nPageTrs;

    private int m_nPageTrsCount;

    private int m_nScale = 100;

    private int m_nScaleFit = 100;

    private int m_nScaleSave = 0;

    private int m_nScaleMinSave = 0;

    private int m_nZoomImageScale = 100;

    // ----------------------------------------------------------
    // コンストラクタ
    public BSRScrl(AbstractBSCanvas canvas) {
        m_canvas = canvas;
        m_parent = (AbstractBSViewer) m_canvas.getContext();
        m_face = m_canvas.m_face;
        m_master = (BSComposite) m_canvas.m_master;
        m_error = m_canvas.m_error;
        m_BSImage = m_canvas.m_BSImage;
        m_dl = m_canvas.m_dl;
        m_async = m_canvas.m_async;
        m_Touch = m_canvas.m_Touch;
        m_bmk = m_canvas.m_bmk;
        m_menu = m_canvas.m_menu;
        m_media = m_canvas.m_media;
    }

    // View共通-------------------------------------------------
    // Viewer load
    public boolean procRScrlview() {
        m_canvas.pushProc(4);

        if (!setupRScrlview()) {
            m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
        }

        if (!m_canvas.isAppFinish()) {
            setUpdate(true);

            repaint();

            m_canvas.setRotation(m_parent.getWindowManager().getDefaultDisplay().getOrientation());
            m_canvas.setRotationable(true);
            m_parent.startOrientation();

            try {
                setProcLoop(getProcSP() - 1, true);

                setOptionMenuVisible(true);
                m_Touch.setTouchEventEnable(true);

                while (isProcLoop(getProcSP() - 1)) {
                    m_Touch.m_syncRScrlProc.setExecThread(true);
                    if (!m_Touch.m_syncRScrlProc.isProcJudge()) {
                        Thread.sleep(20);
                        continue;
                    }

                    if (!m_canvas.isSuspending()) {
                        // 画面回転発生
                        onRScrlRotaiton();

                        if (!isUpdate()) {
                            if (!touchRScrlPagejump()) {
                                readyRScrlevent();

                                if (!scrollRScrl()) {
                                    if (m_fUseRSImgcash) {
                                        m_async.fileLD();
                                    }

                                    loopRScrlSeqScrlIcon();
                                    readyRScrlevent();
                                    createRSImage2(true);

                                    if (!beginRScrlSeqScrlMesbox()
                                            && !endRScrlSeqScrlMesbox()
                                            && !rscrlSndEndAutoStep()
                                            && !rscrlWaitTimeAutoStep()
                                            && !rscrlDialogSelectedIndex()) {
                                        keyCheckRScrlview();
                                        optionMenuRScrlview();
                                    }
                                }
                            }

                            if (isProcLoop(getProcSP() - 1)) {
                                if (isUpdate()) {
                                    repaint();
                                }
                            } else {
                                setUpdate(false);
                                break;
                            }
                        }
                    } else {
                        m_canvas.waitRun();
                    }

                    m_Touch.m_syncRScrlProc.setExecThread(false);

                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {

            }
        }

        exitRScrlview();

        m_canvas.popProc();

        return m_fRScrlViewerResult;
    }

    private boolean rscrlDialogSelectedIndex() {
        boolean fResult = false;

        int selected = m_menu.setDialogSelectedIndex();
        if (selected != -1) {
            switch (m_canvas.getDialogIndex()) {
                case 3:
                    if (selected == 1) {
                        if (!rscrlPagejump(0)) {
                            setProcLoop(getProcSP() - 1, false);
                        }
                        break;
                    }
                    // それ以外の選択はビューアを終了する
                case 13:
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                    break;
                case 5:
                    m_canvas.exit();
                    break;
                case 9:
                    rscrlPagejump(selected);
                    break;
                default:
                    break;
            }

            setUpdate(true);

            BSDialog.resetSelectedIndex();
            m_canvas.setDialogIndex(0);

            fResult = true;
        }

        return fResult;
    }

    // Viewer paint
    public void paintRScrlview(Graphics g, int nIndex) {
        // ワイドモード時は180度回転
        if (m_face.isWideMode()) {
            g.drawCanvasTurn(180.0F, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
        }

        // 書画
        BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true);

        // アイコン
        putRScrlSeqScrlIcon(g, nIndex);

        // 回転を戻す
        if (m_face.isWideMode()) {
            g.drawCanvasRestore();
        }
    }

    // ユーザ入力
    // 処理:true 処理されず:false
    private boolean keyCheckRScrlview() {
        boolean fResult = false;

        // ==========================================================================
        if (m_fEventReady) {
            fResult = false;
        } else if (m_fRScrlSecScrlBeginMes || m_fRScrlSecScrlEndMes) {
            fResult = false;
        } else {
            int nKeyCode = m_canvas.getKeyCode();

            if (nKeyCode != 101
                    && nKeyCode != 102
                    && nKeyCode != 103
                    && nKeyCode != 104
                    && nKeyCode != 105) {
                switch (nKeyCode) {
                // ----------------------------------------------------
                    case 203: {
                        BookmarkDetail obj = createRScrlSaveBookmarkDetail();

                        int nRet = m_menu.procMainmenu(obj);
                        switch (nRet) {
                            case 1: {
                                int nPage;
                                if (m_master != null) {
                                    nPage =
                                            m_master.getIndexPageNo(m_menu.getJumbTableViewMode(),
                                                    m_menu.getJumpTablePage(),
                                                    m_menu.getJumpTableKoma());
                                } else {
                                    nPage = m_menu.getJumpTablePage() - 1;
                                }

                                rscrlPagejump(nPage);
                            }
                                break;

                            case 3:
                                rscrlUseBookmarkJump(null);
                                break;

                            case 4:
                                m_fRScrlViewerResult = false;
                                setProcLoop(getProcSP() - 1, false);
                                m_canvas.exit();

                                break;

                            default:
                                break;
                        }
                        setUpdate(true);

                        fResult = true;
                    } break;

                // ----------------------------------------------------
                    case 204:
                        if (!m_face.isDisenableMoveMenu()) {
                            if (m_menu.procMovemenu(m_nPageNo)) {
                                setUpdate(true);
                            }
                        }

                        fResult = true;
                    break;

                // ----------------------------------------------------
                    case 205: {
                        if (m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl) {
                            break;
                        }
                        if (m_rscrlZoom != null) {
                            if (m_rscrlZoom.procRScrlZoom()) {
                                setUpdate(true);

                                repaint();
                            }
                        }
                        fResult = true;
                    } break;

                    case 206: {
                        chgRScrlWholePage();

                        fResult = true;
                    }
                        break;

                    case 207: {
                        if (isRepeatedlyKeyEvent()) {
                            chgRScrlSeqScrl();

                            fResult = true;
                        }
                    } break;

                    default:
                        break;
                }
            } else if (!m_fRScrlSeqScrl) {
                // 処理バージョン用カスタマイズ
                int nKeycode = chgRScrlAssignKeycode(nKeyCode);

                switch (nKeycode) {
                    case 101:
                        prevRScrlFrame();

                        if (setupRScrlScroll(1)) {
                            setScroll(true);

                            m_fScrollBack = true;
                        } else if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
                            rscrlExpandPageRestore();
                        } else {
                            prevRScrlPage();
                        }
                        fResult = true;
                        break;

                    case 102:
                        nextRScrlStep();
                        fResult = true;
                        break;

                    case 105:
                        if (procRScrlballoon(false)) {
                            setUpdate(true);

                            if (m_fTouchBlnEndKey) {
                                m_fTouchBlnEndKey = false;
                                nextRScrlStep();
                            }
                        } else {
                            nextRScrlStep();
                        }
                        fResult = true;
                        break;

                    default:
                        break;
                }
            } else {
                switch (nKeyCode) {
                    case 101:
                    case 104: {
                        int vec = (nKeyCode == 101) ? 1 : 0;

                        if (!scrlRScrlSeqScrl(vec)) {
                            if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))  {
                                rscrlExpandPageRestore();
                            } else if (!m_fLeftBinding) {
                                prevRScrlPage();
                                if (!setupRScrlSeqScrl()) {
                                    exitRScrlSeqScrl();
                                }
                            } else {
                                if (!nextRScrlPage()) {
                                    if (!setupRScrlSeqScrl()) {
                                        exitRScrlSeqScrl();
                                    }
                                }
                            }
                        }
                        fResult = true;
                    } break;

                    case 102:
                    case 103: {
                        int vec = (nKeyCode == 102) ? 3 : 2;

                        if (!scrlRScrlSeqScrl(vec)) {
                            if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))  {
                                rscrlExpandPageRestore();
                            } else if (!m_fLeftBinding) {
                                if (!nextRScrlPage()) {
                                    if (!setupRScrlSeqScrl()) {
                                        exitRScrlSeqScrl();
                                    }
                                }
                            } else {
                                prevRScrlPage();
                                if (!setupRScrlSeqScrl()) {
                                    exitRScrlSeqScrl();
                                }
                            }
                        }
                        fResult = true;
                    } break;

                    case 105:
                        if (procRScrlballoon(false)) {
                            setUpdate(true);
                        }
                        fResult = true;
                        break;

                    default:
                        break;
                }
            }

            if (m_fBlnEndKey) {
                m_fBlnEndKey = false;
                setKeyCode(m_nBlnEndKey);
            } else {
                resetKeyCode();
            }
        }
        // ==========================================================================

        return fResult;
    }

}
