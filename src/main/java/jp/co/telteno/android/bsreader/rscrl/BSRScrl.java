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
import jp.co.telteno.android.bsreader.common.BSMenuDef;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import android.graphics.Bitmap;
import android.graphics.Matrix;
public class BSRScrl implements BSDef {
    /**
     * Capacity of every per-plane table (addresses, rectangles, block sizes, attributes, render
     * flags) and of the balloon lists; getRScrlStoryHead writes m_nPlaneCnt entries into these
     * arrays.
     */
    private static final int PLANE_MAX = 108;

    /**
     * Number of offscreen banks: bank m_nRScrlBank is on screen and bank m_nRScrlBank ^ 1 holds
     * the next scroll target, so every bank-indexed array here has exactly this many entries.
     */
    private static final int OFFSCR_MAX = 2;

    private static final int RS_FRAME_CNT = 500;

    // balloonlistbufferCount
    private static final int BALLOONLIST_MAX = 108;
    // ZOOM移動速度
    private static final int ZOOM_SHIFT_SPD = 1;

    /**
     * Milliseconds during which isRepeatedlyKeyEvent rejects another sequential-scroll toggle
     * after the last accepted one.
     */
    private static final int KEYEVENT_ENABLETIME = 2000;

    /**
     * Balloon-loop passes between click frame blink toggles; procRScrlballoon sleeps 40 ms per
     * pass, so with 8 passes the outline colour changes about every 320 ms.
     */
    private static final int CLICKFRM_BLINK_SPD = 8;

    // シーケンシャルスクロール関係-----------------------------------------
    private static final int SEQSCRL_SPD = 80;

    /**
     * Distance in page units that rscrlSeqscrlSlideScrl moves across to the next strip when a
     * sequential scroll reaches a side edge; like SEQSCRL_SPD it is scaled by 100 / m_nScale above
     * 100 %, so at 200 % it becomes 110.
     */
    private static final int SEQSCRL_SHIFT_H = 220;

    // 吹き出しフラグ
    private static final int RS_PLANEATR_BALLOON = 0x01;

    /**
     * Plane attribute bit that makes rscrlBalloonRender size and centre the balloon plane on
     * screen through setupRScrlballoonSmallPage instead of drawing it at its page position.
     */
    private static final int RS_PLANEATR_CENTER = 0x04;

    // フレームの掃画間引き間隔
    private static final int RS_FRAME_GAP = 10;

    /**
     * Plane attribute bit telling rscrlBalloonRender to clear the display to the page background
     * colour before drawing the balloon, instead of restoring the saved page image from m_imgOff.
     */
    protected static final int RS_PLANEATR_BACKCLR = 0x08;

    protected static final int RS_TARGET_ALL = 3;

    protected static final int RS_TARGET_DISP = 2;

    /**
     * Render flag bit meaning a plane is drawn; initRScrlRenderFlg sets it for every plane except
     * balloon planes, and rscrlBalloonRender adds it back for the one balloon being shown.
     */
    protected static final int RS_RENDERFLG_RAS = 0x01;

    public static final int CLICKEVENT_SIZE = PLANE_MAX;

    /**
     * Byte length of m_bInsideFlg, which holds one bit per inside event, and also the stride at
     * which rscrlExpandPage stores one copy of those bits per expansion depth.
     */
    public static final int INSIDEFLG_SIZE = PLANE_MAX;

    /**
     * Set when sequential scrolling has just been switched on; beginRScrlSeqScrlMesbox consumes it
     * on the next idle pass, and while it or the end flag is set, keys and pending events are held
     * back.
     */
    private boolean m_fRScrlSecScrlBeginMes = false;

    /**
     * Set when sequential scrolling has just been switched off; endRScrlSeqScrlMesbox clears it on
     * the next idle pass.
     */
    private boolean m_fRScrlSecScrlEndMes = false;

    // シーケンシャルスクロールアイコンの方向別オフセット
    private static final int[][] SEQSCRLICON_OFF = {
        {-1, 0}, {0, 1}, {1, 0}, {0, -1}
    };

    /**
     * Per-direction result codes of rscrlSeqscrlVecCalc (0 plain scroll, 1 blocked vertical move,
     * 2 or 3 strip change, 4 no move) that putRScrlSeqScrlIcon turns into arrow icons.
     */
    private short[] m_nSeqscrlIconId = null;

    /**
     * Time until which the sequential scroll arrows stay visible; 0 hides them.
     * setRScrlSeqScrlIcon sets it one second ahead and loopRScrlSeqScrlIcon clears it once that
     * time has passed.
     */
    private long m_lnRScrlSeqScrlIconTime = 0;

    /**
     * Icon resource index per direction (row) and per rscrlSeqscrlVecCalc result kind (column:
     * plain scroll, the two strip-change turns, page change); 0 means no icon, so the vertical
     * directions only ever show their plain arrow.
     */
    private final int[][] m_nSeqScrolIconID = new int[4][4];

    /**
     * Full device display rectangle; its centre is the pivot for the 180 degree turn in wide mode.
     * Every rectangle in this class is an int[4] of x, y, width, height, and every point an int[2]
     * of x, y.
     */
    private int[] m_rcRealDisp = new int[4];

    /**
     * Drawing area on screen; its width and height are the target size of scaled copies and its
     * origin is where they are placed.
     */
    private int[] m_rcScrDisp = new int[4];

    // BS関連-------------------------------------------------
    private BSCanvasImage m_BSImage;

    /**
     * Display rectangle in display units; its width and height size the offscreen images made by
     * createRScrlGraphics.
     */
    private int[] m_rcDisp = new int[4];

    /**
     * Visible area in page units at the current m_nScale, rebuilt with BSLib.zoomScrtoDisp
     * whenever the scale changes; every clamp, centring and frame step compares page rectangles
     * against it.
     */
    private int[] m_rcZoomDisp = new int[4];

    /**
     * Page background colour read from header bytes 24 to 26, used to clear offscreens and to fill
     * the area outside the page.
     */
    private int m_rgbPageBack;

    /**
     * True while free directional scrolling replaces frame-by-frame stepping; direction keys then
     * go through scrlRScrlSeqScrl.
     */
    private boolean m_fRScrlSeqScrl;

    /**
     * True when the current page demands sequential scrolling, as decided by chkRScrlConstSeqScrl;
     * chgRScrlSeqScrl then refuses to switch the mode off.
     */
    private boolean m_fRScrlConstSeqScrl;

    /**
     * Display-space start point of the current scroll, copied by setupRScrlScrollPage.
     */
    private int[] m_ptScrlDisp;

    /**
     * True when the running scroll animation goes backwards; scrollRScrl then lets KEY_UP, rather
     * than KEY_DOWN or KEY_SELECT, jump straight to the end.
     */
    private boolean m_fScrollBack;

    public BSRScrlZoom m_rscrlZoom;

    // RScrl共通-------------------------------------------------
    private AbstractBSCanvas m_canvas;

    private AbstractBSViewer m_parent;

    private BSFace m_face;

    private BSTouch m_Touch;

    /**
     * Set by setupRScrlevent when an event must run; readyRScrlevent clears it and starts
     * procRScrlevent, and keyCheckRScrlview ignores keys while it is set.
     */
    private boolean m_fEventReady;

    // RS拡張機能
    private boolean m_fEvent;

    private boolean m_fEventBkltWithVib;

    /**
     * While a backlight event runs, toggled each phase so that paintRScrlevent draws the dimmed
     * copy in m_imgBf instead of m_imgDisp.
     */
    private boolean m_fEventDispDisenable;

    /**
     * True on the first pass of a vibration or backlight event, so hardware start and phase setup
     * happen only once.
     */
    private boolean m_fEventTimerFirst;

    private int m_nEventBkltCount;

    private int m_nEventBkltSpeed;

    /**
     * Elapsed counter of the running event, raised by 60 per pass for vibration and by 40 per pass
     * for backlight and compared with m_nEventTime.
     */
    private int m_nEventCount;

    /**
     * Number of finished backlight phases; the event ends after twice m_nEventBkltCount phases.
     */
    private int m_nEventCount2;

    /**
     * Offset of the event section in m_pbPage (the header pointer plus 4); every frame, event,
     * safety frame and material lookup is relative to it, and 0 makes those lookups report
     * nothing.
     */
    private int m_nEventHead;

    private int m_nEventNo;

    private int m_nEventParam;

    private int m_nEventTime;

    /**
     * Screen shake step of +1 or -1, flipped each pass; paintRScrlevent shifts the image by twice
     * this value.
     */
    private int m_nEventVibration;

    /**
     * Output of getScrlEventCode: dependent frame number plus one, where 0 means not tied to a
     * frame and 255 marks a small-page balloon.
     */
    private int m_nEventcodeDependFrame;

    /**
     * Output of getScrlEventCode and judgmentRscrlCondition holding the event id of the last
     * record read; since several methods read records in loops, together with m_nEventcodeParam it
     * only describes the most recent record.
     */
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

    /**
     * Bytes of the loaded page file; every header, plane, frame, event and material offset indexes
     * into it.
     */
    private byte[] m_pbPage;

    private int m_nMaterialSize;

    /**
     * Attribute bits per plane, read as an unsigned short from each plane record.
     */
    private int[] m_nPlaneAtr;

    /**
     * Copy of the page bytes kept for createRSImage2 when small-page caching is active, so
     * m_pbPage can be reloaded with the base page.
     */
    private byte[] m_pbZoomPage;

    /**
     * Material bytes copied by getScrlMatrial; valid until the consuming event handler sets it
     * back to null, with m_nMaterialSize as its length.
     */
    private byte[] m_pbMaterialbuf;

    /**
     * Page-space rectangle of each plane; index 0 is the page itself and bounds every offset.
     */
    public int[][] m_rcPlaneRect;

    private int[] m_rcZoomPlaneRect;

    /**
     * Plane addresses into m_pbZoomPage, copied when that copy is made.
     */
    private int[] m_nZoomPlaneAdr;

    private int[] m_szZoomBlock;

    /**
     * Byte offset of each plane record in m_pbPage.
     */
    private int[] m_nPlaneAdr;

    /**
     * Tile width and height per plane; plane images are stored as tiles of this size.
     */
    private int[][] m_szPlaneBlk;

    /**
     * Column and row of the next tile for the incremental renderer createRSImage2.
     */
    private int[] m_nPlaneRenderCount;

    /**
     * Destination of that tile in the page image: column times tile width, row times tile height.
     */
    private int[] m_nPlaneRenderOff;

    private int m_nPlaneCnt;

    /**
     * State of createRSImage2: 0 locate tile, 1 decode tile, 2 paste tile, 99 stopped after an
     * error.
     */
    private int m_nPlaneRenderStep;

    /**
     * Byte offset and size of the tile being decoded by the incremental renderer.
     */
    private int m_nBlkOff;

    private int m_nBlkSize;

    /**
     * Tile rows and columns of plane 0, rounded up.
     */
    private int m_nBlockH;

    private int m_nBlockW;

    /**
     * Offset and size of the table bytes that precede every tile's own bytes when a tile is
     * decoded.
     */
    private int m_nTblOff;

    private int m_nTblSize;

    /**
     * Index of the displayed bank, 0 or 1; flipRScrlOffscr toggles it.
     */
    private int m_nRScrlBank;

    /**
     * Page offset of the next sequential scroll step, saved with m_nFrameNoBkup by
     * setupRScrlSeqScrl and recalculated by getNextStepRScrlSeqScrl.
     */
    private int[] m_ptPageOffBkup;

    /**
     * Bookmark offset held while setupRScrlFrame repositions to frame 0, then applied again.
     */
    private int[] m_ptRScrlResumePageOff;

    /**
     * True once the whole page image exists in m_imgRSPage; until then createRSImage2 keeps
     * building it one tile per call.
     */
    public boolean m_fUseRSImgcash = false;

    // 図面表示を縮小
    private boolean m_fSmallpage = false;

    private boolean m_fWithSmallpage;

    /**
     * Per bank, whether that bank's offset is valid; setupRScrlScroll refuses to scroll towards a
     * disabled write bank, which is how the end of the last frame reaches the callers.
     */
    public boolean m_fEnableOffscr[];

    // 左右どちらで綴じるか
    private boolean m_fLeftBinding;

    private int m_nPageNo;

    /**
     * Page offset per bank, in page units, of the top-left of the visible area; values outside the
     * page are clamped only when drawn.
     */
    private int[][] m_ptPageOff;

    /**
     * Per bank, the page offset converted to display units by calcPageToDisp; setPageOffset keeps
     * the two in step.
     */
    private int[][] m_ptDispOff;

    /**
     * Current frame number per bank.
     */
    private int[] m_nFrameNo;

    /**
     * Union of all frame rectangles of the page, filled from the frame table on load.
     */
    private int[] m_rcFrameAll;
	protected int m_nFrameMax = 0;  // フレーム数

    /**
     * Frame that goes with m_ptPageOffBkup.
     */
    protected int m_nFrameNoBkup;

    /**
     * Current blink state of the clickable balloon's outline.
     */
    private boolean m_fClickFrameBlink;

    private int m_nClickFrameBlinkStep;

    /**
     * Render priority per plane, initialised to plane order.
     */
    private byte[] m_bRenderPri;

    private byte[] m_bRenderFlg;

    /**
     * Click event number of each balloon list entry.
     */
    private byte[] m_bBalloonList;

    /**
     * Event id of each balloon entry; 0 means a plane balloon, anything else a clickable event.
     */
    private byte[] m_bBalloonAtr;

    /**
     * Plane number of a plane balloon, or event parameter of a clickable one.
     */
    private byte[] m_bBalloonParam;

    /**
     * One bit per inside event, set once it has fired on this page so it does not fire again.
     */
    private byte[] m_bInsideFlg;

    /**
     * Index in the balloon list of the balloon on screen.
     */
    public int m_nBalloonIndex;

    public int m_nBalloonListCount;

    /**
     * Balloon index to resume at after leaving an expanded page; createRScrlballoonList consumes
     * it once.
     */
    private int m_nExpandBallonIndex;

    protected boolean m_fBlnEndKey;

    /**
     * Key code handed back to the viewer after a balloon session when m_fBlnEndKey is set, for
     * example the direction key that ended it.
     */
    protected int m_nBlnEndKey;

    /**
     * Set from a touch release so that, after the balloon loop returns, KEY_SELECT also advances
     * one step.
     */
    private boolean m_fTouchBlnEndKey = false;

    /**
     * Percentage used by the display and page coordinate conversions; initRScrlview sets it to
     * 100.
     */
    private int m_nZoom;

    /**
     * Zoom page to load on the next idle pass (0 base page, 1 to n zoom pages), or -1 when none is
     * pending.
     */
    private int m_nZoomPage;

    /**
     * Page-space start point of the scroll animation; m_ptScrlEnd is its end point.
     */
    public int[] m_ptScrlBegin;

    private int[] m_ptScrlEnd;

    /**
     * Both animation ends in display units relative to the displayed bank.
     */
    private int[] m_ptScrlBeginDisp;

    private int[] m_ptScrlEndDisp;

    /**
     * Milliseconds elapsed in the scroll animation, compared with m_nScrlTime.
     */
    private int m_nScrlCount;

    /**
     * Length of the scroll animation in milliseconds.
     */
    private int m_nScrlTime;

    /**
     * Wall-clock start of the scroll animation; setRScrlScrollMillis shifts it after a suspension.
     */
    private long m_nScrollMillis;

    /**
     * Value returned by procRScrlview; true when the viewer ends so the caller can move to another
     * segment.
     */
    private boolean m_fRScrlViewerResult = false;

    /**
     * True when the start position must come from the saved bookmark.
     */
    private boolean m_fRScrlResumeBookmark = false;

    // RSIMGCash機能つかえるか
    private boolean m_fRScrlImageCashAble = false;

    /**
     * True when the current frame steps on automatically once its sound has finished.
     */
    private boolean m_fRScrlSndEndAutoStep;

    /**
     * Milliseconds left before the current frame steps on automatically; 0 means off.
     */
    private int m_nRScrlWaitTimeAutoStep;

    private RscrlExtentionData m_rscrlExtensionData;

    /**
     * Extension page data of the page, or null; while expanded it holds the stacks of frames,
     * offsets and flags to return to.
     */
    private ExtentionPage m_rscrlExtentionPage;

    public BSRScrlImageCash m_rscrlImgCash;

    /**
     * Running page-turn slide: 0 none, 1 next-page slide, 2 previous-page slide.
     */
    private int m_nPageTrs;

    /**
     * Progress of that slide, raised by 80 per pass and capped at 500.
     */
    private int m_nPageTrsCount;

    /**
     * Current display scale in percent.
     */
    private int m_nScale = 100;

    /**
     * Scale that fits the page to the screen, taken from the canvas image at startup.
     */
    private int m_nScaleFit = 100;

    /**
     * Scale remembered when the minimum scale was recalculated while at fit scale, so
     * setRScrlPlaneFitScale can restore it; 0 means nothing is saved.
     */
    private int m_nScaleSave = 0;

    private int m_nScaleMinSave = 0;

    /**
     * Scale at which the loaded page image was made: 100 for the base page, otherwise the zoom
     * page's scale; renderRScrlOffscr divides by it.
     */
    private int m_nZoomImageScale = 100;

    // ----------------------------------------------------------
    // コンストラクタ
    public BSRScrl(AbstractBSCanvas canvas) {
        // Copies the canvas's shared collaborators into fields; the canvas must already hold them,
        // because later calls use these references without checks.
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
        // Pushes this viewer on the canvas procedure stack, so the entry at getProcSP() - 1 is the
        // loop flag tested below, and popProc at the end removes it. A setup failure is reported,
        // but the loop still runs unless the application is finishing.
        m_canvas.pushProc(PROC_RSCRLVIEW);

        if (!setupRScrlview()) {
            m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
        }

        if (!m_canvas.isAppFinish()) {
            setUpdate(true);

            repaint();

            // Rotation tracking starts from the current display orientation so later rotation
            // checks compare against it.
            m_canvas.setRotation(m_parent.getWindowManager().getDefaultDisplay().getOrientation());
            m_canvas.setRotationable(true);
            m_parent.startOrientation();

            try {
                setProcLoop(getProcSP() - 1, true);

                setOptionMenuVisible(true);
                m_Touch.setTouchEventEnable(true);

                // A pass does nothing until the touch sync object allows it. Rotation is handled
                // first, and all other work only runs when no repaint is pending, so each pass's
                // state change is drawn before the next. A touch page turn blocks everything else;
                // otherwise a waiting event runs, then a running scroll animation, and only when
                // no animation runs does the idle work below happen.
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

                                // scrollRScrl returns true while an animation runs, so key
                                // handling waits until it ends.
                                if (!scrollRScrl()) {
                                    if (m_fUseRSImgcash) {
                                        m_async.fileLD();
                                    }

                                    // Idle work in order: arrow timeout, pending event, one tile
                                    // of the page image, then five one-shot handlers; the first
                                    // handler that acts returns true and stops the chain, leaving
                                    // keys and the option menu for a later pass.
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

                            // A handler may have ended the loop; then the pending update is
                            // dropped and the loop is left.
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

        // Cleanup runs in every case, including after a failed setup.
        exitRScrlview();

        m_canvas.popProc();

        return m_fRScrlViewerResult;
    }

    private boolean rscrlDialogSelectedIndex() {
        boolean fResult = false;

        // setDialogSelectedIndex returns -1 while no dialog choice is waiting.
        int selected = m_menu.setDialogSelectedIndex();
        if (selected != -1) {
            switch (m_canvas.getDialogIndex()) {
                // For dialog 3, choice 1 jumps to page 0 and ends the viewer only if that jump
                // fails; any other choice falls through to the dialog 13 handling, which ends the
                // viewer with result true.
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
                // Dialog 5 exits the application; dialog 9 jumps to the page whose number equals
                // the choice.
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

            // Choice and dialog index are reset so the same selection is not handled again on the
            // next pass.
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
            // Wide mode turns the canvas 180 degrees about the display centre; the
            // drawCanvasRestore below must pair with it.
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
        // Keys are ignored while an event waits or a sequential scroll message is pending.
        // Non-directional keys go through the first switch; directional keys go to frame stepping
        // when sequential scrolling is off and to free scrolling when it is on.
        boolean fResult = false;

        // ==========================================================================
        if (m_fEventReady) {
            fResult = false;
        } else if (m_fRScrlSecScrlBeginMes || m_fRScrlSecScrlEndMes) {
            fResult = false;
        } else {
            int nKeyCode = m_canvas.getKeyCode();

            if (nKeyCode != KEY_UP
                    && nKeyCode != KEY_DOWN
                    && nKeyCode != KEY_LEFT
                    && nKeyCode != KEY_RIGHT
                    && nKeyCode != KEY_SELECT) {
                switch (nKeyCode) {
                // ----------------------------------------------------
                    case KEY_MENU: {
                        BookmarkDetail detail = createRScrlSaveBookmarkDetail();

                        int nRet = m_menu.procMainmenu(detail);
                        switch (nRet) {
                            case BSMenuDef.RESULT_INDEX: {
                                int nPage;
                                // The jump table page is one-based, so without a master the page
                                // number is that value minus one.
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

                            case BSMenuDef.RESULT_USE_BOOKMARK:
                                rscrlUseBookmarkJump(null);
                                break;

                            case BSMenuDef.RESULT_FIHISH_APPLICATION:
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
                    case KEY_MOVE:
                        if (!m_face.isDisenableMoveMenu()) {
                            if (m_menu.procMovemenu(m_nPageNo)) {
                                setUpdate(true);
                            }
                        }

                        fResult = true;
                    break;

                // ----------------------------------------------------
                    case KEY_ZOOM: {
                        // Without free scrolling, zoom is only allowed on pages that demand
                        // sequential scrolling.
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

                    case KEY_WHOLE: {
                        chgRScrlWholePage();

                        fResult = true;
                    }
                        break;

                    case KEY_SEQUENCE: {
                        // The toggle is accepted at most once per KEYEVENT_ENABLETIME, so a held
                        // key does not flip the mode back and forth.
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
                    case KEY_UP:
                        // prevRScrlFrame puts the previous position in the write bank; when it
                        // finds none, setupRScrlScroll fails and the viewer leaves an expanded
                        // page or goes to the previous page.
                        prevRScrlFrame();

                        if (setupRScrlScroll(1)) {
                            setScroll(true);

                            // Marks the scroll as backward so that KEY_UP, not KEY_DOWN, skips the
                            // animation.
                            m_fScrollBack = true;
                        } else if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
                            rscrlExpandPageRestore();
                        } else {
                            prevRScrlPage();
                        }
                        fResult = true;
                        break;

                    case KEY_DOWN:
                        nextRScrlStep();
                        fResult = true;
                        break;

                    case KEY_SELECT:
                        // KEY_SELECT first tries to show balloons and only advances when there are
                        // none. If a touch ended the balloon session and asked for it, a step is
                        // also taken afterwards.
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
                    case KEY_UP:
                    case KEY_RIGHT: {
                        // Direction codes are RIGHT 0, UP 1, LEFT 2, DOWN 3, matching the cases of
                        // rscrlSeqscrlVecScrl. When no scroll is possible the page changes: with
                        // right binding UP and RIGHT go to the previous page, with left binding
                        // they go to the next one.
                        int vec = (nKeyCode == KEY_UP) ? 1 : 0;

                        if (!scrlRScrlSeqScrl(vec)) {
                            if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))  {
                                rscrlExpandPageRestore();
                            } else if (!m_fLeftBinding) {
                                prevRScrlPage();
                                // After a page change a new sequential step must be prepared; if
                                // that fails the mode is left.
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

                    case KEY_DOWN:
                    case KEY_LEFT: {
                        int vec = (nKeyCode == KEY_DOWN) ? 3 : 2;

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

                    case KEY_SELECT:
                        if (procRScrlballoon(false)) {
                            setUpdate(true);
                        }
                        fResult = true;
                        break;

                    default:
                        break;
                }
            }

            // A balloon session ended by a key asks for that key to be handled again on the next
            // pass; otherwise the key is consumed.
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


    private void optionMenuRScrlview() {
        // Option codes are ordinals of ResOptionMenu; a negative code means none is waiting.
        int nCode = m_canvas.getActionOptionMenuCode();
        if (nCode >= 0) {
            ResOptionMenu optmenu[] = ResOptionMenu.values();
            switch (optmenu[nCode]) {
                case MOVE:
                    if (m_face.isDisenableMoveMenu() == false ) {
                        if (m_menu.procMovemenu(m_nPageNo)) {
                            setUpdate(true);
                        }
                    }
                    break;

                case MENU:
                    BookmarkDetail detail = createRScrlSaveBookmarkDetail();
                    int result = m_menu.procMainmenu(detail);
                    switch (result) {
                        case BSMenuDef.RESULT_INDEX:
                        {
                            int nPage;
                            if (m_master != null) {
                                nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                            } else {
                                nPage = m_menu.getJumpTablePage() - 1;
                            }
                            rscrlPagejump(nPage);
                            break;
                        }
                        case BSMenuDef.RESULT_FIHISH_APPLICATION:
                            m_fRScrlViewerResult = false;
                            setProcLoop(getProcSP() - 1, false);
                            m_canvas.exit();
                            break;

                        case BSMenuDef.RESULT_USE_BOOKMARK:
                            rscrlUseBookmarkJump(null);
                            break;
                        default:
                            break;
                    }
                    setUpdate(true);
                    break;

                case BOOKMARK:
                    // BOOKMARK saves a type 1 bookmark and confirms it; MOVE_BOOKMARK looks that
                    // bookmark up by the book's guid and jumps to it.
                    saveBookmark(BookmarkDetail.BOOKMARK_TYPE_1, true);
                    m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
                    break;
                case MOVE_BOOKMARK:
                    BookmarkDBHelper dbHelper = new BookmarkDBHelper(m_parent, MAJOR_VER, MINOR_VER, RS_VER);
                    BookmarkDBUtil db = new BookmarkDBUtil(dbHelper);

                    // A base id of 0 means the book has no bookmark record.
                    long bookmarkBaseID = db.selectBookmark(BSFace.getGuid());
                    if (bookmarkBaseID != 0) {
                        BookmarkDetail selectDetail = db.selectBookDetail(bookmarkBaseID, BookmarkDetail.BOOKMARK_TYPE_1);
                        if (selectDetail == null) {
                            m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
                        } else {
                            rscrlUseBookmarkJump(selectDetail);
                        }
                    } else {
                        m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
                    }
                    // The database is closed on every path of this case.
                    db.close();
                    break;

                case MOVE_INDEX:
                    // procSelectMenu returning 1 means the user picked an index entry.
                    if (m_menu.procSelectMenu(optmenu[nCode]) == 1) {
                        int nPage;
                        if (m_master != null) {
                            nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                        } else {
                            nPage = m_menu.getJumpTablePage() - 1;
                        }
                        rscrlPagejump(nPage);
                    }
                    break;
                case ZOOM:
                    if (m_rscrlZoom != null) {
                        if (m_rscrlZoom.procRScrlZoom()) {
                            setUpdate(true);
                            repaint();
                        }
                    }
                    break;
                case HELP_TITLE:
                case HELP_INFO:
                case HELP_VERSION:
                    m_menu.procSelectMenu(optmenu[nCode]);
                    break;
                case WHOLE_ON:
                case WHOLE_OFF:
                    chgRScrlWholePage();
                    break;
                case SEQUENCE_ON:
                case SEQUENCE_OFF:
                    chgRScrlSeqScrl();
                    break;

                case ROTATION_ON:
                    m_canvas.setRotationable(true);
                    m_parent.startOrientation();
                    break;

                case ROTATION_OFF:
                    m_canvas.setRotationable(false);
                    m_parent.stopOrientation();
                    break;


                case EXIT:
                    m_fRScrlViewerResult = false;
                    setProcLoop(getProcSP() - 1, false);
                    m_canvas.exit();
                    break;

                default:
                    break;
            }
            // The code is reset only after it has been handled, so it is not run twice.
            m_canvas.resetActionOptionMenuCode();
        }
    }

    /**
     * With a null detail the bookmark already loaded is applied, otherwise the given one. A
     * failure with a master means the bookmark lies in another segment; if that segment change
     * succeeds, the viewer ends with result true so the caller reloads.
     */
    public void rscrlUseBookmarkJump(BookmarkDetail detail) {

        boolean sucecc = false;
        if (detail == null) {
            sucecc = m_bmk.setUseBookmarkInfo();
        } else {
            sucecc = m_bmk.setUseBookmarkInfo(detail);
        }


        // the bookmark lies in another segment: switch segments if possible
        if (sucecc == false && m_master != null && m_master.chengeSegment(4)) {
            m_fRScrlViewerResult = true;
            setProcLoop(getProcSP() - 1, false);
            return;
        }

        rscrlBookmarkPagejump();
    }

    private void rscrlBookmarkPagejump() {

        // The bookmark's sequential scroll flag replaces the current one before the jump, so the
        // jump prepares the matching mode.
        boolean fBkmkSeqScrl = m_bmk.isBkmkScrlFlag();
        boolean fSeqScrlChanged = false;
        if (m_fRScrlSeqScrl != fBkmkSeqScrl) {
            fSeqScrlChanged = true;
            m_fRScrlSeqScrl = fBkmkSeqScrl;

        }

        if (m_rscrlExtensionData != null)
            m_rscrlExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag());
        // Passing true makes the jump restore sequential scroll from the bookmark offset.
        rscrlPagejump(m_bmk.getBkmkFileNo(), m_bmk.getBkmkStep(), m_bmk.getBkmkOffset(), true);

        // A change of mode is announced by the begin or end message on the next idle pass.
        if (fSeqScrlChanged) {
            if (fBkmkSeqScrl) {
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    private void optionMenuRScrlballoon() {
		 
    	// When the canvas reports the solution option tested here, the balloon option menu is
    	// handled by SBMoptionMenuRScrlballoon instead.
    	if(AbstractBSCanvas.getSulutionOption()==SolutionOptions.SOFTBANK_DL){
    		SBMoptionMenuRScrlballoon();
    	} else{            
	        int nCode = m_canvas.getActionOptionMenuCode();
	        
	        if (nCode >= 0) {
	            ResOptionMenu optmenu[] = ResOptionMenu.values();
	            switch (optmenu[nCode]) {
	                case BACK:
	                    rscrlEndBalloon();
	                    setProcLoop(getProcSP() - 1, false);
	                    break;
	
	                case EXECUTION:
	                    if (isScrlBalloonClickEvent() == true) {
	                        // EXECUTION runs the click event of the balloon on screen; page moves
	                        // and page expansion also close the balloon session, because they
	                        // replace the page.
	                        int nBaloon = m_bBalloonList[m_nBalloonIndex];
	                        if (getScrlClickEventCode(nBaloon) == true) {
	                            setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
	                            if (m_nEventcodeId == EVENT_MOVE || m_nEventcodeId == EVENT_EXPANDPAGE) {
	                                rscrlEndBalloon();
	                                setProcLoop(getProcSP() - 1, false);
	                            }
	                        }
	                    }
	                    break;
	
					default:
						break;
	            }
	
	            m_canvas.resetActionOptionMenuCode();
	        }
        }
    }

    private void SBMoptionMenuRScrlballoon() {	
        // Choices that change location only close the balloon session and end its loop; because
        // the return skips resetActionOptionMenuCode, the viewer loop then sees the same option
        // code and performs the move.
        int nCode = m_canvas.getActionOptionMenuCode();
        
        if (nCode >= 0) {
            ResOptionMenu optmenu[] = ResOptionMenu.values();
            switch (optmenu[nCode]) {
                case MOVE:
                case MOVE_BOOKMARK:
                case MOVE_INDEX:
                    rscrlEndBalloon();
                    setProcLoop(getProcSP() - 1, false);
                    return;
                case EXIT:
                    m_fRScrlViewerResult = false;
                    setProcLoop(getProcSP() - 1, false);
                    m_canvas.exit();
                    break;
                case BOOKMARK:
                    saveBookmark(BookmarkDetail.BOOKMARK_TYPE_1, true);
                    m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
                    break;
                case MENU:
                    BookmarkDetail detail = createRScrlSaveBookmarkDetail();
                    m_menu.procMainmenu(detail);
                    break;
                case HELP_TITLE:
                case HELP_INFO:
                case HELP_VERSION:
                    m_menu.procSelectMenu(optmenu[nCode]);
                    break;
                case ROTATION_ON:
                    m_canvas.setRotationable(true);
                    m_parent.startOrientation();
                    break;
                case ROTATION_OFF:
                    m_canvas.setRotationable(false);
                    m_parent.stopOrientation();
                    break;
                default:
                    break;
            }
            m_canvas.resetActionOptionMenuCode();
        }
    }
    
    /**
     * Advances one step: scroll to the prepared next position, or, when the write bank holds none,
     * leave an expanded page or load the next page.
     */
    private void nextRScrlStep() {
        if (setupRScrlScroll(0)) {
            setScroll(true);
            m_fScrollBack = false;
        } else if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
            rscrlExpandPageRestore();
        } else {
            nextRScrlPage();
        }
    }

    /**
     * checkSegmentJump returning 0 means the target lies outside the loaded segment; if that
     * segment change succeeds the viewer ends with result true. Otherwise the page number is
     * replaced by the master's segment page number.
     */
    private boolean rscrlPagejump(int moveNo) {
        boolean ret = false;
        int nPage = moveNo;
        if (m_master != null) {
            int chk = m_master.checkSegmentJump(m_nPageNo, nPage);
            if (chk == 0) {
                ret = m_master.chengeSegment(3);
                if (ret) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                    return ret;
                }
            }
            nPage = m_master.getSegmentPageNo();

        }
        // A jump to the current page is skipped unless the book has a single file.
        if ((nPage != m_nPageNo) || m_face.getFileMax() == 1) {
            ret = rscrlPagejump(nPage, 0, null);
        }
        return ret;
    }

    private boolean isRepeatedlyKeyEvent(){
       boolean flag;

        // Example: last accepted press at 10000 ms; a press at 11500 is rejected (1500 < 2000),
        // while one at 12100 is accepted and becomes the new reference.
        if((System.currentTimeMillis() - this.m_nRScrlKeyDownEventTime) < KEYEVENT_ENABLETIME){
            flag = false;
        }else{
            m_nRScrlKeyDownEventTime = System.currentTimeMillis();
            flag = true;
        }
        return flag;
    }

    private int chgRScrlAssignKeycode(int keycode) {
        return keycode;
    }

    //------------------------------------------------------------------
    // Functions for Setup RScrl
    //------------------------------------------------------------------
    private boolean nextRScrlPage() {
        // Touch is disabled during the load and enabled again on every exit. Returns false after a
        // successful page change and true only at the last page.
        m_Touch.setTouchEventEnable(false);
        boolean fResult = false;
        
        if ((m_face.getFileMax() - 1) > m_nPageNo) {
            m_canvas.setRotationWaitProcess(true);
            boolean fNowSeqscrl = m_fRScrlSeqScrl;
            int nFileNo = m_nPageNo + 1;  	
       
            int ret = 0;
            // asyncGetFile returns 1 when the file is ready and 0 when it is still loading (waited
            // for below with a progress bar); any other value is an error code.
            ret = m_async.asyncGetFile(nFileNo, false);

            
            if (ret != 0 && ret != 1) {
                m_error.procError(new BSException(ret));
                m_canvas.setRotationWaitProcess(false);
                m_Touch.setTouchEventEnable(true);
                return false;
            }
            if (ret == 0) {    // ページが途中				
				m_canvas.showProgressBar(true); 	
				if (!(m_async.asyncWait(nFileNo, true))) {	
                    m_canvas.showProgressBar(false);

                    m_canvas.setRotationWaitProcess(false);
                    m_Touch.setTouchEventEnable(true);
                    return false;
                }
            }
            m_canvas.showProgressBar(false);
            
            // A parse failure is reported, but the rest of the page setup still runs.
            if (setupRScrlPage(nFileNo) == false) {	
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
            }

            m_canvas.setRotationWaitProcess(false);
            // A rotation that arrived during the load was held back by the rotation wait flag and
            // is applied here, before positions are set.
            onRScrlRotaiton(); 
            
            // The new page starts at frame 0 at its leading edge; the calls that follow are the
            // fixed page-entry order: mode, bookmark, drawing, next-frame preparation, inside
            // events, auto steps.
            setupRScrlFrame(m_nRScrlBank, 0, 1);
            setRScrlConstSeqScrl();
            saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
            
            m_fEnableOffscr[m_nRScrlBank] = true;
            
            renderRScrl(true);

            nextRScrlFrame();

            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            setupRScrlWaitTimeAutoStep();
            setUpdate(true);
            setRScrlSecScrlMesable(fNowSeqscrl);
            // A touch page turn prepares the sequential step again so it starts from the new
            // offset.
            if (m_Touch.m_fTouchNext) {
                setupRScrlSeqScrl();
            }
        } else {
            // 最終ページ
            fResult = true;
            // At the last page a following segment is reached by ending the viewer; otherwise the
            // contents-finished handling runs.
            if ((m_master != null) && (m_master.getSegmentNo() + 1 < m_master.getSegmentCount())) { 
                boolean result = m_master.chengeSegment(1);
                if (result) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                }
            } else {
                m_menu.selContentsFinish();
            }
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return fResult;
    }

    /**
     * Mirrors nextRScrlPage for the previous file and returns true only at the first page. A
     * key-driven move back starts at the last frame's trailing edge so reading continues
     * backwards; a touch page turn starts at frame 0.
     */
    private boolean prevRScrlPage() {
        m_Touch.setTouchEventEnable(false);
        boolean result = false;
        if (m_nPageNo > 0) { 
            m_canvas.setRotationWaitProcess(true);
            int nFileNo = m_nPageNo - 1;
            boolean fNowSeqscrl = m_fRScrlSeqScrl;



            int ret =  m_async.asyncGetFile(nFileNo, true); 

            if( ret != 0 && ret != 1){
            	m_error.procError(new BSException(ret));
            	m_canvas.setRotationWaitProcess(false);
            	m_Touch.setTouchEventEnable(true);
            	return false;
            }
           	if(ret == 0){
                    m_canvas.showProgressBar(true);
                    if(!m_async.asyncWait(nFileNo, true)){
                    m_canvas.showProgressBar(false);

                    m_canvas.setRotationWaitProcess(false);
                    m_Touch.setTouchEventEnable(true);
                    return false;
                }
           	}
            m_canvas.showProgressBar(false);

            if (setupRScrlPage(nFileNo) == false) { 
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
            }

            m_canvas.setRotationWaitProcess(false);
            onRScrlRotaiton(); 

            if (m_Touch.m_fTouchPrev) {
                setupRScrlFrame(m_nRScrlBank, 0, 1);
            } else {
                setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, -1);
                // Zoomed out below fit, several frames may be visible, so the start frame becomes
                // the first one at least 70 % visible from the last frame's offset.
                if (m_nScaleFit > m_nScale) {
                    int ptOff[] = new int[2];
                    BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
                    int nFrame = getRScrlAreaFrameNo(m_nFrameMax - 1, ptOff, 1);
                    setupRScrlFrame(m_nRScrlBank, nFrame, -1);
                }
            }
            setRScrlConstSeqScrl();
            saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
            m_fEnableOffscr[m_nRScrlBank] = true;
            renderRScrl(true);

            nextRScrlFrame();

            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            setupRScrlWaitTimeAutoStep();
            setUpdate(true);
            setRScrlSecScrlMesable(fNowSeqscrl);
            if (m_Touch.m_fTouchPrev) {
                setupRScrlSeqScrl();
            }
        } else {
            // 先頭ページ
            result = true;
            if ((m_master != null) && (m_master.getSegmentNo() > 0)) { 
                boolean fresult = m_master.chengeSegment(2);
                if (fresult) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                }
            } else {
                // At the first page with no earlier segment the write bank is prepared again,
                // since prevRScrlFrame in the caller may have disabled it.
                nextRScrlFrame();
            }
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return result;
    }

	/**
	 * 変数の作成
	 * @return 変数の初期化に失敗しましたらfalseを返します
	 */
	private boolean initRScrlview() {
		// 拡大・縮小用の設定で使用するオブジェクト
		m_rscrlZoom = new BSRScrlZoom(m_canvas);

		m_rscrlImgCash = new BSRScrlImageCash(m_canvas);

		// Extension data exists only for files with the 5.0 extension; null turns off every
		// condition-flag feature.
		if(m_face.isExtention50()){
			m_rscrlExtensionData = new RscrlExtentionData();
		}

		// Icons are rotated for wide mode before the icon table below refers to them.
		wideResImageTurn();

		// RScrl召喚アイコン設定
		m_nSeqScrolIconID[0][0] = ResImage.RS_FSCUR_R.ordinal();
		m_nSeqScrolIconID[0][1] = ResImage.RS_FSTURN_LU.ordinal();
		m_nSeqScrolIconID[0][2] = ResImage.RS_FSTURN_LD.ordinal();
		m_nSeqScrolIconID[0][3] = ResImage.RS_FSPAGE_R.ordinal();
		m_nSeqScrolIconID[1][0] = ResImage.RS_FSCUR_U.ordinal();
		// Vertical directions have no turn or page icons; 0 means nothing is drawn.
		m_nSeqScrolIconID[1][1] = 0;
		m_nSeqScrolIconID[1][2] = 0;
		m_nSeqScrolIconID[1][3] = 0;
		m_nSeqScrolIconID[2][0] = ResImage.RS_FSCUR_L.ordinal();
		m_nSeqScrolIconID[2][1] = ResImage.RS_FSTURN_RD.ordinal();
		m_nSeqScrolIconID[2][2] = ResImage.RS_FSTURN_RU.ordinal();
		m_nSeqScrolIconID[2][3] = ResImage.RS_FSPAGE_L.ordinal();
		m_nSeqScrolIconID[3][0] = ResImage.RS_FSCUR_D.ordinal();
		m_nSeqScrolIconID[3][1] = 0;
		m_nSeqScrolIconID[3][2] = 0;
		m_nSeqScrolIconID[3][3] = 0;

		int i;

		// 表示領域情報取得
		m_BSImage.getAllDispSize(m_rcDisp,m_rcScrDisp,m_rcRealDisp);
									// スケール情報取得
		m_nScale = m_nScaleFit = m_BSImage.getScale();
		// ズーム表示座標の算出
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		// The maximum zoom is twice the fit scale; a fit of 80 % allows up to 160 %.
		m_canvas.setScaleMAX(m_nScale * 2);	// 拡大率MAX設定

		try {

											// オフスクリーン作成
			if (!createRScrlGraphics()) {
				return false;
			}

			// Allocation failures are caught so the method returns false and procRScrlview reports
			// a setup error.
			m_fEnableOffscr = new boolean[OFFSCR_MAX];
			for (i=0; i<OFFSCR_MAX; i++) {
				m_fEnableOffscr[i] = false;
			}
			m_pbPage = null;
			m_ptPageOff = new int[2][2];
			m_ptDispOff = new int[2][2];
			m_nFrameNo = new int[2];
			m_rcFrameAll = new int[4];
			m_ptScrlBegin = new int[2];
			m_ptScrlEnd = new int[2];
			m_ptScrlBeginDisp = new int[2];
			m_ptScrlEndDisp = new int[2];
			m_ptScrlDisp = new int[2];
			m_nPlaneAdr = new int[PLANE_MAX];
			m_rcPlaneRect = new int[PLANE_MAX][4];
			m_szPlaneBlk = new int[PLANE_MAX][4];
			m_nPlaneAtr = new int[PLANE_MAX];
			m_nPlaneRenderCount = new int[2];
			m_nPlaneRenderOff = new int[2];

			m_rcZoomPlaneRect = new int[4];
			m_szZoomBlock = new int[4];
			m_nZoomPlaneAdr = new int[PLANE_MAX];
			m_ptPageOffBkup		= new int[2];
			m_ptRScrlResumePageOff = new int[2];
			m_nSeqscrlIconId = new short[4];
			m_bBalloonList = new byte[BALLOONLIST_MAX];		// バルーンのZ座標
			m_bBalloonAtr = new byte[BALLOONLIST_MAX];		// バルーンの属性
			m_bBalloonParam = new byte[BALLOONLIST_MAX];	// バルーンのパラメータ
			m_bInsideFlg = new byte[INSIDEFLG_SIZE];		// rScrlでのオブジェクトのイベントに割り込みをするFlag
			BSLib.zeroByte(m_bInsideFlg, 0, INSIDEFLG_SIZE);
			m_bRenderPri = new byte[PLANE_MAX];
			m_bRenderFlg = new byte[PLANE_MAX];
		}
		catch (Exception e) {
			return false;
		}

		m_fRScrlViewerResult		= false;				// チェックOFFにしておく
		m_nZoom						= 100;

		m_nExpandBallonIndex = 0;								// RScrlで拡張EBのバルーンのIndex

		BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
		m_nPlaneRenderStep = 0;
		// -1 means no zoom page load is pending.
		m_nZoomPage = -1;

		m_fLeftBinding			= m_face.isLeftBinding();

		// ブックマークにより再スタートするパラメータの決定
		if (m_master == null) {
			// Without a master, start page, frame and offset come straight from the bookmark.
			m_nPageNo = m_bmk.getBkmkFileNo();
			m_nFrameNo[0] = m_bmk.getBkmkStep();
			BSLib.copyPOINT(m_ptPageOff[0], m_bmk.getBkmkOffset());

			m_fRScrlResumeBookmark = m_bmk.resumeBookmark();

		} else {
			// 設定チェック
			//ユーザが設定したレジューム継続の場合
			if(m_master.getStatus() == 0){
				// With a master, status 0 follows the user's resume setting and status 4 forces
				// the bookmark position; setupStartPosition then chooses page, frame and offset,
				// and a null result aborts setup.
				m_fRScrlResumeBookmark = m_bmk.resumeBookmark();
			//RButtonでページジャンプした場合は、確実に再読み込みを行う
			}else if(m_master.getStatus() == 4){
				m_fRScrlResumeBookmark = true;
			}

			int[] param = m_master.setupStartPosition(m_face.getFileMax(), m_bmk);
			if (param == null) {
				return false;
			}
			m_nPageNo = param[0];
			m_nFrameNo[0] = param[1];
			m_ptPageOff[0][0] = param[2];
			m_ptPageOff[0][1] = param[3];

		}

		// Condition flags saved with the bookmark are restored so conditional events match the
		// saved state.
		if(m_rscrlExtensionData != null){
			m_rscrlExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag());
		}
		return true;
	}

	/**
	 * オフスクリーン作成
	 * @return 変数の初期化に失敗しましたらfalseを返します
	 */
	private boolean createRScrlGraphics() {
		try {
			// Creates the working offscreen and a display-sized buffer. The buffer first receives
			// either the previous display image (when a master reports a non-zero status) or the
			// title; the display image is then recreated and filled from the buffer, so the screen
			// keeps its content while the images are replaced.
			System.gc();

			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();

			// 一時オフスクリーン作成
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
			if ( (m_master != null) && (m_master.getStatus() != 0) ) {
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100.0F, true, false);
			} else {
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}
			// The old display image is dropped before the new one is created, so both are not held
			// at once.
			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;

			System.gc();

			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * RScrl初期化
	 * @return 初期化に失敗しましたら falseを返します
	 */
	private boolean setupRScrlview() {

		int nResult;

		m_canvas.setRotationWaitProcess(true);	// 向きを変える時はタッチイベント等で処理が入ったりしないようにロックをかけておく

		if (!initRScrlview()) {
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		// The screen orientation is matched to the book's orientation before the first load.
		m_parent.setScrOrientation(m_BSImage.getOrientation());

		nResult = m_async.asyncGetFile(m_nPageNo, false);
		if ((nResult != 0) && (nResult != 1)) {

			BSException stExcp = new BSException(nResult);
			m_error.procError(stExcp);
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		if (nResult == 0) {
			m_canvas.showProgressBar(true);

			// This wait passes an extra false argument, unlike the page-turn waits.
			if (!m_async.asyncWait(m_nPageNo, true, false)) {
				m_canvas.showProgressBar(false);
				m_canvas.setRotationWaitProcess(false);
				return false;
			}
		}

		// Under the solution option tested here, the progress bar stays up until setup ends, at
		// the bottom of this method.
		if ( AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL ) {
			m_canvas.showProgressBar(false);
		}

		if (!setupRScrlPage(m_nPageNo)) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
		}

		m_canvas.setRotationWaitProcess(false);	// 回転終了

		// On resume from a sequential scroll bookmark, frame 0 is set first and the saved offset
		// is applied afterwards, so step data belongs to frame 0 while the view sits at the
		// bookmark; otherwise offset and frame come from the bookmark directly.
		if (m_fRScrlResumeBookmark) {
			if(m_bmk.isBkmkScrlFlag()){
				BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
				setupRScrlFrame(m_nRScrlBank, 0, 1);
				// 召喚再開位置の設定の後にオフセット位置の補正を行う
				m_fRScrlSeqScrl = false;
				// The mode flag is set back only after the step setup succeeds.
				if(setupRScrlSeqScrl()){
					m_fRScrlSeqScrl = true;
					setPageOffset(m_ptRScrlResumePageOff, m_nRScrlBank);
				}
			}else{
				setPageOffset(m_ptPageOff[0], m_nRScrlBank);
				setupRScrlFrame(m_nRScrlBank, m_nFrameNo[0], 0);
			}
		} else {

			// Entering from a later segment through the master starts at the last frame.
			if (m_master != null && m_master.isLastStep()) {
				// 地点指定では最後のフレームから表示
				setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
			} else {
				// ブックマークや無し再生など
				setupRScrlFrame(m_nRScrlBank, 0, 1);
			}
		}

		setRScrlConstSeqScrl();

		// Bookmark saving is enabled here and disabled again by exitRScrlview.
		m_bmk.enableSaveBkmk(true);
		saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);					// ブックマーク保存
		m_fEnableOffscr[m_nRScrlBank] = true;	// オフスクリーン表示可

		// 表示
		renderRScrl(true);

		// ページを進める処理
		nextRScrlFrame();


		setupRScrlInsideEvent();

		// フレーム処理(SEEndTimer)
		setupRScrlSndEndAutoStep();

		// フレーム処理(WaitTimer)
		setupRScrlWaitTimeAutoStep();

		// Starting in sequential scroll shows its begin message on the first idle pass.
		if(m_fRScrlSeqScrl){
			m_fRScrlSecScrlBeginMes = true;
		}

		setUpdate(true);

		if ( AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL ) {
			m_canvas.showProgressBar(false);
		}

		return true;
	}

	/**
	 * ページジャンプ
	 * @param nPageNo ジャンプするページ
	 * @param nKomaNo 表示するコマ
	 * @param pptOff  表示するオフセット
	 * @return true 正常にページジャンプできました / false ジャンプに失敗しました
	 */
	private boolean rscrlPagejump(int nPageNo, int nKomaNo, int[] pptOff){
		return rscrlPagejump(nPageNo, nKomaNo, pptOff, false);
	}
	/**
	 * RScrlの終了処理
	 */
	private void exitRScrlview() {
		// Stops sound, waits in 40 ms steps for a running download, hides menus, resets touch,
		// disables bookmark saving and frees images and arrays. Afterwards every array field is
		// null, so the object needs initRScrlview again before use.
		if(m_media!=null){
			// 効果音停止
			m_media.stopSound();
		}

		// ダウンロード終了待ち
		while (m_dl.isDLFlag()) {
			try { Thread.sleep(40); } catch (Exception e) { break; }
		}
		m_dl.exitDL();

		setOptionMenuVisible(false);

		// タッチ初期化
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);

		// オブジェクト解放
		m_bmk.enableSaveBkmk(false);			// ブックマーク保存不可
		m_BSImage.recycleImages();

		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
		m_rcZoomDisp = null;

		m_pbPage = null;
		m_fEnableOffscr = null;
		m_ptPageOff = null;
		m_ptDispOff = null;
		m_nFrameNo = null;
		m_rcFrameAll = null;
		m_bRenderPri = null;
		m_bRenderFlg = null;
		m_bBalloonList = null;
		m_bBalloonAtr = null;
		m_bBalloonParam = null;
		m_pbMaterialbuf = null;
		m_bInsideFlg = null;
		m_ptScrlBegin = null;
		m_ptScrlEnd = null;
		m_ptScrlBeginDisp = null;
		m_ptScrlEndDisp = null;
		m_ptScrlDisp = null;
		m_nPlaneAdr = null;
		m_rcPlaneRect = null;
		m_szPlaneBlk = null;
		m_nPlaneAtr = null;
		m_nPlaneRenderCount = null;
		m_nPlaneRenderOff = null;
		m_ptPageOffBkup			=  null;
		m_nSeqscrlIconId		= null;
		m_ptRScrlResumePageOff 	= null;
		m_rcZoomPlaneRect 		= null;
		m_nZoomPlaneAdr 		= null;
		m_szZoomBlock 			= null;
		m_pbZoomPage 			= null;

		m_rscrlZoom = null;
		m_rscrlImgCash = null;
		m_rscrlExtensionData = null;

		System.gc();
	}

	/**
	 * RScrlのページジャンプ
	 * @param nPageNo ジャンプするページ
	 * @param nKomaNo 表示するコマ
	 * @param pptOff  表示するオフセット
	 * @param isUserBookmark フラグ
	 * @return true 正常にページジャンプできました / false ジャンプに失敗しました
	 */
	private boolean rscrlPagejump(int nPageNo, int nKomaNo, int[] pptOff, boolean isUserBookmark) {

		// Locks rotation, touch and option menu for the load. A null pptOff starts at the leading
		// edge of nKomaNo; a given offset is applied directly for ordinary jumps; for a user
		// bookmark in sequential scroll, the saved offset is converted to the current orientation
		// and zoom, clamped and centred, then applied after preparing frame 0.
		m_canvas.setRotationWaitProcess(true);	// 向きを変える時はタッチイベント等で処理が入ったりしないようにロックをかけておく
		m_Touch.setTouchEventEnable(false);
		setOptionMenuVisible(false);

		int nResult;

		boolean fResult;
		boolean fNowSeqscrl = m_fRScrlSeqScrl;

		nResult = m_async.asyncGetFile(nPageNo, false);
		if ((nResult != 0) && (nResult != 1)) {
			BSException stExcp = new BSException(nResult);
			m_error.procError(stExcp);
			m_canvas.setRotationWaitProcess(false);
			m_Touch.setTouchEventEnable(true);
			setOptionMenuVisible(true);
			fResult = false;
		} else {

			if (nResult == 0) {
				m_canvas.showProgressBar(true);
				if (!m_async.asyncWait(nPageNo, true)) {
					m_canvas.showProgressBar(false);
					m_canvas.setRotationWaitProcess(false);
					m_Touch.setTouchEventEnable(true);
					return false;
				}
			}

			m_canvas.showProgressBar(false);

			if (!setupRScrlPage(nPageNo)) {
				m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			}
			m_canvas.setRotationWaitProcess(false);	// ページジャンプ終了
			onRScrlRotaiton();

			if (pptOff == null) {
				setupRScrlFrame(m_nRScrlBank, nKomaNo, 1);
			} else {
				// ブックマーク読み込み時のみ、指定のスクロールがONなら召喚アイコンから表示を始める
				if(!isUserBookmark){
					// RScrlでページジャンプする場合は、即時指定したオフセットの位置に遷移
					BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], pptOff);
					setupRScrlFrame(m_nRScrlBank, nKomaNo, 0);
				}else{

					if(m_bmk.isBkmkScrlFlag()){

						// getRScrlOrientationOffset converts the saved offset to the current
						// orientation and getRScrlZoomOffset to the current scale; the next two
						// calls clamp and centre the result.
						int[]	rcDispZoom = new int[4];
						int[]	ptZoomOff = new int[2];

						// 向きに合わせたオフセット値の算出
						getRScrlOrientationOffset(nKomaNo, pptOff, ptZoomOff);

						// 倍率に合わせたオフセット値の算出
						BSRScrlZoom.getRScrlZoomOffset(ptZoomOff, m_rcDisp, m_nScaleFit, m_nScale);
						BSLib.copyRECT(rcDispZoom, m_rcZoomDisp);

						rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDispZoom, ptZoomOff, ptZoomOff);
						rscrlGetPageOverOffset(ptZoomOff, rcDispZoom);

						// 座標情報をRScrlの再スタートに戻す
						BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
						setupRScrlFrame(m_nRScrlBank, 0, 1);

						// 召喚再開位置の設定の後にオフセット位置の補正を行う
						m_fRScrlSeqScrl = false;
						if(setupRScrlSeqScrl()){
							m_fRScrlSeqScrl = true;
							// 召喚再開位置をもとにページとコマ位置の補正
							setPageOffset(ptZoomOff, m_nRScrlBank);
						}
					}else{

						setupRScrlFrame(m_nRScrlBank, nKomaNo, 1);
					}
				}
			}

			// Ordinary jumps re-evaluate the page's constant sequential scroll; a user bookmark
			// keeps the mode taken from the bookmark.
			if(!isUserBookmark){
				// 定数召喚の設定
				setRScrlConstSeqScrl();
			}
			saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);					// ブックマーク保存
			m_fEnableOffscr[m_nRScrlBank] = true;	// オフスクリーン表示可

			// 表示
			renderRScrl(true);

			// ページを進める処理
			nextRScrlFrame();

			setupRScrlInsideEvent();

			// フレーム処理(SEEndTimer)
			setupRScrlSndEndAutoStep();

			// フレーム処理(WaitTimer)
			setupRScrlWaitTimeAutoStep();

			// Without a sequential scroll bookmark, sequential mode stays on only if its step can
			// be prepared on the new page.
			if(!m_bmk.isBkmkScrlFlag()){
				if( m_fRScrlSeqScrl && !setupRScrlSeqScrl() ){
					m_fRScrlSeqScrl = false;
				}
			}
			// A mode change caused by the jump queues the matching message.
			setRScrlSecScrlMesable(fNowSeqscrl);

			fResult = true;

			setUpdate(true);
			m_Touch.setTouchEventEnable(true);
		}

		return fResult;
	}

	/**
	 * ブロック情報からイメージがどのアドレスかを取得する
	 * @param nPlane ブロックのOffset
	 * @param nBlkno ブロックの番号
	 * @return イメージオフセット
	 */
	private int getRScrlPlaneBlkimgOff(int nPlane, int nBlkno) {
			int nOff;

		// Each plane record has a table of 4-byte offsets at RSPLANE_TBLOFF: entry 0 points to
		// table bytes shared by all tiles, entry n + 1 to tile n, and a size is the next entry
		// minus the current one. Example: tile 2 of a plane at address A is read through A +
		// RSPLANE_TBLOFF + 12.
		nOff = m_nPlaneAdr[nPlane];
			nOff += (nBlkno*4) + RSPLANE_TBLOFF;

		return BSLib.getInt(m_pbPage, nOff);
	}

	/**
	 * ブロック情報からイメージがどのアドレスかを取得する
	 * @param pbPage ページデータ
	 * @param nPlane ブロックのOffset
	 * @param nBlkno ブロックの番号
	 * @return イメージオフセット
	 */
	private int getRScrlPlaneBlkimgOff(byte []pbPage, int nPlane, int nBlkno) {
			int nOff;

		// Same lookup against a given page buffer, using the plane addresses copied into
		// m_nZoomPlaneAdr.
		nOff = m_nZoomPlaneAdr[nPlane];
			nOff += (nBlkno*4) + RSPLANE_TBLOFF;

		return BSLib.getInt(pbPage, nOff);
	}

	/**
	 * オフスクリーンの交代
	 */
	private void flipRScrlOffscr() {

		// XOR with 1 switches the displayed bank between 0 and 1, making the prepared write bank
		// the displayed one.
		m_nRScrlBank = (m_nRScrlBank ^ 1);
	}

	/**
	 * kmpファイルの読み込みを行う
	 * @param nPageno ページ番号
	 * @return 処理の結果 true:読み込み成功 false:読み込み失敗
	 */
	protected boolean setupRScrlPage(int nPageno) {

		// 拡張ページの初期化
		m_rscrlExtentionPage = null;
		// 拡張EBの拡大率の初期化
		m_nZoomImageScale = 100;

		// ページ読み込み
		if (!loadRScrlPageFile(nPageno)) {
			return false;
		}

		// RScrlの定数召喚の設定
		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		// Clearing the extension page first makes getRScrlStoryHead create a new one for this
		// file. The constant sequential flag must be known before setRScrlPlaneFitScale, which
		// locks the scale to fit only on pages without it.
		setRScrlPlaneFitScale();

		// The page starts on bank 0 with both banks invalid, all inside events unfired, no scroll,
		// no pending event and the tile renderer back at its first tile.
		m_nRScrlBank = 0;
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		BSLib.zeroByte(m_bInsideFlg, 0, INSIDEFLG_SIZE);
		setScroll(false);
		m_fEventReady = false;
		m_nPageNo = nPageno;

		m_fUseRSImgcash = false;

		BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
		m_nPlaneRenderStep = 0;
		m_nBlkOff = m_nBlkSize = 0;

		// イメージページの作成
		if (!createRScrlImagePage()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_CREATEIMAGE));
		}

		// Both offscreens are cleared to the new background colour before anything is drawn.
		clearImageDisp();

		m_lnRScrlSeqScrlIconTime	= 0;

		// 条件を満たしているかもチェックしておく
		if(m_rscrlExtensionData != null){
			// Conditions are checked once per page load so condition-driven event codes are ready.
			judgmentRscrlCondition();
		}
		return true;
	}
	/**
	 * 指定のオフセットと拡大率でページを描きなおす
	 * @param ptPageOff ページオフセット
	 * @param zoom 拡大率
	 * @return 常に true
	 */
	public boolean resetRScrlPage(int[] ptPageOff, int zoom) {
		// Redraws at a new scale: the zoom view is rebuilt, both offscreens cleared, scrolling and
		// pending events stopped, both banks invalidated and only the displayed bank re-enabled at
		// the given offset. The write bank has to be prepared again afterwards, for example by
		// nextRScrlFrame.
		m_nScale = zoom;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		// イメージの開放
		clearImageDisp();
		setScroll(false);	//スクロール停止
		m_fEventReady = false;

		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		setPageOffset(ptPageOff, m_nRScrlBank);

		setEnableOffscr(m_nRScrlBank, true);
		renderRScrl(false);	//再度描きなおし

		return true;
	}
	/**
	 * 拡大表示から縮小表示へ戻す
	 */
	public void exitRScrlZoom(){
		// When the view extends past the page, the offset is clamped and centred and an animated
		// scroll to it starts, with the frame nearest to it as the new frame; otherwise the next
		// frame is prepared in place. Mode 3 makes that scroll last 100 ms.
		int[] rcDispZoom = new int[4];
		BSLib.copyRECT(rcDispZoom, m_rcZoomDisp);

		int[] ptPageOff = new int[2];

		boolean fBlank = rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDispZoom,  m_ptPageOff[m_nRScrlBank], ptPageOff);

		//後ろに余白ができてる場合は、スクロールバックを行う
		if(fBlank){

			// 真ん中のオフセットに合わせる
			rscrlGetPageOverOffset(ptPageOff, rcDispZoom);
			int nFrameNoBkup = getPeriStepRScrlSeqScrl();

			nextRScrlFrame2(ptPageOff, nFrameNoBkup);

			//実際のページに戻す場合は、強制的にEndEffectを選ぶ
			if(setupRScrlScroll(3)){
				setScroll(true);
				m_fScrollBack = false;
			}

		}else{
			nextRScrlFrame();
			renderRScrl(true);
		}
		// タッチでのページ送り中でなければ、ズーム中の拡張EBページを更新する
		if(!m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext){
			// The zoom page for the new scale is queued for the next idle pass unless a touch page
			// turn is under way.
			m_nZoomPage = chkZoomPage(m_nScale);
		}
	}

	// ズーム率対応ページの番号を返す(0=大ジャケ 1-n=ズーム倍率対応ページ)
	// ズーム率対応ページを表示中で同じズーム率のときは-1
	private int chkZoomPage(int zoomrate){
		// Only files of 5.3 or later in smartphone layout, with an extension page that is not
		// expanded, use zoom pages.
		if(!m_face.checkFileVersionOver(5, 3)){
			return -1;
		}

		// iPhone拡張をのぞく
		if(!m_face.isSmartphone()){
			return -1;
		}

		if( m_rscrlExtentionPage == null ){
			return -1;
		}

        if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
            return -1;
        }

        int rscrlScale = 100;
        int rscrlZoomNo = getRScrlScalingPageScaleIndex(zoomrate);
		if(rscrlZoomNo != -1){
			rscrlScale = m_rscrlExtentionPage.getZoomPageScale(rscrlZoomNo);
		}
        // Example: with no zoom page close enough the index is -1 and the result 0, the base page;
        // if the base page is already shown (m_nZoomImageScale 100) the result becomes -1. Index 1
        // becomes 2, the second zoom page.
        rscrlZoomNo += 1; // 0x00指定は大ジャケ
		if(m_nZoomImageScale == rscrlScale){
			// 表示済み
			rscrlZoomNo = -1;
		}

        return rscrlZoomNo;
   }

	// ページ表示時にズーム率対応ページをロード
	//	 0=大ジャケ
	//	 1-n=ズーム倍率対応ページ
	private boolean createZoomPage(int npageno){
		if(!m_face.checkFileVersionOver(5, 3)){
			return false;
		}

		// iPhone拡張をのぞく
        if(!m_face.isSmartphone()){
            return false;
        }

		if(m_rscrlExtentionPage == null){
			return false;
		}

		// 作成中はタッチを無効にする
		m_Touch.setTouchEventEnable(false);

		// デフォルトは大ジャケ
		int rscrlScale = 100;
		boolean isLoadNomalPageFile = true;
		// Loads zoom page npageno (0 is the base page): the page data is replaced to build the
		// image, then the base page data is reloaded so offsets and events keep referring to the
		// base page. Touch stays disabled while building and is enabled on both exits.
		int nImgno = m_nPageNo;

		// 0x00指定は大ジャケ
		if(npageno != 0){
			// ズーム画像引き落とし確定
			rscrlScale = m_rscrlExtentionPage.getZoomPageScale(npageno - 1);
		}

		// ページ番号
		nImgno = m_rscrlExtentionPage.getZoomPageNo(nImgno, npageno);

		// Any scale other than 100 is read as a separate zoom image file.
		if(rscrlScale != 100){
			// ズームページ
			isLoadNomalPageFile = false;
		}

		if(!createRScrlScalingPage(nImgno, isLoadNomalPageFile)){
			// make zoom error
			m_Touch.setTouchEventEnable(true);// タッチ状態を戻す
			return false;
		}

		createRSImgPage();

        // **********
        // 新規にロードするページに倍率を更新
        // **********
		clearImageDisp();
		if(!isLoadNomalPageFile){
			// 大ジャケ再ロード
			loadRScrlPageFile(m_nPageNo);
		}

		// Recording the scale lets renderRScrlOffscr convert between display scale and image
		// pixels.
		m_nZoomImageScale = rscrlScale;

		// 画像を描く
		renderRScrl(true);
		m_Touch.setTouchEventEnable(true);// タッチ状態を戻す

		return true;

	}

	// 引数で指定された倍率に等倍より近いズーム対応ページがあれば、そのインデックスを返す(なければ-1)
	private int getRScrlScalingPageScaleIndex(int zoom){
		int index = -1;
		if(m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone() && m_rscrlExtentionPage != null){
			int pageCount = m_rscrlExtentionPage.getZoomPageCount();
			if(pageCount > 0){
				int[] pageScale = new int[pageCount];
				m_rscrlExtentionPage.getZoomPageScale(pageScale);
				// Picks the zoom page whose scale lies within the canvas minimum and maximum and
				// is nearer to zoom than 100 is. Example: scales 150 and 200 with zoom 180 start
				// with range 80; 150 is 30 away and is taken, then 200 is 20 away and wins, giving
				// index 1.
				int range = Math.abs(100 - zoom);
				for(int i=0; i<pageCount; i++){
					// 表示倍率の範囲内で最も近いもの
					if(pageScale[i] <= m_canvas.getScaleMAX() && pageScale[i] >= m_canvas.getScaleMIN()
							&& Math.abs(pageScale[i] - zoom) < range){
						index = i;
						range = Math.abs(pageScale[i] - zoom);
					}
				}
				return index;
			}
		}
		return index;
	}

	/**
	 * ビットシアターページ位置補正
	 *
	 * @param rcPage ページRect はみだし補正
	 * @param rcDisp 表示矩形
	 * @param ptOff	 補正前の画面offset
	 * @param pptXY  補正後の画面offset
	 * @return true = edgefit, false = noedge
	 */
	public boolean rscrlGetPageEdgePos(int[] rcPage, int[] rcDisp, int[] ptOff, int[] pptXY){
		boolean retval = false;

		// Copies ptOff and clamps each axis to 0 .. page size minus view size, returning true if
		// anything changed. Example: page width 1000, view width 300, x 800 becomes 700. For a
		// page narrower than the view the upper limit is negative; centring is left to
		// rscrlGetPageOverOffset. ptOff and pptXY may be the same array.
		BSLib.copyPOINT(pptXY, ptOff);
		if( ptOff[0] < 0 ){
			pptXY[0] = 0;
			retval = true;
		}

		if( ptOff[1] < 0 ){
			pptXY[1] = 0;
			retval = true;
		}

		if( ptOff[0] > 0 ){
			if( ptOff[0] > (rcPage[2] - rcDisp[2]) ){
				pptXY[0] = rcPage[2] - rcDisp[2];
				retval = true;
			}
		}

		if( ptOff[1] > 0 ){
			if( ptOff[1] > (rcPage[3] - rcDisp[3]) ){
				pptXY[1] = rcPage[3] - rcDisp[3];
				retval = true;
			}
		}

		return retval;
	}

	/**
	 * 表示枠より小さいページの中央合わせを処理
	 *
	 * @param ptCenterOff 更新する画面offset
	 * @param rcDisp 表示枠
	 * @return 中央合わせ方法
	 * 		0=中央にしない
	 * 		1=両方とも中央
	 * 		2=横方向を中央
	 * 		3=縦方向を中央
	 */
	public int rscrlGetPageOverOffset(int[] ptCenterOff, int[] rcDisp){
		int[] rcPage = new int[4];
		int[] pt = new int[2];

		// The centring offset is half the size difference, negative when the page is smaller: page
		// width 200 in a view 300 wide gives x = -50, which puts the page in the middle. With a
		// null ptCenterOff only the case number is returned.
		BSLib.copyRECT(rcPage, m_rcPlaneRect[0]);
		// 中央合わせ位置
		pt[0] = (rcPage[2] - rcDisp[2]) / 2;
		pt[1] = (rcPage[3] - rcDisp[3]) / 2;

		int nOverEdge = rscrlCompPageDisp(rcDisp);
		if(ptCenterOff != null){
			switch(nOverEdge){
			case 1:
				BSLib.copyPOINT(ptCenterOff, pt);
				break;
			case 2:
				ptCenterOff[0] = pt[0];
				break;
			case 3:
				ptCenterOff[1] = pt[1];
				break;
			default:
				break;
			}
		}
		return nOverEdge;
	}

	/**
	 * ページと表示枠の大きさを比較
	 *
	 * @param rcDisp 表示口
	 * @return 表示方法
	 * 		0=普通に表示
	 * 		1=両方とも中央
	 * 		2=横方向を中央
	 * 		3=縦方向を中央
	 */
	private int rscrlCompPageDisp(int[] rcDisp){
		int[] rcPage = new int[4];

		BSLib.copyRECT(rcPage, m_rcPlaneRect[0]);
		// Only plane 0's width and height are compared; equal sizes count as fitting.
		if(rcPage[2] < rcDisp[2] && rcPage[3] < rcDisp[3]){
			// 縦横とも表示枠のほうが大きいとき
			return 1;

		}else if(rcPage[2]<rcDisp[2]){
			// 横倍率が小さい
			return 2;

		}else if(rcPage[3]<rcDisp[3]){
			// 縦倍率が小さい
			return 3;

		}else{
			return 0;

		}
	}

	/**
	 * イメージをクリア
	 */
	public void clearImageDisp(){
		// Fills both the working offscreen and the display image with the page background.
		BSLib.fillOffscr(null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
	}

	/**
	 * 継続モード実行中チェック
	 *
	 * @return true=継続
	 */
	public boolean isRScrlConstSeqScrl(){
		return m_fRScrlConstSeqScrl;
	}

	/**
	 * ビットシアターフレーム表示処理
	 *
	 * @param nBank 設定するイメージbank
	 * @param nFrame フレーム指定
	 * @param nOffsetMode event処理モード
	 *		0=現在のページオフセット
	 * 		1=フレームの先頭
	 *		その他=フレームの末尾
	 */
	protected void setupRScrlFrame(int nBank, int nFrame, int nOffsetMode){
		// Records the frame for the bank and computes its offset. Mode 0 keeps the bank's offset;
		// otherwise a frame with a rectangle is entered at its top-right going forward or its
		// bottom-left going back, while a frameless page, or one in constant sequential scroll, is
		// entered at a page corner chosen by binding. The result is clamped, centred and stored
		// through setPageOffset.
		m_nFrameNo[nBank] = nFrame;

		int[] ptOff = new int[2];

		BSLib.setPOINT(ptOff, 0, 0);

		int nPX = m_rcPlaneRect[0][0];
		int nPY = m_rcPlaneRect[0][1];
		int nPW = m_rcPlaneRect[0][2];
		int nPH = m_rcPlaneRect[0][3];

		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);

		int nMode = 0;

		if( nOffsetMode != 0 ){
			// 選択したフレームに飛ぶ
			int[] rcFrm = new int[4];

			// Corners: right binding uses corner 0 (top-right) going forward and 2 (bottom-left)
			// going back; left binding uses 1 (top-left) and 3 (bottom-right).
			if(!getRScrlFrameRect(m_nFrameNo[nBank], rcFrm) || m_fRScrlConstSeqScrl){
				// フレーム設定
				if(!m_fLeftBinding){
					// 右開き
					if( nOffsetMode == 1 ){	// フレーム移動
						nMode = 0;
					}else{
						nMode = 2;
					}

				}else{ // 左開き
					if( nOffsetMode == 1 ){	// フレーム移動
						nMode = 1;
					}else{
						nMode = 3;
					}
				}

				rscrlGetFrameEdgePos(nMode, m_rcPlaneRect[0], ptOff);

				// 小さいページのセンタリング処理
				if( nPW < rcDisp[2] ){
					// Pages narrower than the view are centred: width 200, view 300 and x origin 0
					// give x = -50.
					ptOff[0] = (nPW - rcDisp[2]) / 2 + nPX;
				}

				if( nPH < rcDisp[3] ){
					ptOff[1] = (nPH - rcDisp[3]) / 2 + nPY;
				}

			}else{

				if (nOffsetMode == 1 ){
					// いき
					if(rcFrm[2] >= rcDisp[2]){
						// Going forward aligns the view's right edge with the frame's right edge
						// when the frame is at least as wide as the view, otherwise the left
						// edges; going back aligns the bottom edges in the same way.
						ptOff[0] = rcFrm[0] + rcFrm[2] - rcDisp[2];
					}else{
						ptOff[0] = rcFrm[0];
					}
					ptOff[1] = rcFrm[1];
				}else{
					// 帰り 縦
					ptOff[0] = rcFrm[0];
					if(rcFrm[3] >= rcDisp[3]){
						ptOff[1] = rcFrm[1] + rcFrm[3] - rcDisp[3];
					}else{
						ptOff[1] = rcFrm[1];
					}
				}
			}
			rcFrm = null;
		}else{
			// 現在のページオフセットを使う
			BSLib.copyPOINT(ptOff, m_ptPageOff[nBank]);
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, ptOff, ptOff);
		rscrlGetPageOverOffset(ptOff, rcDisp);

		// フレームオフセット設定
		setPageOffset(ptOff, nBank);

		ptOff = null;
	}

	// フレーム位置を取得
	private void rscrlGetFrameEdgePos(int nEdge, int[] prcFrm, int[] pptXY){
		// Places the view at a corner of prcFrm (0 top-right, 1 top-left, 2 bottom-left, 3
		// bottom-right) using the view size in page units; any other value leaves 0, 0.
		pptXY[0] = 0;
		pptXY[1] = 0;

		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);

		switch(nEdge){
		case 0: // 右上
			pptXY[0] = prcFrm[0] + prcFrm[2] - rcDisp[2];
			pptXY[1] = prcFrm[1];
			break;
		case 1: // 左上
			pptXY[0] = prcFrm[0];
			pptXY[1] = prcFrm[1];
			break;
		case 2: // 左下
			pptXY[0] = prcFrm[0];
			pptXY[1] = prcFrm[1] + prcFrm[3] - rcDisp[3];
			break;
		case 3: // 右下
			pptXY[0] = prcFrm[0] + prcFrm[2] - rcDisp[2];
			pptXY[1] = prcFrm[1] + prcFrm[3] - rcDisp[3];
			break;
		}
	}


	// ______________________________________________________________SETUP/INIT

	/********************************************************************
	 * 継続コンテンツ データをロード
	 ********************************************************************/
	private boolean loadRScrlPageFile(int nFileno){

		// The old page is dropped before copying; a missing file returns false. The bytes are
		// copied into a new array and the header is parsed from the copy.
		m_pbPage = null;
		System.gc();

		byte[] pbDBFilebuf = m_dl.getFileDB(nFileno);
		if(pbDBFilebuf == null) return false;

		m_pbPage = new byte[pbDBFilebuf.length];
		System.arraycopy(pbDBFilebuf, 0, m_pbPage, 0, pbDBFilebuf.length);

		return getRScrlStoryHead(m_pbPage);
	}

	/********************************************************************
	 * 継続コンテンツ ヘッダを取得 rscrl用
	 ********************************************************************/
	private boolean getRScrlStoryHead(byte[] pbBuf){
		int nOff;
		int nHeadSize;
		try {
			int nR = BSLib.getByte(pbBuf, 24) ;
			int nG = BSLib.getByte(pbBuf, 25) ;
			int nB = BSLib.getByte(pbBuf, 26) ;

			// Colour packs R into the low byte, G into the middle and B into the high byte: R
			// 0x10, G 0x20, B 0x30 give 0x302010.
			m_rgbPageBack = nG << 8 | nR | nB << 16;

			// The int at 0 is the header size; the int at header size + 4 points to the event
			// section, which starts 4 bytes further; the int at header size + 8 points to the
			// plane table, a count followed by one 4-byte plane address per plane. Frame count and
			// frame union are read once the event head is known.
			nHeadSize = BSLib.getInt(pbBuf, 0);		// size of header
			nOff = BSLib.getInt(pbBuf, nHeadSize + 4);
			m_nEventHead = nOff + 4;

			m_nFrameMax = getFrameCount(); // フレーム数を取得

			// rawデータ取得(共通)
			getFrameRectAll(m_rcFrameAll);

			nOff = BSLib.getInt(pbBuf, nHeadSize + 8);	// plane table
			m_nPlaneCnt = BSLib.getInt(pbBuf, nOff);	// num_of_plane
			nOff += 4;
			// Each plane record gives x, y, width, height, tile width and tile height as shorts
			// and attributes as an unsigned short, at fixed offsets from its address.
			for( int i=0; i<m_nPlaneCnt; i++ ){
				m_nPlaneAdr[i] = BSLib.getInt(pbBuf, nOff);
				m_rcPlaneRect[i][0] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_X);
				m_rcPlaneRect[i][1] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_Y);
				m_rcPlaneRect[i][2] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_W);
				m_rcPlaneRect[i][3] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_H);
				m_szPlaneBlk[i][0] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_BLKW);
				m_szPlaneBlk[i][1] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_BLKH);
				m_nPlaneAtr[i] = BSLib.getUShort(pbBuf, m_nPlaneAdr[i] + RSPLANE_ATR);
				nOff += 4;
			}

			// 拡張ページ処理
			if(m_face.checkFileVersionOver(5, 0)){
				// The extension page is created only if none exists, so reloads during expansion
				// keep the expansion stack; setupRScrlPage clears it for a fresh page.
				if(m_rscrlExtentionPage == null){
					m_rscrlExtentionPage = ExtentionPage.initExtentionPage(pbBuf, 4, m_nEventHead);
				}
			}

			return true;

		}catch(Exception e){
		}

		return false;

	}

	// ====================================================================
	// フィットスケール
	// ====================================================================
	private void setRScrlPlaneFitScale(){
		// Chooses the scale for a newly loaded page. Without free scrolling (unless the page
		// demands sequential scroll) the scale is locked to fit and dragging disabled. Otherwise:
		// above fit any saved scale is dropped; at fit a saved smaller scale is restored; below
		// fit the scale is rescaled to the new minimum. Finally the canvas minimum is updated, and
		// at the minimum scale chgRScrlSeqScrl is called to leave sequential scroll.
		m_Touch.setTouchDragEnable(true);

		int nScaleMIN = getRScrlPageScaleMIN();
		// スクロール制限時 => フィット倍率に固定
		if(m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl){
			m_Touch.setTouchDragEnable(false);
			m_nScale = m_nScaleFit;
			m_canvas.m_nScale = m_nScale;
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		}else{
			int nScaleMINsave = m_canvas.getScaleMIN();
			if(m_nScale > m_nScaleFit){
				// フィット表示 or フィット復帰時に初期化
				m_nScaleSave = 0;

			}else if(m_nScale == m_nScaleFit){
				if(m_nScaleSave != 0){
					m_nScale = m_nScaleSave;
					nScaleMINsave = m_nScaleMinSave;
					m_nScaleSave = 0;
					setRScrlSmallScale(nScaleMIN, nScaleMINsave);
				}

			}else{
				setRScrlSmallScale(nScaleMIN, nScaleMINsave);
			}
		}

		if(m_nScale == nScaleMIN && m_fRScrlSeqScrl){
			// 継続スクロール表示を切り替える
			chgRScrlSeqScrl();
		}

		// 最小スケール変更
		m_canvas.setScaleMIN(nScaleMIN);
	}

	private int getRScrlPageScaleMIN(){
		// Smallest scale that shows all of plane 0 on screen, rounded and limited to 100 and to
		// fit. Example: screen 480 x 800 and page 960 x 1200 give 50 and 67, and the smaller, 50,
		// is returned.
		int rateX = (int)(( m_rcScrDisp[2] * 100 / (float)m_rcPlaneRect[0][2] ) + 0.5);
		int rateY = (int)(( m_rcScrDisp[3] * 100 / (float)m_rcPlaneRect[0][3] ) + 0.5);

		rateX = rateX >= rateY ? rateY : rateX;
		if( rateX > 100 ) rateX = 100;

		rateX = rateX > m_nScaleFit ? m_nScaleFit : rateX;
		return rateX;
	}

	private int getRScrlPageScaleMIN(int[] rcScr){
		// Same calculation against a given rectangle instead of the screen.
		int rateX = (int)(( rcScr[2] * 100 / (float)m_rcPlaneRect[0][2] ) + 0.5);
		int rateY = (int)(( rcScr[3] * 100 / (float)m_rcPlaneRect[0][3] ) + 0.5);

		rateX = rateX >= rateY ? rateY : rateX;
		if( rateX > 100 ) rateX = 100;

		rateX = rateX > m_nScaleFit ? m_nScaleFit : rateX;
		return rateX;
	}

	private void setRScrlSmallScale(int nScaleMIN, int nScaleMINsave){
		// Keeps a zoomed-out scale proportional when the minimum changes: the distance below fit
		// is rescaled from the old range to the new one. Example: fit 100, new minimum 50, old
		// minimum 60, scale 80 give (50 x 20) / 40 = 25, so the scale becomes 75. A result of 0
		// saves scale and old minimum for a later restore.
		int nRate;

		// 倍率計算処理
		nRate = (int)(( (m_nScaleFit - nScaleMIN) * (m_nScaleFit - m_nScale) / (float)(m_nScaleFit - nScaleMINsave) ) + 0.5);
		if(nRate == 0){
			m_nScaleSave = m_nScale;
			m_nScaleMinSave = nScaleMINsave;
		}else{
			m_nScaleSave = 0;
		}

		// 倍率更新
		m_nScale = m_nScaleFit - nRate;
		m_canvas.m_nScale = m_nScale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
	}

	//
	// 次のコマのワクへ飛ぶ(コマ割りあるとき専用)
	//
	private int nextRScrlMoveFrameViewer(int[] pptOff, int nBank){

		int[] rcFrm = new int[4];
		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		int nFrmno;
		int nFrmcnt;
		int nScrloffx, nScrloffy;

		// Steps the view through the current frame in reading order and then into the next frame,
		// writing the offset to pptOff. Returns frame number plus one, or 0 once the last frame is
		// done, which nextRScrlFrame turns into a disabled write bank.
		nFrmno = m_nFrameNo[nBank];

		// メインフレームの要求先判断
		if(getRScrlSafetyFrameOff(nFrmno) != 0){
			getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

		}else{
			getFrameRect(nFrmno, rcFrm); // 自動フレーム
			BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
		}

		BSLib.copyPOINT(pptOff, m_ptPageOff[nBank]);

		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrm, rcFrm); // 枠なので自分にたいして使う
		rscrlGetPageOverOffset(rcFrm, rcDisp);

		// スクロール量
		nScrloffx = rcDisp[2]-10;
		// Steps move by the view size minus 10, so successive views overlap by 10 page units; a
		// view 300 wide moves 290.
		nScrloffy = rcDisp[3]-10;

		// Once the view's left edge reaches the frame's left edge, the frame is either finished
		// (its bottom is in view) or the view returns to the right edge one row lower; otherwise
		// it moves left, stopping at the frame's left edge.
		if(pptOff[0] <= rcFrm[0]){
			if( (pptOff[1]+rcDisp[3]) >= (rcFrm[1]+rcFrm[3]) ){
				// 次のフレームへ
				nFrmcnt = getFrameCount();
				if(nFrmcnt == nFrmno + 1){
					return 0;
				}
				nFrmno ++;
				// メインフレームの要求先判断
				if(getRScrlSafetyFrameOff(nFrmno) != 0){
					getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

				}else{
					getFrameRect(nFrmno, rcFrm); // 自動フレーム
					BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
				}
				// 次のフレームの右上を設定
				if( rcFrm[2] >= rcDisp[2] ){
					pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				}else{
					pptOff[0] = rcFrm[0];
				}
				// 上にきせ
				pptOff[1] = rcFrm[1];
			}else{
				// 横移動
				pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				// 縦移動
				if( (pptOff[1]+rcDisp[3]+nScrloffy) > (rcFrm[1]+rcFrm[3]) ){
					// 縦全体をみせる
					if( rcFrm[3] >= rcDisp[3] ){
						pptOff[1] = rcFrm[1]+rcFrm[3]-rcDisp[3];
					}else{
						pptOff[1] = rcFrm[1];
					}
				}else{
					pptOff[1] = pptOff[1] + nScrloffy;
				}
			}
		}else{
			if( (pptOff[0]-nScrloffx) < rcFrm[0] ){
				// 外にでちゃわないように
				pptOff[0] = rcFrm[0];
			}else{
				pptOff[0] = (pptOff[0]-nScrloffx);
			}
		}

		// The final offset is clamped to the page and centred.
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, pptOff, pptOff);
		rscrlGetPageOverOffset(pptOff, rcDisp);
		rcFrm = null;
		return nFrmno + 1;
	}

	/**
	 * 前のコマのワクへ飛ぶ(コマ割りあるとき専用)
	 *
	 * @return 移動先のフレーム番号+1 (0=移動しない)
	 */
	private int prevRScrlMoveFrameViewer(int[] pptOff, int nBank){

		int[] rcFrm = new int[4];
		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		int nFrmno;
		int nScrloffx, nScrloffy;

		// Reverse of nextRScrlMoveFrameViewer: moves right, then up one row at the left edge, then
		// into the previous frame at its bottom-left. Returns frame plus one, or 0 at the top of
		// frame 0.
		nFrmno = m_nFrameNo[nBank];

		// メインフレームの要求先判断
		if(getRScrlSafetyFrameOff(nFrmno) != 0){
			getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

		}else{
			getFrameRect(nFrmno, rcFrm); // 自動フレーム
			BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
		}

		BSLib.copyPOINT(pptOff, m_ptPageOff[nBank]);

		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrm, rcFrm); // 枠なので自分にたいして使う
		rscrlGetPageOverOffset(rcFrm, rcDisp);

		nScrloffx = rcDisp[2]-10;
		nScrloffy = rcDisp[3]-10;

		if( (pptOff[0]+rcDisp[2]) >= (rcFrm[0] + rcFrm[2]) ){

			if( pptOff[1] <= rcFrm[1] ){
				// 前のフレームへ
				if(nFrmno == 0){
					return 0;
				}
				nFrmno--;
				// メインフレームの要求先判断
				if(getRScrlSafetyFrameOff(nFrmno) != 0){
					getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

				}else{
					getFrameRect(nFrmno, rcFrm); // 自動フレーム
					BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
				}
				// フレームの左下に移動
				pptOff[0] = rcFrm[0];
				if( rcFrm[3] >= rcDisp[3] ){
					pptOff[1] = rcFrm[1]+rcFrm[3]-rcDisp[3];
				}else{
					pptOff[1] = rcFrm[1];
				}
			}else{
				// 縦スクロール
				pptOff[0] = rcFrm[0];
				if( (pptOff[1]-nScrloffy) < rcFrm[1] ){
					// 上端
					pptOff[1] = rcFrm[1];
				}else{
					pptOff[1] = pptOff[1]-nScrloffy;
				}
			}
		}else{
			// 横移動
			if( (pptOff[0]+rcDisp[2]+nScrloffx) > (rcFrm[0]+rcFrm[2]) ){
				if( rcFrm[2] >= rcDisp[2] ){
					pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				}else{
					pptOff[0] = rcFrm[0];
				}
			}else{
				pptOff[0] = pptOff[0]+nScrloffx;
			}
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, pptOff, pptOff);
		rscrlGetPageOverOffset(pptOff, rcDisp);
		rcFrm = null;
		return nFrmno + 1;
	}

	private boolean getRScrlFrameRect(int nFrmNo, int[] rcFrame) {
		int nSafetyOff, nPipot;
		int[] rcScreen, rcSafety, rcClip, ptFrame, rcDisp;

		// Returns false for frames out of range. With a safety record, the view position comes
		// from BSLib.calcStepPreviewBounds using the safety and clip rectangles placed at the
		// frame origin and the record's pivot value, and the rectangle becomes the view size at
		// that point; without one the frame rectangle is converted to the current zoom.
		if (nFrmNo < 0 || nFrmNo >= m_nFrameMax) {
			return false;
		}
		if (!getFrameRect(nFrmNo, rcFrame)) {
			return false;
		}
		nSafetyOff = getRScrlSafetyFrameOff(nFrmNo);
		if (nSafetyOff != 0) {
			// セーフティフレームから表示位置を求める
			rcScreen = new int[4];
			rcSafety = new int[4];
			rcClip = new int[4];
			ptFrame = new int[2];
			nPipot = BSLib.getByte(m_pbPage, nSafetyOff + SAFETY_FRMREC_PIPOT);
			rcDisp = new int[4];
			BSLib.copyRECT(rcDisp, m_rcZoomDisp);
			BSLib.setRECT(rcScreen, 0, 0, rcDisp[2], rcDisp[3]);
			rcSafety[0] = BSLib.getShort(m_pbPage, nSafetyOff + SAFETY_FRMREC_X);
			rcSafety[1] = BSLib.getShort(m_pbPage, nSafetyOff + SAFETY_FRMREC_Y);
			rcSafety[2] = m_face.getSafetyFrameW();
			rcSafety[3] = m_face.getSafetyFrameH();
			BSLib.setRECT(rcClip, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());
			BSLib.setRECT(rcSafety, rcFrame[0] + rcSafety[0], rcFrame[1] + rcSafety[1], rcSafety[2], rcSafety[3]);
			BSLib.setRECT(rcClip, rcFrame[0], rcFrame[1], rcClip[2], rcClip[3]);
			if (BSLib.calcStepPreviewBounds(rcScreen, rcSafety, rcClip, nPipot, ptFrame)) {
				rcFrame[0] = ptFrame[0];
				rcFrame[1] = ptFrame[1];
				rcFrame[2] = rcScreen[2];
				rcFrame[3] = rcScreen[3];
			}
			rcScreen = null;
			rcSafety = null;
			rcClip = null;
			ptFrame = null;
		} else {
			BSRScrlZoom.getRScrlZoomRect(rcFrame, m_rcDisp, m_nScaleFit, m_nScale);
		}
		return true;
	}

	private boolean getRScrlFramePoint(int nFrmNo, int[] ptFrame) {
		int[] rcFrame = new int[4];
		int[] rcDisp;
		boolean fStep;

		// Gives a frame's clamped and centred top-left; frames without a safety record are read
		// raw and converted to the current zoom.
		if (getRScrlSafetyFrameOff(nFrmNo) != 0) {
			fStep = getRScrlFrameRect(nFrmNo, rcFrame);
		} else {
			fStep = getFrameRect(nFrmNo, rcFrame);
			BSRScrlZoom.getRScrlZoomRect(rcFrame, m_rcDisp, m_nScaleFit, m_nScale);
		}
		if (!fStep) {
			return false;
		}
		rcDisp = new int[4];
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrame, rcFrame);
		rscrlGetPageOverOffset(rcFrame, rcDisp);
		BSLib.setPOINT(ptFrame, rcFrame[0], rcFrame[1]);
		rcFrame = null;
		return true;
	}

	private int getRScrlFrameScrlTime(int nFrmNo) {
		int nFrmOff;

		// From version 4.0 frame records carry three extra bytes (scroll time, flags, wait time);
		// older files and missing frames give 0.
		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + EVTFRM_RS40_SCRLTIME);
	}

	private int getRScrlFrameFlg(int nFrmNo) {
		int nFrmOff;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + EVTFRM_RS40_FLG);
	}

	private int getRScrlFrameWaitTime(int nFrmNo) {
		int nFrmOff;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + EVTFRM_RS40_WAITTIME);
	}

	private int getRScrlSafetyFrameOff(int nFrmNo) {
		int nFrmOff, nFrmCnt;

		// Returns the offset of frame nFrmNo's safety record, or 0 for files older than 4.0, no
		// event section, no safety table or too few records.
		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		if (m_nEventHead == 0) {
			return 0;
		}
		nFrmOff = BSLib.getInt(m_pbPage, m_nEventHead + EVENTHEAD_SAFETYOFF);
		if (nFrmOff == 0) {
			return 0;
		}
		nFrmOff += m_nEventHead;
		// 先頭4バイトがフレーム数、以降1フレーム5バイト
		nFrmCnt = BSLib.getInt(m_pbPage, nFrmOff);
		if (nFrmCnt <= nFrmNo) {
			return 0;
		}
		return nFrmOff + nFrmNo * SAFETY_FRMREC_SIZE + 4;
	}

	private void judgmentRscrlCondition() {
		// Lets the extension data replace the current event code and parameter when the loaded
		// conditions call for it; PointerInt carries the values in and out.
		if (m_rscrlExtensionData != null && m_rscrlExtensionData.isJudgmentCondition()) {
			PointerInt stepEventNo = new PointerInt(m_nEventcodeId);
			PointerInt stepEventParam = new PointerInt(m_nEventcodeParam);
			if (m_rscrlExtensionData.judgmentCondition(stepEventNo, stepEventParam, m_pbPage, m_nEventHead)) {
				m_nEventcodeId = stepEventNo.get();
				m_nEventcodeParam = stepEventParam.get();
			}
		}
	}

	private void setRScrlConstSeqScrl() {
		// Turns sequential scroll on for pages that demand it and off when free scrolling is
		// disallowed; setupRScrlSeqScrl only saves the current step and returns true, so both
		// branches always switch.
		if (!m_fRScrlSeqScrl) {
			if (m_fRScrlConstSeqScrl && setupRScrlSeqScrl()) {
				m_fRScrlSeqScrl = true;
			}
		} else if (m_face.isNoFreeScroll() && setupRScrlSeqScrl()) {
			m_fRScrlSeqScrl = false;
		}
	}

	private void setupRScrlSndEndAutoStep() {
		int nFrmFlg;

		// Arms the sound-end step only in frame mode, when the current event is a sound and the
		// frame's flags include RS_FRMFLG_SNDAUTOSTEP.
		m_fRScrlSndEndAutoStep = false;
		if (!m_fRScrlSeqScrl && (m_nEventNo == EVENT_SOUND || m_nEventNo == EVENT_SOUNDEFFECT)) {
			nFrmFlg = getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank]);
			if ((nFrmFlg & RS_FRMFLG_SNDAUTOSTEP) != 0) {
				m_fRScrlSndEndAutoStep = true;
			}
		}
	}

	private boolean rscrlSndEndAutoStep() {
		// Fires once when playback is done: loops run out or player released, and no player left.
		// It scrolls to the prepared position or loads the next page, and returns true so the rest
		// of the idle chain is skipped.
		if (m_fRScrlSndEndAutoStep && !m_fRScrlSeqScrl && (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer())
				&& m_media.isPlayerNull()) {
			m_fRScrlSndEndAutoStep = false;
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			} else {
				nextRScrlPage();
			}
			return true;
		}
		return false;
	}

	private void setupRScrlWaitTimeAutoStep() {
		int nWaitTime;

		// Frame wait times are in units of 100 ms; a value of 15 arms 1500 ms.
		m_nRScrlWaitTimeAutoStep = 0;
		if (!m_fRScrlSeqScrl) {
			nWaitTime = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
			if (nWaitTime != 0) {
				// 待ち時間は100ms単位
				m_nRScrlWaitTimeAutoStep = nWaitTime * 100;
			}
		}
	}

	private boolean rscrlWaitTimeAutoStep() {
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
		if (m_nRScrlWaitTimeAutoStep != 0) {
			// Each main loop pass subtracts 20 ms, the length of its sleep, so 1500 ms fires after
			// 75 passes; sequential scrolling cancels the countdown.
			m_nRScrlWaitTimeAutoStep -= 20;
			if (m_nRScrlWaitTimeAutoStep <= 0) {
				m_nRScrlWaitTimeAutoStep = 0;
				if (setupRScrlScroll(0)) {
					setScroll(true);
					m_fScrollBack = false;
				} else {
					nextRScrlPage();
				}
				return true;
			}
		}
		return false;
	}

	private void initRScrlRenderPri() {
		int i;

		for (i = 0; i < m_nPlaneCnt; i++) {
			m_bRenderPri[i] = (byte) i;
		}
	}

	protected void initRScrlRenderFlg() {
		int i;

		// Balloon planes start hidden; only rscrlBalloonRender turns one on.
		for (i = 0; i < m_nPlaneCnt; i++) {
			m_bRenderFlg[i] = RS_RENDERFLG_RAS;
			if ((m_nPlaneAtr[i] & RS_PLANEATR_BALLOON) != 0) {
				m_bRenderFlg[i] = 0;
			}
		}
	}

	public boolean renderRScrl(boolean isAllRender) {
		int nPageX, nPageY, nBank;
		int[] ptOff = new int[2];
		int[] rcDisp = new int[4];
		int[] rcPlane = new int[4];
		boolean fBlank;

		// Draws the displayed bank into m_imgDisp at the offset clamped to the page. When the real
		// offset lies outside the page, the drawn image is moved by the difference so background
		// fills the overflow. isAllRender also copies the result into m_imgOff, which balloons and
		// transitions restore from.
		nBank = m_nRScrlBank;
		nPageX = m_ptPageOff[nBank][0];
		nPageY = m_ptPageOff[nBank][1];

		BSLib.copyPOINT(ptOff, m_ptPageOff[nBank]);
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		BSLib.copyRECT(rcPlane, m_rcPlaneRect[0]);
		fBlank = rscrlGetPageEdgePos(rcPlane, rcDisp, ptOff, ptOff);
		renderRScrlOffscr(m_BSImage.m_imgRSPage, m_BSImage.m_graDisp, ptOff, false);
		if (fBlank) {
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			BSLib.setPOINT(ptOff, 0, 0);
			// Example: offset x -40 on a wide page shifts the image 40 page units, 20 pixels at 50
			// %; for a page narrower than the view the whole offset is used.
			if (nPageX < 0 || rcPlane[2] < rcDisp[2]) {
				ptOff[0] = -nPageX;
			} else if (nPageX > rcPlane[2] - rcDisp[2]) {
				ptOff[0] = rcPlane[2] - rcDisp[2] - nPageX;
			}
			if (nPageY < 0 || rcPlane[3] < rcDisp[3]) {
				ptOff[1] = -nPageY;
			} else if (nPageY > rcPlane[3] - rcDisp[3]) {
				ptOff[1] = rcPlane[3] - rcDisp[3] - nPageY;
			}
			BSLib.zoomPOINT(ptOff, ptOff, m_nScale, 0);
			BSLib.copyOffscr(null, m_BSImage.m_imgOff, ptOff, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		}
		if (isAllRender) {
			// ▼ 全体をm_imgDispからm_graOffにコピー
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
		}
		setUpdate(true);

		return true;
	}

	private boolean renderRScrlOption(int nScale) {
		boolean ret = false;

		// The result is passed as the option flag of the scaled copy; it is true for integral
		// zoom, while the page image is incomplete, and while an event, scroll, drag or
		// multi-touch is in progress.
		if (BSLib.isZoomIntegral(nScale) || (!m_fUseRSImgcash || m_fEvent || m_canvas.isScroll()
					|| m_Touch.m_syncRScrlProc.getTouchDrag() || m_Touch.isMultiTouch())) {
			ret = true;
		}
		return ret;
	}

	private boolean renderRScrlOffscr(Image img, Graphics g, int[] ptPageOff, boolean fRealdisp) {
		int nScale;
		int[] rcDisp, rcDisp2, rcScr, rcPage;
		float nScaleW, nScaleH;
		boolean option, ret = false;

		// Scale relative to the loaded image: display 150 % over a 200 % zoom image gives 75. The
		// visible page area is clipped to the page, sized on screen and mapped into image pixels;
		// for zoom images separate width and height factors make the source fill the target.
		// Returns false when nothing is visible.
		nScale = (int) ((float) (m_nScale * 100) / m_nZoomImageScale);
		option =renderRScrlOption(nScale);
		rcDisp = new int[4];
		rcDisp2 = new int[4];
		rcScr = new int[4];
		rcPage = new int[4];

		BSLib.setRECT(rcDisp, ptPageOff[0], ptPageOff[1], m_rcZoomDisp[2], m_rcZoomDisp[3]);
		BSLib.setRECT(rcPage, 0, 0, m_rcPlaneRect[0][2], m_rcPlaneRect[0][3]);
		if (BSLib.intersectRect(rcDisp, rcDisp, rcPage)) {
			BSLib.zoomRECT(rcDisp2, rcDisp, m_nScale, 0);

			// 表示座標を読み込み画像の倍率に合わせる
			BSLib.zoomRECT(rcDisp, rcDisp, m_nZoomImageScale, 0);

			BSLib.setRECT(rcDisp2, 0, 0, rcDisp2[2], rcDisp2[3]);
			BSLib.setRECT(rcScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
			if (BSLib.intersectRect(rcScr, rcScr, rcDisp2)) {
				BSLib.setRECT(rcScr, m_rcScrDisp[0], m_rcScrDisp[1], rcScr[2], rcScr[3]);
				nScaleW = nScaleH = nScale;
				if(m_nZoomImageScale != 100) {
					BSLib.setRECT(rcPage, 0, 0, img.getWidth(), img.getHeight());
					if (BSLib.intersectRect(rcDisp, rcDisp, rcPage)) {
						nScaleW = (float)(rcScr[2] * 100) / rcDisp[2];
						nScaleH = (float)(rcScr[3] * 100) / rcDisp[3];
					} else {
						return false;
					}
				}
				BSLib.copyScaledOffscr(g, img, rcScr, rcDisp, nScaleW, nScaleH, option, fRealdisp);
				ret = true;
			}
		}
		rcDisp = null;
		rcPage = null;

		return ret;
	}

	private boolean createRScrlImagePage() {
		int i, nPageNo, nScale;

		// 小ページ判定処理
		m_fSmallpage = chkRScrlSmallpage();

		// 小ページ画像キャッシュ設定判定
		m_fRScrlImageCashAble = false;
		// The cache path is used only when the page has small-page balloons and the clip frame
		// area exceeds the display area.
		int area = m_face.getClipFrameW() * m_face.getClipFrameH ();
		int diplay = m_rcRealDisp[2] * m_rcRealDisp[3];
		if ((m_fSmallpage == true) && (area > diplay)) {
			m_fRScrlImageCashAble = true;
		}
		nScale = 100;

		// 拡大利用可能で、ズーム倍率と一致する場合は、
		// 専用の画像を読み込む
		int index = getRScrlScalingPageScaleIndex(m_nScale);
		// When a zoom page suits the current scale its file is loaded to build the image and the
		// base page is reloaded afterwards, so m_pbPage always ends as the base page; if the zoom
		// file fails, the base page is used at scale 100.
		if (index != -1) {
			nScale = m_rscrlExtentionPage.getZoomPageScale(index);
			nPageNo = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, index + 1);
			if (loadRScrlPageFile(nPageNo, false) == false) {
				index = -1;
				nScale = 100;
				if (loadRScrlPageFile(m_nPageNo, true) == false) {
					return false;
				}
			}
		}

		// In cache mode the page bytes and plane tables are copied for createRSImage2 and the
		// small image is built by the image cache; if that fails, the full image is built at scale
		// 100.
		if (m_fRScrlImageCashAble) {
			// 小判画像作成
			m_pbZoomPage = null;
			System.gc();		// VM用メモリ
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			for (i = 0; i < m_nPlaneCnt; i++) {
				m_nZoomPlaneAdr[i] = m_nPlaneAdr[i];
			}
			// 拡大画像を読み込んでいるとき、基本画像を元に戻す
			if (index != -1 && loadRScrlPageFile(m_nPageNo, true) == false) {
				return false;
			}
			if (m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect) == false) {
				nScale = 100;
				createRSImgPage();
			}
		} else {
			createRSImgPage();
			// 拡大画像を読み込んでいるとき、基本画像を元に戻す
			if (index != -1 && loadRScrlPageFile(m_nPageNo, true) == false) {
				return false;
			}
		}

		m_nZoomImageScale = nScale;

		return true;
	}

	/**
	 * 通常の画像読み込み処理
	 */
	protected boolean createRSImgPage() {
		int nPlane, nPlaneW, nPlaneH;
		boolean ret;

		// イメージを開放する
		if (m_BSImage.m_imgRSPage != null) {
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}

		// Builds the full image of plane 0 in one go; success sets m_fUseRSImgcash, which stops
		// the tile renderer.
		nPlane = 0;
		nPlaneW = m_rcPlaneRect[nPlane][2];
		nPlaneH = m_rcPlaneRect[nPlane][3];
		System.gc();
		System.gc();

		m_BSImage.m_imgRSPage = Image.createImage(nPlaneW, nPlaneH);
		m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();

		ret = createRSImage(m_BSImage.m_graRSPage, m_BSImage.m_imgRSPage, nPlane);
		if (ret == false) {
			if (m_BSImage.m_imgRSPage != null) {
				m_BSImage.m_imgRSPage = null;
				m_BSImage.m_graRSPage = null;
			}
		} else {
			m_fUseRSImgcash = true;
		}

		return ret;
	}

	/**
	 * 吹き出し画像読み込み処理
	 */
	protected boolean createRSImgBallon() {
		int nPlane, nPlaneW, nPlaneH;
		boolean ret;

		if (m_BSImage.m_imgBalloon != null) {
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}

		// The balloon's plane is its list parameter; the previous balloon image is recycled before
		// one of the plane's size is made.
		nPlane = m_bBalloonParam[m_nBalloonIndex];
		nPlaneW = m_rcPlaneRect[nPlane][2];
		nPlaneH = m_rcPlaneRect[nPlane][3];
		System.gc();

		m_BSImage.m_imgBalloon = Image.createImage(nPlaneW, nPlaneH);
		m_BSImage.m_graBallon = m_BSImage.m_imgBalloon.getGraphics();


		ret = createRSImage(m_BSImage.m_graBallon, m_BSImage.m_imgBalloon, nPlane);
		if (ret == false) {
			if (m_BSImage.m_imgBalloon != null) {
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_imgBalloon = null;
				m_BSImage.m_graBallon = null;
			}
		}

		return ret;
	}

	/**
	 * 画像読み込み処理（共通）
	 *
	 * @return 画像読み込み結果
	 */
	private boolean createRSImage(final Graphics g, Image img, final int nPlaneNo) {
		int i, ii, nPlane, nBW, nBH, nBlkId, nBlkoff, nBlksize, nBlockW, nBlockH, nPlaneW, nPlaneH, nTbloff, nTblsize;
		int[] ptOff, rcScr, rcBlock;
		byte[] pbWk;
		boolean ret;
		Image imgRSImgcash = null;

		setOptionMenuVisible(false); // 残存処理の表示コントロールボタンを隠す

		try {
			// Decodes plane nPlaneNo tile by tile into g, left to right and top to bottom over
			// rounded-up column and row counts; each tile is decoded from the shared table bytes
			// followed by its own bytes and copied to column times tile width, row times tile
			// height. Example: a plane 1000 wide with 256-wide tiles has 4 columns.
			nPlane = nPlaneNo;
			nPlaneW = m_rcPlaneRect[nPlane][2];
			nPlaneH = m_rcPlaneRect[nPlane][3];

			// 描画元指定領域の確認
			rcScr = new int[4];
			BSLib.setRECT(rcScr, 0, 0, nPlaneW, nPlaneH);

			nBlockW = m_szPlaneBlk[nPlane][0];
			nBlockH = m_szPlaneBlk[nPlane][1];
			nBW = (nPlaneW + nBlockW - 1) / nBlockW;
			nBH = (nPlaneH + nBlockH - 1) / nBlockH;
			nBlkId = 0;

			nTbloff = getRScrlPlaneBlkimgOff(nPlane, 0);
			nTblsize = 0;
			if(nTbloff != 0)
				nTblsize = getRScrlPlaneBlkimgOff(nPlane, 0 + 1) - nTbloff;

			ptOff = new int[2];
			rcBlock = new int[4];

			for (i = 0; i < nBH; i++) {
				for (ii = 0; ii < nBW; ii++) {
					nBlkoff = getRScrlPlaneBlkimgOff(nPlane, nBlkId + 1);
					nBlksize = getRScrlPlaneBlkimgOff(nPlane, nBlkId + 2) - nBlkoff;
					try {
						System.gc();
						pbWk = new byte[nTblsize + nBlksize];
						if (nTblsize > 0)
							System.arraycopy(m_pbPage, nTbloff, pbWk, 0, nTblsize);
						System.arraycopy(m_pbPage, nBlkoff, pbWk, nTblsize, nBlksize);

						imgRSImgcash = Image.createImage(pbWk, 0, pbWk.length);
						BSLib.setPOINT(ptOff, nBlockW * ii, nBlockH * i);
						BSLib.setRECT(rcBlock, 0, 0, imgRSImgcash.getWidth(), imgRSImgcash.getHeight());
						BSLib.copyOffscr(null, imgRSImgcash, ptOff, g, rcBlock, rcScr, false);
					} catch (Exception e) {
						ret = false;
						if (img != null) {
							img.recycle();
						}
						if (imgRSImgcash != null) {
							imgRSImgcash.recycle();
						}
						return ret;
					}

					if (imgRSImgcash != null) {
						imgRSImgcash.recycle();
						imgRSImgcash = null;
					}
					pbWk = null;
					nBlkId++;
				}
			}
			ret = true;
			System.gc();
		} catch (Exception e) {
			ret = false;
			if (img != null) {
				img.recycle();
			}
			if (imgRSImgcash != null) {
				imgRSImgcash.recycle();
			}
		}
		setOptionMenuVisible(true); // 残存処理の表示コントロールボタンを表示
		return ret;
	}

	protected boolean createRSImage2(boolean fPaint) {
		return createRSImage2(m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, fPaint);
	}

	/**
	 * 構図モード時に使用する画像を作成
	 * @param pbPage
	 * @param rcPlane
	 * @param szBlock
	 * @param fPaint
	 * @return 該当描画等が終了したか？
	 */
	protected boolean createRSImage2(byte[] pbPage, int[] rcPlane, int[] szBlock, boolean fPaint) {
		// Incremental image build, one step per call from the main or balloon loop: step 0 locates
		// the next tile, 1 decodes it, 2 pastes it and advances column and row. After the last row
		// m_fUseRSImgcash is set and the page redrawn. Any error parks the state at 99 until
		// setupRScrlPage resets it.
		if (m_fUseRSImgcash) {
			return(true);
		} else if (m_nPlaneRenderStep == 99) {
			return(false);
		}

		boolean fRet = false;
		switch (m_nPlaneRenderStep) {
		case 0:											// ブロック画像属性設定
			try {
				int nPlane = 0;		// 固定
				//分割単位をつくる
				int nBlockW = szBlock[0];
				int nBlockH = szBlock[1];
				m_nBlockW = (rcPlane[2] + nBlockW - 1) / nBlockW;
				m_nBlockH = (rcPlane[3] + nBlockH - 1) / nBlockH;
				m_nTblOff=getRScrlPlaneBlkimgOff(pbPage,nPlane, 0);

				m_nTblSize = 0;
				if (m_nTblOff != 0)
				{
					m_nTblSize=getRScrlPlaneBlkimgOff(pbPage,nPlane, 1)-m_nTblOff;
				}

				// Tile number from column and row: column 2, row 1 with 4 columns is tile 6.
				int nBlkId = m_nPlaneRenderCount[0] + m_nPlaneRenderCount[1] * m_nBlockW;
				m_nBlkOff = getRScrlPlaneBlkimgOff(pbPage,nPlane, nBlkId+1);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pbPage,nPlane, nBlkId+2) - m_nBlkOff;
				BSLib.setPOINT(m_nPlaneRenderOff,m_nPlaneRenderCount[0] * nBlockW,m_nPlaneRenderCount[1] * nBlockH);

				m_nPlaneRenderStep++;
			} catch (Exception e) {
				//インメモリ作成時エラー
				m_fUseRSImgcash = false;
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;
		case 1:											// ブロック画像作成
			try {
				//インメモリの作成
				System.gc();
				byte[] pbWk=new byte[m_nTblSize+m_nBlkSize];

				//テーブル情報をコピー
				if (m_nTblSize>0)
				{
					System.arraycopy(pbPage, m_nTblOff , pbWk, 0, m_nTblSize);
				}
				//データをコピー
				System.arraycopy(pbPage, m_nBlkOff , pbWk, m_nTblSize, m_nBlkSize);
				m_BSImage.m_imgCash = Image.createImage(pbWk, 0, pbWk.length);
				m_nPlaneRenderStep++;
			} catch (Exception e) {
				//インメモリ作成時エラー
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;

		case 2:		// ブロック画像貼り付け
			try {
				int[] rcBlock = new int[4];		// [nLeft, nTop, nWidth, nHeight]
				BSLib.setRECT(rcBlock, 0, 0, m_BSImage.m_imgCash.getWidth(), m_BSImage.m_imgCash.getHeight());

				// 画像貼り付け
				BSLib.copyOffscr(null, m_BSImage.m_imgCash, m_nPlaneRenderOff, m_BSImage.m_graRSPage, rcBlock, rcPlane, false);

				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}

				int x=m_nPlaneRenderCount[0];

				if (x + 1 < m_nBlockW)
				{
					m_nPlaneRenderCount[0]++;
				} else {
					m_nPlaneRenderCount[0] = 0;
					m_nPlaneRenderCount[1]++;
				}

				// Every pasted tile redraws the screen so the page appears progressively.
				paintRSImageable(fPaint);

				if (m_nPlaneRenderCount[1] >= m_nBlockH) {
					// すべて完成
					m_fUseRSImgcash = true;		// 分割データでの描画が完了
					paintRSImageable(fPaint);
				}
				fRet = true;

				m_nPlaneRenderStep = 0;
				m_nBlkOff=0;
				m_nBlkSize=0;
				System.gc();
			} catch (Exception e) {
				//CG貼り付け失敗
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;
		}

		return(fRet);
	}

	private void paintRSImageable(boolean fPaint) {//!< 画像データの1ページ分完成時の処理
		clearImageDisp();
		renderRScrl(true);

		if (fPaint) {
			setUpdate(true);
			repaint();
		} else {
			setUpdate(false);
		}
	}

	/**
	 * スクロールのセットアップを行う
	 * @param nMode
	 * @return
	 */
	private boolean setupRScrlScroll(int nMode) {
		// Prepares an animation from the displayed bank to the write bank; false when the write
		// bank is invalid. The duration is the display distance divided by 4 and doubled, capped
		// at 600 ms: 500 pixels give 250 ms. Mode 0 uses the displayed frame's scroll time and
		// mode 1 the write bank's, when set, in 100 ms units; mode 2 keeps the distance time and
		// mode 3 forces 100 ms.
		setScroll(false);

		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;
		if (!m_fEnableOffscr[nWritebnk]) {
			return (false);
		}
		setupRScrlScrollPage();
		int len = BSLib.pointLength(m_ptScrlBeginDisp, m_ptScrlEndDisp);
		m_nScrollMillis = System.currentTimeMillis();
		m_nScrlTime = (len >> 2) * 2;
		if (m_nScrlTime > 600)
			m_nScrlTime = 600;
		m_nScrlCount = 0;

		if (nMode != 2) {
			int nSt = 0;
			if (nMode == 0) {
				nSt = getRScrlFrameScrlTime(m_nFrameNo[nDispbnk]);
			} else if (nMode == 1) {
				nSt = getRScrlFrameScrlTime(m_nFrameNo[nWritebnk]);
			} else {
				nSt = 1;
			}
			if (nSt != 0) {
				m_nScrlTime = nSt * 100;
			}
		}

		return (true);
	}

	/**
	 * スクロールの開始・終了位置を設定し、
	 * 表示座標系に変換する
	 */
	public void setupRScrlScrollPage() {
		// Both ends are converted relative to the displayed bank's display offset, so the start is
		// the screen origin and the end is the target relative to it.
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		BSLib.copyPOINT(m_ptScrlBegin, m_ptPageOff[nDispbnk]);
		BSLib.copyPOINT(m_ptScrlEnd,   m_ptPageOff[nWritebnk]);

		// 対応座標にセット
		posPageToDisp(m_ptScrlBegin, m_ptScrlBeginDisp, nDispbnk);
		posPageToDisp(m_ptScrlEnd, m_ptScrlEndDisp, nDispbnk);

		BSLib.copyPOINT(m_ptScrlDisp, m_ptScrlBeginDisp);
	}

	/**
	 * スクロール メイン処理
	 */
	protected boolean scrollRScrl() {
		// Returns false when no scroll runs. While running, the offset is interpolated linearly
		// from elapsed time: begin x 0, end 300, duration 250, elapsed 125 give 150. A matching
		// key jumps to the end. Once elapsed time passes the duration, banks flip, the page is
		// redrawn, the next frame prepared, a bookmark saved and frame events armed.
		if (!m_canvas.isScroll()) {
			return false;
		}
		m_canvas.closeOptionMenu();

		int ptScrl[] = new int[2];
		int nDispbnk = m_nRScrlBank;

		// The downloader thread is told to wait while the animation runs and released when it
		// ends.
		m_dl.setDLThreadWaitFlag(true);
		if (m_nScrlCount <= m_nScrlTime) {
			m_nScrlCount = (int)(System.currentTimeMillis() - m_nScrollMillis);
			int nKeycode = m_canvas.getKeyCode();
			if (m_nScrlCount > m_nScrlTime
					|| ((!m_fScrollBack) && (nKeycode == KEY_DOWN || nKeycode == KEY_SELECT))
					|| (m_fScrollBack && nKeycode == KEY_UP)) {
				m_nScrlCount = m_nScrlTime;
			}
			if (m_nScrlCount > m_nScrlTime) {
				m_nScrlCount = m_nScrlTime;
			}
			// A zero duration is raised to 1 so the interpolation never divides by zero.
			if (m_nScrlTime == 0) {
				m_nScrlTime = 1;
			}

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);	// バッファをクリア
			ptScrl[0] = (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[0];
			ptScrl[1] = (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[1];
			setPageOffset(ptScrl, nDispbnk);				// 座標修正
			renderRScrl(false);							// 再描画

			// The increment pushes the counter past the duration after the final frame, so the
			// next call takes the finishing branch.
			m_nScrlCount++;
		} else {
			setScroll(false);
			m_dl.setDLThreadWaitFlag(false);

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			flipRScrlOffscr();
			renderRScrl(true);
			setUpdate(true);
			repaint();
			nextRScrlFrame();
			saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);				// 途中までブックマーク保存
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep();
		}

		resetKeyCode();
		setUpdate(true);
		return (true);
	}

	public void setRScrlScrollMillis(long suspendtime) {
		// Moves the start time forward by the time spent suspended, so the animation resumes where
		// it stopped.
		m_nScrollMillis += suspendtime;
	}

	/**
	 * ドラッグスクロールの描画を行う
	 * @param ptOff
	 * @param nDispbnk
	 * @param fAllRender
	 */
	public void dragScrollRScrlRender(int[] ptOff, int nDispbnk, boolean fAllRender) {
		// Skipped during a rotation; otherwise the bank's offset is set and the page redrawn at
		// once.
		if (m_canvas.isRotationExec()) {
			// 回転中
			return;
		}

		int point[] = new int[2];
		BSLib.copyPOINT(point, ptOff);

		// DLのバッファをクリア
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		// 座標修正
		setPageOffset(point, nDispbnk);
		// 再描画
		renderRScrl(fAllRender);
		repaint();
	}

	/**
	 * ドラッグスクロール終了時の描画(全体描画)を行う
	 * @param ptOff
	 * @param nDispbnk
	 */
	public void dragScrollRScrlRenderEnd(int[] ptOff, int nDispbnk) {
		dragScrollRScrlRender(ptOff, nDispbnk, true);
	}

	/**
	 * 構図の次のコマを設定
	 */
	protected void nextRScrlFrame() {
		int ptOffPage[] = new int[2];
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		int nFrm = 0;
		// Below fit scale the next target is the frame after those now mostly visible; at or above
		// fit the view steps inside the current frame. A 0 result disables the write bank, which
		// stops forward scrolling and makes callers change page.
		if (m_nScaleFit > m_nScale) {
			nFrm = nextRScrlAreaFrameViewer(ptOffPage);
		} else {
			nFrm = nextRScrlMoveFrameViewer(ptOffPage, nDispbnk);
		}

		if (nFrm != 0) {
			nFrm--;
			nextRScrlFrame2(ptOffPage, nFrm);
		} else {
			m_fEnableOffscr[nWritebnk] = false;
		}

		ptOffPage = null;
	}

	/**
	 * 次のコマの位置を書き込み側のオフスクリーンに設定する
	 * @param ptOffPage
	 * @param nFrm
	 */
	private void nextRScrlFrame2(int[] ptOffPage, int nFrm) {
		int nWritebnk = m_nRScrlBank ^ 1;
		setPageOffset(ptOffPage, nWritebnk);
		// -1 keeps the write bank's frame number, as sequential scroll steps are not tied to a
		// frame.
		if (nFrm != -1) {
			m_nFrameNo[nWritebnk] = nFrm;
		}
		m_fEnableOffscr[nWritebnk] = true;
	}

	/**
	 * 前のコマを設定
	 */
	private void prevRScrlFrame() {
		int ptOffPage[] = new int[2];
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		int nFrm = 0;
		if (m_nScaleFit > m_nScale) {
			nFrm = prevRScrlAreaFrameViewer(ptOffPage);
		} else {
			nFrm = prevRScrlMoveFrameViewer(ptOffPage,nDispbnk);
		}

		if (nFrm != 0) {
			nFrm--;
			setPageOffset(ptOffPage, nWritebnk);
			m_nFrameNo[nWritebnk] = nFrm;
			m_fEnableOffscr[nWritebnk] = true;
		} else {
			m_fEnableOffscr[nWritebnk] = false;
		}
	}

	/**
	 * 動画進行イベント
	 * @param nEvtno
	 * @param nEvtparam
	 * @return イベント有無
	 */
	private boolean setupRScrlevent(int nEvtno, int nEvtparam) {
		// Clears all event state, then prepares event nEvtno with parameter nEvtparam. Sound
		// events play at once and leave m_fEvent false; the others set m_fEvent so procRScrlevent
		// runs them. Backlight without vibration is dropped when backlight control is unavailable,
		// and background vibration when vibration is. Any event left sets m_fEventReady for the
		// next pass.
		m_fEvent=false;
		m_nEventNo=0;
		m_nEventParam=0;
		m_nEventCount=0;
		m_nEventCount2=0;
		m_nEventTime=0;
		m_nEventVibration=0;
		m_fEventTimerFirst=false;
		m_nEventBkltSpeed=0;
		m_nEventBkltCount=0;
		m_fEventBkltWithVib=false;
		m_fEventDispDisenable=false;

		if (nEvtno == 0) return(m_fEvent);
		m_nEventNo = nEvtno;

		switch (m_nEventNo) {
		case EVENT_VIB05:		// 振動
			// Fixed vibration lengths are divided by 10; variable ones use the parameter times
			// 100.
			m_nEventTime=5000/10;
			m_fEvent = true;
			break;
		case EVENT_VIB10:		// 振動
			m_nEventTime=10000/10;
			m_fEvent = true;
			break;
		case EVENT_VIB01:		// 振動
			m_nEventTime=1000/10;
			m_fEvent = true;
			break;
		case EVENT_VIB03:		// 振動
			m_nEventTime=3000/10;
			m_fEvent = true;
			break;
		case EVENT_SOUND:		// サウンド
			rscrlSoundEvent(nEvtparam,0);//サウンド再生
			break;
		case EVENT_URLJUMP:		// URL
			// Material numbers in the data are one-based, so URL, phone and mail events store the
			// parameter minus one.
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		case EVENT_VIBVAL:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case EVENT_BACKLIGHT:		// バックライト
			// The backlight parameter packs a vibrate flag, a speed index into BKLT_SPDTBL and a
			// blink count minus one.
			m_fEventBkltWithVib=BSLib.int2bool((nEvtparam & BKLT_WITHVIB) >> BKLT_WITHVIB_SHT);
			m_nEventBkltSpeed=(nEvtparam & BKLT_SPEED) >> BKLT_SPEED_SHT;
			m_nEventBkltCount=(((nEvtparam & BKLT_COUNT) >> BKLT_COUNT_SHT) + 1);
			m_fEvent = true;
			break;
		case EVENT_SCRVIB:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case EVENT_VIBVIB:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case EVENT_MOVE:	// ページジャンプ
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case EVENT_SOUNDEFFECT:	// サウンド(再生回数指定)
			// The low byte of the parameter is the sound number and the next byte its flags.
			rscrlSoundEvent(nEvtparam & 0xff,(nEvtparam >> 8) & 0xff);//サウンド再生
			break;
		case EVENT_EXPANDPAGE:	// 拡大
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case EVENT_REFRESHFLG:	// 拡張データ
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case EVENT_PHONETO:	// 電話発信
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		case EVENT_MAILTO:	// メール送信
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		default:
			break;
		}

		if (m_nEventNo != 0) {
			switch (m_nEventNo)
			{
			case EVENT_BACKLIGHT:
				if (!m_fEventBkltWithVib) {
					if (!m_media.isBacklightEnable()) {
						m_nEventNo = 0;
					}
				}
				break;
			case EVENT_VIBVIB:
				if (!m_media.isVibrationEnable()) {
					m_nEventNo = 0;
				}
				break;
			}
		}

		if (m_nEventNo != 0)// イベントがあった
		{
			m_fEventReady=true;// イベント発生待ち状態に
			m_fEventTimerFirst=true;
		}
		return(m_fEvent);
	}

	
	/**
	 * 動画進行イベント メイン
	 */
	private void readyRScrlevent() {
		// Runs at most one waiting event per call, and not while a sequential scroll message is
		// pending.
		if (m_fRScrlSecScrlEndMes || m_fRScrlSecScrlBeginMes || !m_fEventReady) return;

		// イベント待ち
		m_fEventReady=false;// フラグオフ
		// イベント処理開始
		resetKeyCode();
		procRScrlevent();
		setUpdate(true);
	}

	private void procRScrlevent() {
		// イベント実行
		m_canvas.pushProc(PROC_RSCRLEVENT);
		setUpdate(true);
		repaint();

		try {
			// イベントループ開始
			setProcLoop(getProcSP()-1, true);
			while (isProcLoop(getProcSP()-1)) {

				if (m_canvas.isSuspending()) {
					m_canvas.waitRun();
					continue;
				}
				onRScrlRotaiton();

				if (!isUpdate()) {
					// イベント処理
					switch (m_nEventNo) {
					case EVENT_VIB05:
					case EVENT_VIB10:
					case EVENT_VIB01:
					case EVENT_VIB03:
					case EVENT_VIBVAL:
					case EVENT_SCRVIB:
					case EVENT_VIBVIB:
						setOptionMenuVisible(false);
						rscrlVibrationEvent();
						break;
					case EVENT_SOUND:
						rscrlSoundEvent(m_nEventParam,1);
						m_fEvent=false;
						break;
					case EVENT_URLJUMP:
						rscrlUrlEvent(m_nEventParam);
						m_fEvent=false;
						break;

					case EVENT_BACKLIGHT:
						setOptionMenuVisible(false);
						rscrlBacklightEvent();
						break;

					case EVENT_MOVE: // ページジャンプ
						rscrlPagejump(m_nEventParam, 0, null);
						m_fEvent=false;
						break;

					case EVENT_EXPANDPAGE:
						rscrlExpandPage(m_nEventParam);
						m_fEvent=false;
						break;

					case EVENT_REFRESHFLG:
						if (m_rscrlExtensionData != null) {
							m_rscrlExtensionData.updateConditionFlag(m_nEventParam, m_pbPage, m_nEventHead);
						}
						m_fEvent=false;
						break;

					case EVENT_PHONETO:
						rscrlPhoneToEvent(m_nEventParam);
						m_fEvent=false;
						break;

					case EVENT_MAILTO:
						rscrlMailToEvent(m_nEventParam);
						m_fEvent=false;
						break;

					default:
						break;
					}
					// イベントを終了するかを判定
					if (!m_fEvent) {
						setProcLoop(getProcSP()-1, false);
					}
					if (!isProcLoop(getProcSP() - 1))// ループ終了
					{
						setUpdate(false);
						continue;
					}

					if (isUpdate()) repaint();
				}

				Thread.sleep(1000 / 25);
			}

		} catch (InterruptedException e) {}

		setOptionMenuVisible(true);
		m_canvas.popProc();
	}

	/**
	 * イベントの画面描画を行う
	 * @param g 対象のGraphics
	 * @param nIndex 画面番号
	 */
	public void paintRScrlevent(Graphics g, int nIndex) {
		if (!m_fEvent) {
			return;
		}
		boolean fOption = true;
		if (m_face.isWideMode()) {
			g.drawCanvasTurn(180.0F, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		switch (m_nEventNo) {
		case EVENT_VIB05:
		case EVENT_VIB10:
		case EVENT_VIB01:
		case EVENT_VIB03:
		case EVENT_VIBVAL:
		case EVENT_SCRVIB:
		case EVENT_VIBVIB:
		case EVENT_BACKLIGHT:
			int ptOff[] = new int[2];
			// The shake moves the image by 2 pixels either way along x in wide mode and along y
			// otherwise; during a backlight blink the dimmed copy in m_imgBf is drawn, or plain
			// grey when that buffer is missing.
			if (m_face.isWideMode()) {
				BSLib.setPOINT(ptOff, m_nEventVibration * 2, 0);
			} else {
				BSLib.setPOINT(ptOff, 0, m_nEventVibration * 2);
			}
			if (!m_fEventDispDisenable) // 振動イベント
			{
				BSLib.copyOffscr(null, m_BSImage.m_imgDisp, ptOff, g,m_rcDisp, m_rcScrDisp, fOption);
			} else if (m_BSImage.m_graBf != null) {
				BSLib.copyOffscr(null, m_BSImage.m_imgBf, ptOff, g,m_rcDisp, m_rcScrDisp, fOption);
			} else {
				BSLib.fillOffscr(null, g, 0x808080, m_rcDisp, m_rcScrDisp, true);
			}
			ptOff = null;
			break;
		default:
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, fOption);
			break;
		}
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * 構図の振動イベントの処理
	 */
	private void rscrlVibrationEvent() {
		scrlVibrationEvent();
	}

	private void rscrlUrlEvent(int nMatno) {
		scrlUrlJump(nMatno);
	}

	private void rscrlPhoneToEvent(int nMatno) {
		if (getScrlMatrial(nMatno)) {
			String strUrl = null;
			try {
				// The material bytes become a string in the platform default charset.
				strUrl = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} catch (Exception e) {
			}

			if (strUrl != null) {
				m_menu.phoneTo(strUrl);
			}
			m_pbMaterialbuf = null;
		}
	}

	private void rscrlMailToEvent(int nMatno) {
		if (getScrlMatrial(nMatno)) {
			String strUrl = null;
			try {
				strUrl = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} catch (Exception e) {
			}

			if (strUrl != null) {
				m_menu.mailTo(strUrl);
			}
			m_pbMaterialbuf = null;
		}
	}

	private void rscrlBacklightEvent() {
		scrlBacklightEvent();
	}

	private boolean getRScrlMaterial(int nMatno) {
		return getScrlMatrial(nMatno);
	}

	private void rscrlSoundEvent(int nSndNo, int nSndFlg) {
		// Sound numbers are one-based. In the flags the low four bits give the loop count minus
		// one (0x03 plays 4 times) and bit 0x10 asks for 255 loops; with sound number 0, bit 0x80
		// stops the current sound.
		if (nSndNo != 0) {
			if (getRScrlMaterial(nSndNo - 1)) {
				int nLoop = (nSndFlg & 0xf) + 1;
				if ((nSndFlg & 0x10) != 0) {
					nLoop = 255;
				}
				// 素材データを復号
				BSObfuscate.fileDecryption(m_face, m_pbMaterialbuf, 0, 0, OBFUSCATE_MATRIAL);
				if (m_media.setupSound(m_pbMaterialbuf, nLoop, false)) {
					if (m_media.isSoundEnable()) {
						m_media.startSound();
					}
				}
				// The material buffer is released whether or not playback started.
				m_pbMaterialbuf = null;
			}
		} else {
			if ((nSndFlg & 0x80) != 0) {
				m_media.stopSound();
			}
		}
	}

	
	/**
	 * [R]ｲﾝｲﾍﾞﾝﾄ設定
	 * @return  ｲﾍﾞﾝﾄ処理有り無し
	 */
	private boolean setupRScrlInsideEvent()
	{
		// Inside events fire by position, only in frame mode. Records are checked from last to
		// first; fired ones are skipped, and one qualifies when at least half its area is on
		// screen or, if frame-bound, when its frame is shown, which also ends the search. Each
		// check rewrites the m_nEventcode fields, so the event set up is the last record examined,
		// and only if it qualified.
		if( m_fRScrlSeqScrl != false ) {
			return false;
		}
		
		int nEvtcnt = getScrlInsideEventCount();
		if( nEvtcnt == 0 ) {
			return false;
		}
		
		int rcDisp[] = new int[4];
		int rcEvt[] = new int[4];
		int rcDst[] = new int[4];
		BSLib.setRECT(rcDisp,0,0,m_rcZoomDisp[2],m_rcZoomDisp[3]);
		
		boolean fEventGo = false;
		m_nEventcodeId = 0;
		m_nEventcodeParam = 0;
		m_nEventcodeDependFrame = 0;
		for( int i=nEvtcnt-1 ; i>=0 ; i-- ) {
			if( BSLib.getBit(m_bInsideFlg,0,i) != false ){
				continue;
			}
			
			getScrlInsideEventRect(i,rcEvt);
			rectPageToDisp(rcEvt,rcEvt,m_nRScrlBank);
			if( BSLib.intersectRect(rcDst,rcDisp,rcEvt) == false ) {
				continue;
			}
			
			// Example: an event 100 x 100 needs an on-screen overlap of at least 5000.
			int nEvtArea = rcEvt[2]*rcEvt[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			fEventGo = false;
			
			getScrlInsideEventCode(i);
			if( m_nEventcodeDependFrame == 0 ) {
				if( nCrossArea >= nEvtArea/2 ) {
					fEventGo = true;
				}
			} else {
				if( m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame-1 ) {
					fEventGo = true;
				}
			}
			
			if( fEventGo == false ) {
				continue;
			}
			BSLib.setBit(m_bInsideFlg,0,i,true);
			
			if( m_nEventcodeDependFrame != 0 ) {
				break;
			}
		}
		
		boolean fResult = false;
		if( m_nEventcodeId != 0 && fEventGo != false ) {
			fResult = setupRScrlevent(m_nEventcodeId,m_nEventcodeParam);
		}
		rcDisp = rcEvt = rcDst = null;
		
		return fResult;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ処理
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @return  true:正常終了, false:異常終了
	 */
	private boolean procRScrlballoon(boolean fSmallpage)
	{
		// Shows the balloons covering the view in a nested loop under PROC_RSCRLBLN; returns false
		// without looping for files older than 3.3 or when no balloon qualifies. The loop polls
		// every 40 ms, keeps building the page image and blinks click frames while handling
		// balloon keys and option menu.
		if( setupRScrlballoon(fSmallpage) == false ) {
			return false;
		}
		
		m_canvas.pushProc(PROC_RSCRLBLN);
		setUpdate(true);
		repaint();
		
		try
		{
			setProcLoop(getProcSP()-1,true);
			while( isProcLoop(getProcSP()-1) != false )
			{
				onRScrlRotaiton();
				m_Touch.m_syncRScrlProc.setExecThread(true);
				if( m_canvas.isSuspending() == false ) {
					if(isUpdate() == false ) {
						readyRScrlevent();
						createRSImage2(false);
						if( beginRScrlSeqScrlMesbox() == false && rscrlDialogSelectedIndex() == false ) {
							scrlClickFrameBlink();
							keyCheckRScrlballoon();
							optionMenuRScrlballoon();
						}
						if( isProcLoop(getProcSP()-1) == false ) {
							setUpdate(false);
							break;
						}
						
						if( isUpdate() != false ) {
							repaint();
						}
					}
				} else {
					m_canvas.waitRun();
				}
				m_Touch.m_syncRScrlProc.setExecThread(false);
				Thread.sleep(40);
			}
		}
		catch (InterruptedException e) {
		}
		
		exitRScrlballoon();
		m_canvas.popProc();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ描画処理
	 * @param g  Graphicsｸﾗｽ
	 * @param nIndex  表示バルーンインデックス
	 */
	public void paintRScrlballoon(Graphics g,int nIndex)
	{
		if( m_face.isWideMode() ) {
			g.drawCanvasTurn(180f,m_rcRealDisp[2]/2,m_rcRealDisp[3]/2);
		}

		BSLib.copyOffscr(null,m_BSImage.m_imgDisp, null,g, m_rcDisp,m_rcScrDisp, true );
		putRScrlSeqScrlIcon(g,nIndex);

		// Click frame highlights are skipped while a rotation runs.
		if( m_canvas.isRotationExec() == false ) {
			fillScrlClickFrame(m_nRScrlBank,g,true);
			paintScrlClickFrame(m_nRScrlBank,g,true);
		}
		
		if( m_face.isWideMode() ) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ処理 早送り、戻し、終了キー対応
	 * @return ｷｰがﾊﾞﾙｰﾝの関係ｷｰかどうか
	 */
	private boolean keyCheckRScrlballoon()
	{
		boolean fResult = false;
		
		if( m_fEventReady != false ) {
			return false;
		}
		
		// UP and DOWN walk the list and end the session past either end; LEFT and RIGHT end it and
		// hand the key back to the viewer; SELECT runs a clickable balloon's event or advances
		// past a plain one; BACK ends the session.
		switch( m_canvas.getKeyCode() )
		{
			case KEY_UP:
				if( rscrlPrevBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;
			case KEY_DOWN:
				if( rscrlNextBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;

			case KEY_LEFT:
			case KEY_RIGHT:
				rscrlEndBalloon();
				m_fBlnEndKey = true;
				m_nBlnEndKey = m_canvas.getKeyCode();
				setProcLoop(getProcSP()-1,false);
				fResult = true;
				break;

			case KEY_SELECT:
			case KEY_EXECUTION:
				if( isScrlBalloonClickEvent() != false ) {
					int nIdx = m_bBalloonList[m_nBalloonIndex];
					if( getScrlClickEventCode(nIdx) != false ) {
						setupRScrlevent(m_nEventcodeId,m_nEventcodeParam);
						if( m_nEventcodeId == EVENT_MOVE || m_nEventcodeId == EVENT_EXPANDPAGE ) {
							rscrlEndBalloon();
							setProcLoop(getProcSP()-1,false);
						}
						fResult = true;
					}
					break;
				}
				if( rscrlNextBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;
			case KEY_BACK:
				rscrlEndBalloon();
				setProcLoop(getProcSP()-1,false);
				fResult = true;
				break;
			default:
				break;
		}
		resetKeyCode();
		
		return fResult;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ設定 
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @return  true:正常設定, false:異常設定
	 */
	private boolean setupRScrlballoon(boolean fSmallpage)
	{
		if( m_face.checkFileVersionOver(3,3) == false ) {
			return false;
		}
		
		// The list is built for the current view, the first balloon drawn and any pending end key
		// cleared.
		if( createRScrlballoonList(fSmallpage,false) == false ) {
			return false;
		}

		rscrlBalloonRender();

		m_fBlnEndKey = false;
		m_nBlnEndKey = 0;
		resetKeyCode();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ後始末
	 */
	private void exitRScrlballoon()
	{
		initRScrlRenderFlg();
	}

	/**
	 * [R]ﾊﾞﾙｰﾝﾘｽﾄ作成
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @param fCheckExist  true:存在するかのみ, false:バルーンリスト作成
	 * @return  true:新しい表示,False:新しいバルーン無し
	 */
	public boolean createRScrlballoonList(boolean fSmallpage,boolean fCheckExist)
	{
		int rcDst[] = new int[4];
		int rcClick[] = new int[4];
		int rcPage[] = new int[4];
		m_fWithSmallpage = fSmallpage;
		
		int rcDisp[] = new int[4];
		BSLib.copyRECT(rcDisp,m_rcZoomDisp);
		// The view rectangle is converted to page units for the overlap tests.
		BSLib.setRECT(rcPage,0,0,rcDisp[2],rcDisp[3]);
		rectDispToPage(rcPage,rcPage,m_nRScrlBank);
		
		// バルーンリスト作成
		m_nBalloonListCount = 0;
		// Starts at the index left by an expanded-page restore, or at 0.
		m_nBalloonIndex = m_nExpandBallonIndex;
		m_nExpandBallonIndex = 0;
		int nClickcnt = getScrlClickEventCount();
		for( int i=0 ; i<nClickcnt ; i++ ) {
			getScrlClickEventRect(i,rcClick);
			if( BSLib.intersectRect(rcDst,rcPage,rcClick) == false ) {
				continue;
			}
			// バルーンリストに追加する条件
			int nClickArea = rcClick[2]*rcClick[3];
			int nDispArea = rcDisp[2]*rcDisp[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			if( getScrlClickEventCode(i) == false ) {
				continue;	// イベントコードが取得できなかった
			}
			
			// Normal mode skips small-page balloons (dependent frame 255). A free balloon, or any
			// balloon during sequential scroll, is added when half of it or half of the view is
			// covered; a frame-bound one is added on its frame when any part shows, and on other
			// frames only below fit scale when half of it shows. Small-page mode keeps only the
			// first 255 balloon.
			if( fSmallpage == false ) {
				// 通常
				if( m_nEventcodeDependFrame == 255 ) {
					continue;	// 常に小コマ表示
				}
				boolean fAddlist = false;
				if( m_nEventcodeDependFrame == 0 || m_fRScrlSeqScrl != false ) {
					if( nCrossArea >= nClickArea/2 || nCrossArea >= nDispArea/2 ) {
						fAddlist = true;
					}
				} else {
					if( m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame-1 ) {
						if( nCrossArea > 0 ) {
							fAddlist = true;
						}
					} else {
						if( m_nScaleFit > m_nScale ) {
							if( nCrossArea >= nClickArea/2 ) {
								fAddlist = true;
							}
						}
					}
				}
				if( fAddlist == false ) {
					continue;	// 追加する必要無し
				}
			} else {
				// 小コマ
				if( m_nEventcodeDependFrame != 255 ) {
					continue;	// 小コマ以外の処理は除外
				}
			}
			
			// With fCheckExist set, the first qualifying balloon returns true at once and nothing
			// is added.
			if( fCheckExist != false ) {
				// フラグチェックのみ
				return true;
			}
			
			addRScrlballoonList(i,m_nEventcodeId,m_nEventcodeParam);			
			if( m_nBalloonListCount == BALLOONLIST_MAX ) {
				break;
			}
			if( fSmallpage != false ) {
				break;
			}
		}

		rcPage = rcDst = rcClick = null;

		return (m_nBalloonListCount!=0)? true : false;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝﾘｽﾄに追加する
	 * @param nBalloonNo  バルーンNo.
	 * @param nAtr  属性
	 * @param nParam  パラメータ
	 */
	private void addRScrlballoonList(int nBalloonNo,int nAtr,int nParam)
	{
		// 通常リストに追加する場合のみ同一のものを追加しない
		if( nAtr == 0 ) {
			// Plane balloons with the same plane are added only once; the values are stored as
			// bytes.
			for( int i=0 ; i<m_nBalloonListCount ; i++ ) {
				if( m_bBalloonAtr[i] == 0 && m_bBalloonParam[i] == nParam ) {
					return;
				}
			}
		}
		m_bBalloonList[m_nBalloonListCount] = (byte)nBalloonNo;
		m_bBalloonAtr[m_nBalloonListCount] = (byte)nAtr;
		m_bBalloonParam[m_nBalloonListCount] = (byte)nParam;
		m_nBalloonListCount++;
	}

	/**
	 * [R]小コマ処理の有無を返す 
	 * @return  true:存在する, False:存在しない
	 */
	private boolean chkRScrlSmallpage()
	{
		int rcClick[] = new int[4];

		int nClickcnt = getScrlClickEventCount();
		for( int i=0 ; i<nClickcnt ; i++ ) {
			getScrlClickEventRect(i,rcClick);
			if( getScrlClickEventCode(i) == false ) {
				continue;	// イベントコードが取得できなかった
			}
			
			if( m_nEventcodeDependFrame == 255 ) {
				return true;	// 常に小コマ表示
			}
		}
		
		return false;
	}

	/**
	 * [R]バルーンレンダリング 
	 */
	private void rscrlBalloonRender()
	{
		// Draws the current plane balloon over the page: only its plane is flagged, the display is
		// cleared to background or restored from m_imgOff, the plane image is built and drawn
		// either centred at a fitting scale or at its page position scaled by m_nScale. Clickable
		// balloons are not drawn here.
		if( m_bBalloonAtr[m_nBalloonIndex] != 0 ) {
			return;	// フレーム以外は表示していない
		}

		int rcDisp[] = new int[4];
		int nPlane = m_bBalloonParam[m_nBalloonIndex];
		int nBank = m_nRScrlBank;

		// 描画フラグを対象プレーンのみに設定
		initRScrlRenderFlg();
		m_bRenderFlg[nPlane] |= RS_RENDERFLG_RAS;

		//背景色で初期化
		if( ( m_nPlaneAtr[nPlane] & RS_PLANEATR_BACKCLR ) != 0 ) {
			// 背景フラグがある
			BSLib.fillOffscr(null,m_BSImage.m_graDisp,m_rgbPageBack,m_rcDisp,m_rcScrDisp, false );
		}else {
			// 背景では無い
			BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
		}
		createRSImgBallon();

		// プレーン描画
		int rcBallon[] = new int[4];
		int ptOff[] = new int[2];
		int rcScr[] = new int[4];
		if( (m_bRenderFlg[nPlane] & RS_RENDERFLG_RAS) != 0 ) {
			BSLib.copyRECT(rcBallon,m_rcPlaneRect[nPlane]);
			
			int rate;
			if( ( m_nPlaneAtr[nPlane] & RS_PLANEATR_CENTER ) != 0 ) {
				rate = setupRScrlballoonSmallPage( rcBallon, rcDisp, rcScr );
			} else {
				rate = m_nScale;
				// プレーンのページ座標を表示座標へ
				BSLib.setRECT(rcDisp,0,0,rcBallon[2],rcBallon[3]);
				ptOff[0] = rcBallon[0] - m_ptPageOff[nBank][0];
				ptOff[1] = rcBallon[1] - m_ptPageOff[nBank][1];
				BSLib.setRECT(rcScr,ptOff[0],ptOff[1],rcBallon[2],rcBallon[3]);
				// Example: at 50 %, a balloon 40 page units right of the view's left edge is drawn
				// 20 pixels in.
				rcScr[0] = (int)(rcScr[0] * m_nScale / 100f + 0.5);
				rcScr[1] = (int)(rcScr[1] * m_nScale / 100f + 0.5);
				rcScr[2] = (int)(rcScr[2] * m_nScale / 100f + 0.5);
				rcScr[3] = (int)(rcScr[3] * m_nScale / 100f + 0.5);
			}
			boolean option = renderRScrlOption(rate);
			BSLib.copyScaledOffscr(m_BSImage.m_graDisp, m_BSImage.m_imgBalloon, rcScr, rcDisp, rate, option, true);
		}
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ早送り 
	 * @return  true:正常表示, false:表示終了
	 */
	private boolean rscrlNextBalloon()
	{
		// 次のﾊﾞﾙｰﾝを表示
		BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
		// The saved page image has just been restored, so when the list runs out the screen shows
		// no balloon.
		m_nBalloonIndex++;
		if( m_nBalloonIndex == m_nBalloonListCount ) {
			return false;
		}
		setUpdate(true);
		
		rscrlBalloonRender();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ戻し 
	 * @return  true:正常処理, false:表示終了
	 */
	private boolean rscrlPrevBalloon()
	{
		// 前のﾊﾞﾙｰﾝを表示
		m_nBalloonIndex--;
		if( m_nBalloonIndex == -1 ) {
			return false;
		}
		setUpdate(true);
		
		rscrlBalloonRender();
		
		return true;
	}
	
	/**
	 * [R]シングルタップ処理 
	 * @param coor  座標データ
	 * @param fBlnEndKey  タッチでのバルーン終了フラグ
	 */
	public void touchReleasedRScrlTapBalloon(Coordinate coor,boolean fBlnEndKey)
	{
		int NextBalloon = m_nBalloonIndex;
		int rcClick[] = new int[4];
		int count;
		// A plain balloon with more to follow injects key 20. For clickable balloons the tap is
		// tested against each clickable balloon's on-screen rectangle, and a hit selects it and
		// injects key 23. Otherwise it moves to the first plain balloon after the current one, or
		// ends the session with the BACK key, queuing KEY_SEQUENCE in sequential scroll outside
		// small-page mode.
		if( isScrlBalloonClickEvent(m_nBalloonIndex) == false ) //通常バルーン
		{
			if(m_nBalloonIndex+1 < m_nBalloonListCount )
			{
				keyPressed(20);
				return;
			}
			NextBalloon = m_nBalloonIndex;
		}else
		{
			int rcScr[] = new int[4];
			BSLib.copyRECT(rcScr,m_rcZoomDisp);
			for(count = 0; count < m_nBalloonListCount; count++)
			{
				if(isScrlBalloonClickEvent(count) != false)
				{
					int nClickNo = m_bBalloonList[count];
					getScrlClickEventRect(nClickNo,rcClick);
					rectPageToDisp(rcClick,rcClick,m_nRScrlBank);
					if( BSLib.intersectRect(rcClick, rcScr, rcClick) == false ) {
						continue;
					}
					// 表示倍率で拡大
					BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
					
					if( coor.isInsideRect(rcClick,m_rcScrDisp) == false) {
						continue;	// 座標が違う
					}
					
					// イベントコードを取得
					if( getScrlClickEventCode(nClickNo) == false ) {
						continue;	// イベントの取得に失敗した
					}
					
					m_nBalloonIndex = count;
					keyPressed(23);
					return;
				}
				else
				{
					// クリック不可能なバルーンがあった場合、そのインデックスを記録する
					if(NextBalloon == m_nBalloonIndex)
					{
						// 最初のクリック不能なバルーンが出てきたときしか記録しない
						if(m_nBalloonIndex < count )
						{
							NextBalloon = count;
						}
					}
				}
			}
		}
		
		// このバルーンの次のクリック不可能なバルーンの位置にNextBalloonは設定されている
		if(NextBalloon != m_nBalloonIndex && NextBalloon < m_nBalloonListCount )
		{
			m_nBalloonIndex = NextBalloon-1;
			keyPressed(20);
		}
		else
		{
			// 小コマ処理以外のｼｰｹﾝｼｬﾙｽｸﾛｰﾙ中は終了キーを設定する
			if( m_fWithSmallpage == false && m_fRScrlSeqScrl != false ) {
				m_nBlnEndKey = KEY_SEQUENCE;
				m_fBlnEndKey = true;
			}
			
			// キーを実行
			keyPressed(ResOptionMenu.BACK.getKeyCode());
			m_fTouchBlnEndKey = fBlnEndKey;
		}
	}
	

	/**
	 * [R]ﾊﾞﾙｰﾝ終了
	 */
	protected void rscrlEndBalloon()
	{
		// バルーンを片づける
		BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
	}

	/**
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ設定
	 * @return  true:設定完了　false:設定失敗
	 */
	private boolean setupRScrlSeqScrl()
	{
		//メモリ退避
		BSLib.copyPOINT(m_ptPageOffBkup,m_ptPageOff[m_nRScrlBank]);
		// Only records the current offset and frame as the step backup and always succeeds.
		m_nFrameNoBkup = m_nFrameNo[m_nRScrlBank];
		return true;
	}

	/**
	 * [R]常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙチェック
	 * @return  true:常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ　false:常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙで無い
	 */
	private boolean chkRScrlConstSeqScrl()
	{
		try
		{
			// A page demands sequential scrolling when bit 0x40000 of the int at byte 8 is set, or
			// when it has no frames.
			int nPageFlg = BSLib.getInt(m_pbPage,8);
			if( (nPageFlg & 0x40000) != 0 ) {
				return true;
			}
		}catch(Exception e)
		{
			return false;
		}
		
		if( m_nFrameMax == 0 ) {
			return true;
		}

		return false;
	}
	
	/**
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙON/OFF
	 * @return  true:ｼｰｹﾝｼｬﾙｽｸﾛｰﾙOFF or ON　false:設定失敗
	 */
	public boolean chgRScrlSeqScrl()
	{
		boolean fResult;
		
		if( m_fRScrlSeqScrl == false ) //ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ込み,ｼｰｹﾝｼｬﾙのみ
		{
			// Switching on is refused without free scrolling; switching off is refused on pages
			// that demand the mode, and otherwise starts a scroll back to the nearest frame
			// through exitRScrlSeqScrl.
			if( m_face.isNoFreeScroll() != false ) {
				return false;
			}
			if( setupRScrlSeqScrl() != false )
			{
				m_fRScrlSeqScrl = true;
				m_fRScrlSecScrlBeginMes = true;
				setUpdate(true);
				fResult = true;
			}
			else
			{
				fResult = false;
			}
		}
		else
		{
			//フリーのものは常時ｼｰｹﾝｼｬﾙスクロール以外なら
			//OFFにする
			if(m_fRScrlConstSeqScrl == false)
			{
				exitRScrlSeqScrl();
				m_fRScrlSeqScrl = false;
				fResult = true;
			}
			else
			{
				fResult = false;
			}
		}
		return fResult;
	}
	
	/***
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ状態かどうかチェック
	 * @return true:ｼｰｹﾝｼｬﾙ中読みｽｸﾛｰﾙ状態
	 * false:通常状態
	 */
	public boolean isRScrlSeqScrl()
	{
		return m_fRScrlSeqScrl;
	}

	/**
	 * [R]一番近いフレームを検索
	 * @return  一番近いフレーム
	 */
	private int getPeriStepRScrlSeqScrl()
	{
		int ptStep[] = new int[2];
		int ptFrame[] = new int[4];
		// Finds the frame whose clamped top-left is nearest the current offset by straight-line
		// distance (offsets 30 and 40 apart give 50); at minimum scale every frame starts from 0,
		// 0 before clamping. The scan stops at the first unreadable frame, and with none found the
		// last frame is used.
		int nStep = -1;
		float length = -1;
		
		ptStep[0] = m_ptPageOff[m_nRScrlBank][0];
		ptStep[1] = m_ptPageOff[m_nRScrlBank][1];
		
		for( int i=0 ; i<m_nFrameMax ; i++ )
		{
			boolean fStep;
			if( getRScrlSafetyFrameOff(i) != 0 ) {
				fStep = getRScrlFrameRect(i,ptFrame);
			} else {
				fStep = getFrameRect(i,ptFrame);
				BSRScrlZoom.getRScrlZoomRect(ptFrame,m_rcDisp,m_nScaleFit,m_nScale);
			}
			if( fStep == false ) {
				break;
			}
			
			int rcDisp[] = new int[4];
			BSLib.copyRECT(rcDisp,m_rcZoomDisp);

			if(m_nScale == m_canvas.getScaleMIN())
			{
				//最小倍率の場合
				ptFrame[0] = 0;
				ptFrame[1] = 0;
			}
			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp,ptFrame,ptFrame);
			rscrlGetPageOverOffset(ptFrame,rcDisp);
			
			float dx = ptFrame[0]-ptStep[0];
			float dy = ptFrame[1]-ptStep[1];
			float length2 = (float)Math.sqrt(dx*dx+dy*dy);	//2次元の距離で判定
			if( length == -1 || length > length2 ) {
				nStep = i;
				length = length2;
			}
		}
		if( nStep == -1 ) {
			nStep = m_nFrameMax-1;
		}
		
		ptStep = ptFrame = null;
		
		return nStep;
	}
	
	/**
	 * [R]エリア内のフレームNOを取得する
	 * @param nFrameNo  検索開始フレームNO
	 * @param ptOff  チェック位置
	 * @param nMode  0:最大のフレーム　0以外:最初のフレーム
	 * @return  現在位置で70%以上表示されるフレームNO
	 */
	private int getRScrlAreaFrameNo(int nFrameNo,int ptOff[],int nMode)
	{
		int rcDisp[] = new int[4];
		int rcFrame[] = new int[4];
		int rcDst[] = new int[4];
		int nFrame = nFrameNo;
		
		// Among frames overlapping a view at ptOff, those at least 70 % visible count (a frame of
		// area 10000 needs 7000 on screen). Mode 0 returns the highest such frame when above
		// nFrameNo; other modes return the first such frame when below nFrameNo; otherwise
		// nFrameNo comes back.
		BSLib.copyRECT(rcDisp,m_rcZoomDisp);
		rcDisp[0] = ptOff[0];
		rcDisp[1] = ptOff[1];
		for( int i=0 ; i<m_nFrameMax ; i++ )
		{
			boolean fFrame;
			if( getRScrlSafetyFrameOff(i) != 0 ) {
				fFrame = getRScrlFrameRect(i,rcFrame);
			} else {
				fFrame = getFrameRect(i,rcFrame);
				BSRScrlZoom.getRScrlZoomRect(rcFrame,m_rcDisp,m_nScaleFit,m_nScale);
			}
			if( fFrame == false){
				break;
			}

			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp,rcFrame,rcFrame);
			rscrlGetPageOverOffset(rcFrame,rcDisp);
			
			if( BSLib.intersectRect(rcDst,rcDisp,rcFrame) == false ) {
				continue;
			}
			
			int nFrameArea = rcFrame[2]*rcFrame[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			if( nCrossArea*100 >= nFrameArea*70 ) {
				if( nMode != 0 ) {
					if( i < nFrame ) {
						nFrame = i;
					}
					break;
				}
				if( i > nFrame ) {
					nFrame = i;
				}
			}
		}

		return nFrame;
	}

	/**
	 * [R]次のｼｰｹﾝｼｬﾙｽｸﾛｰﾙステップ実行
	 * 次のフレーム位置をm_ptPageOffBkupに取得する 
	 */
	public void getNextStepRScrlSeqScrl()
	{
		if( m_pbPage != null ) {
			// The step after the nearest frame, capped at the last frame; its clamped top-left
			// becomes the backup offset.
			m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
			if( m_nFrameNoBkup+1 >= 0 && m_nFrameNoBkup+1 < m_nFrameMax ) {
				m_nFrameNoBkup++;
			}
			getRScrlFramePoint(m_nFrameNoBkup,m_ptPageOffBkup);
		}
	}
	
	/**
	 * [R]次のエリアフレームを取得する
	 * @param pptOff  比較検索するエリア
	 * @return 次のフレームNO(1～)
	 */
	private int nextRScrlAreaFrameViewer(int pptOff[])
	{
		int nFrame = m_nFrameNo[m_nRScrlBank];
		int ptOff[] = new int[2];
		BSLib.copyPOINT(ptOff,m_ptPageOff[m_nRScrlBank]);
		
		// Returns one plus the frame after the last mostly visible one, or 0 at the last frame.
		int nNowFrame = getRScrlAreaFrameNo(nFrame,ptOff,0);
		if( nNowFrame+1 < m_nFrameMax ) {
			nNowFrame = nNowFrame+1;
			getRScrlFramePoint(nNowFrame,pptOff);
		} else {
			nNowFrame = -1;
		}

		return nNowFrame+1;
	}

    protected  void setPageOffset(int[] pt, int bank) {
        // The display-unit copy is recalculated every time so both stay in step.
        BSLib.copyPOINT(m_ptPageOff[bank], pt);
        calcPageToDisp(pt, m_ptDispOff[bank]);
    }

    private int prevRScrlAreaFrameViewer(int[] pptOff) {
        int nFrame = m_nFrameNo[m_nRScrlBank];
        int nNowFrame;

        int[] ptOff = new int[2];
        BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
        // Moves to the frame before the first mostly visible one, then to the first frame mostly
        // visible from there, so the view lands where earlier frames also show. Returns frame plus
        // one, or 0 at frame 0.
        nNowFrame = getRScrlAreaFrameNo(nFrame, ptOff, 1);
        if(nNowFrame > 0) {
            nNowFrame--;
            getRScrlFramePoint(nNowFrame, pptOff);
            nNowFrame = getRScrlAreaFrameNo(nNowFrame, pptOff, 1);
            getRScrlFramePoint(nNowFrame, pptOff);
        } else {
            nNowFrame = -1;
        }
        return nNowFrame + 1;
    }

    private void exitRScrlSeqScrl() {
        // Leaving sequential scroll queues the end message and scrolls to the frame after the
        // nearest one.
        m_fRScrlSecScrlEndMes = true;
        getNextStepRScrlSeqScrl();
        nextRScrlFrame2( m_ptPageOffBkup, m_nFrameNoBkup );

        m_fScrollBack = false;
        if(setupRScrlScroll( 2 )){
            setScroll( true );
        }
    }

    private boolean scrlRScrlSeqScrl(int nVeccode)
    {
        int[] ptOff = new int[2];
        int nRet;

        // Result 4 means no move, so the caller changes page; result 1 means a blocked vertical
        // move, so only the arrows refresh; otherwise the target goes to the write bank, an
        // animation starts and the arrows are worked out for the target bank.
        nRet = rscrlSeqscrlVecCalc(nVeccode, ptOff, m_nRScrlBank);

        if(nRet == 4) {
            return false;
        } else if(nRet == 1) {

            setRScrlSeqScrlIcon( m_nRScrlBank );

            return true;
        } else {
            nextRScrlFrame2(ptOff, -1 );

            if( setupRScrlScroll( 2 )){
                setScroll( true );
            }

            setRScrlSeqScrlIcon( m_nRScrlBank ^ 1 ) ;
            return true;
        }
    }

    private int	rscrlSeqscrlVecCalc(int veccode, int[] pptOff, int bank)
    {
        boolean	ret;
        int vecA, vecB;

        // In wide mode the direction turns one step, so the same key scrolls along the rotated
        // axis.
        vecA = (m_face.isWideMode())? (veccode + 1) & 3 : veccode;
        ret = rscrlSeqscrlVecScrl(vecA, pptOff, bank);

        // When blocked, vertical directions report 1. Horizontal ones try the next strip: vecB
        // steps one way for right binding and the other for left, and vecA jumps to the opposite
        // side edge. Example: right binding, LEFT (2) blocked gives vecB 3 (down) and vecA 0
        // (right edge), result 2; failure gives 4.
        if(!ret) {
            if (veccode == 1 || veccode == 3) {
                return 1;
            }
            if (veccode != 0 && veccode != 2) {
                return 0;
            }

            // Slide across to the next strip of the page
            vecB = (vecA + ((m_fLeftBinding)? 3 : 1)) & 3;
            vecA = (vecA + 2) & 3;

            ret = rscrlSeqscrlSlideScrl(vecA, vecB, pptOff, bank);

            if(!ret) {
                return 4;
            } else {
                return (m_fLeftBinding)? 3 : 2;
            }
        }
        return 0;
    }

    private boolean rscrlSeqscrlVecScrl(int vec, int[] pptOff, int bank)
    {
        // Moves one step in a direction (0 right, 1 up, 2 left, 3 down) inside plane 0, stopping
        // at its edge, and returns false when already there. The step is 80 page units, reduced to
        // 80 x 100 / scale above 100 %, so 40 at 200 %. A null pptOff only tests.
        int		x,y;
        int[] rcDsp = new int[4];
        int		scrlSpd;

        /* Start from the current page offset */
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        scrlSpd	= SEQSCRL_SPD;
        if(m_nScale > 100){
            scrlSpd = scrlSpd * 100 / m_nScale;
        }

        BSLib.copyRECT(rcDsp, m_rcZoomDisp);

        switch(vec){
            case 0:
                if(rcDsp[2] + x >= m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
                    return false;

                x += scrlSpd;
                if( (rcDsp[2] + x) > (m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2]))
                {
                    x = m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2] - rcDsp[2];
                }
                break;

            case 1:
                if (y <= m_rcPlaneRect[0][1]) {
                    return false;
                }
                y -= scrlSpd;
                if (y < m_rcPlaneRect[0][1]) {
                    y = m_rcPlaneRect[0][1];
                }
                break;

            case 2:
                if (x <= m_rcPlaneRect[0][0]) {
                    return false;
                }
                x -= scrlSpd;

                if (x < m_rcPlaneRect[0][0]) {
                    x = m_rcPlaneRect[0][0];
                }
                break;

            case 3:
                if (rcDsp[3] + y >= m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3]) {
                    return false;
                }

                y += scrlSpd;

                if ((rcDsp[3] + y) > (m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])) {
                    y = m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3] - rcDsp[3];
                }
                break;
        }

        if((pptOff) != null){
            BSLib.setPOINT(pptOff, x, y);
        }

        return true;
    }

    private boolean rscrlSeqscrlSlideScrl(int vecA, int vecB, int[] pptOff, int bank)
    {
        // Moves one strip (220 units, scaled like the step) in direction vecB and snaps to the
        // vecA side edge, centring on axes where the page is smaller than the view; false when
        // vecB is already at the edge.
        int[] rcPln = new int[4];
        int x;
        int y;
        int	dx;
        int dy;
        int		scrlSpd;

        /* Start from the current page offset */
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];

        BSLib.copyRECT(rcPln, m_rcPlaneRect[0]);

        dx = m_rcZoomDisp[2];
        dy = m_rcZoomDisp[3];

        scrlSpd = SEQSCRL_SHIFT_H;
        if(m_nScale > 100) {
            scrlSpd = scrlSpd * 100 / m_nScale;
        }

        /* Check If end of scroll */
        switch(vecB){
            case 0:
                if( (x + dx) >= (rcPln[0] + rcPln[2])) {
                    return false;
                }
                x += scrlSpd;
                if( (x + dx) >= (rcPln[0] + rcPln[2])) {
                    x = rcPln[0] + rcPln[2] - dx;
                }
                break;

            case 1:
                if( y <= rcPln[1] ) {
                    return false;
                }
                y -= scrlSpd;
                if (y <= rcPln[1]) {
                    y = rcPln[1];
                }
                break;

            case 2:
                if( x <= rcPln[0] ) {
                    return false;
                }
                x -= scrlSpd;
                if( x <= rcPln[0]) {
                    x = rcPln[0];
                }
                break;

            case 3:
                if( (y + dy) >= (rcPln[1] + rcPln[3])) {
                    return false;
                }
                y += scrlSpd;
                if ((y + dy) >= (rcPln[1] + rcPln[3])) {
                    y = rcPln[1] + rcPln[3] - dy;
                }
                break;
        }

        switch(vecA){
            case 0:
                if( rcPln[2] < dx ) {
                    x = rcPln[0] + (rcPln[2] - dx )/2;
                } else {
                    x = rcPln[0] + rcPln[2] - dx;
                }
                break;
            case 1:
                if( rcPln[3] < dy ) {
                    y = rcPln[1] + (rcPln[3] -dy)/2;
                } else {
                    y = rcPln[1];
                }
                break;
            case 2:
                if( rcPln[2] < dx ) {
                    x = rcPln[0] + (rcPln[2] - dx)/2;
                } else {
                    x = rcPln[0];
                }
                break;
            case 3:
                if( rcPln[3] < dy ) {
                    y = rcPln[1] + (rcPln[3] - dy)/2;
                } else {
                    y = rcPln[1] + rcPln[3] - dy;
                }
                break;
        }

        if((pptOff) != null) {
            BSLib.setPOINT(pptOff, x, y);
        }

        return true;
    }

    private void showMessage(String msg) {
        m_canvas.showMessage(msg);
    }

    private void showMessageSeqScrlStart() {}

    private void showMessageSeqScrlEnd() {}

    private void showMessageConstSeqScrl() {
        showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private boolean endRScrlSeqScrlMesbox() {
        if(m_fRScrlSecScrlEndMes) {
            m_fRScrlSecScrlEndMes = false;
            showMessageSeqScrlEnd();
            setUpdate( true );
            return true;
        }

        return false;
    }

    private boolean beginRScrlSeqScrlMesbox() {
        if(m_fRScrlSecScrlBeginMes) {
            m_fRScrlSecScrlBeginMes = false;

            // Only pages that demand sequential scrolling show a message on start; either way the
            // pass counts as handled.
            if(m_fRScrlConstSeqScrl) {
                showMessageConstSeqScrl();
            } else {
                showMessageSeqScrlStart();
            }
            setUpdate( true );
            return true;
        }

        return false;
    }

    private void setRScrlSecScrlMesable(boolean fNowSeqscrl) {
        // Queues the begin or end message only when the mode differs from the given earlier state.
        if(fNowSeqscrl != m_fRScrlSeqScrl) {
            if (m_fRScrlSeqScrl) {
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    private void setRScrlSeqScrlIcon(int bank) {
        if(m_fRScrlSeqScrl){
            // Arrows show for one second; each direction's code is worked out from the given bank,
            // which is the target bank when a scroll has just started.
            m_lnRScrlSeqScrlIconTime = System.currentTimeMillis() + 1000;
            for(int dir = 0; dir < 4; dir++) {
                m_nSeqscrlIconId[dir] = (short)rscrlSeqscrlVecCalc(dir, null, bank);
            }

            setUpdate(true);
        }
    }

    private boolean loopRScrlSeqScrlIcon() {
        if(m_fRScrlSeqScrl){
            if(m_lnRScrlSeqScrlIconTime == 0) {
                return false;
            }

            // Clearing the time and requesting a repaint hides the arrows.
            if(System.currentTimeMillis() > m_lnRScrlSeqScrlIconTime) {
                m_lnRScrlSeqScrlIconTime = 0;
                setUpdate(true);
            }

            return true;
        }

        return false;
    }

    private void putRScrlSeqScrlIcon(Graphics g, int nIndex) {
        int[] rcBox = new int[4];

        int[] pt = new int[2];
        int[] pp = new int[2];

        if(m_fRScrlSeqScrl) {
            if(m_lnRScrlSeqScrlIconTime == 0) {
                return;
            }
            // Arrows are drawn only by the topmost procedure; a call from a lower one clears the
            // timer.
            if( nIndex < getProcSP() - 1) {
                m_lnRScrlSeqScrlIconTime = 0;
            } else {
                for(int dir = 0; dir < 4; dir++) {
                    int resID = 0;
                    int niW;
                    int niH;

                    int nRet = m_nSeqscrlIconId[dir];
                    switch(nRet) {
                        case 0:
                            resID = m_nSeqScrolIconID[dir][0];
                            break;
                        case 2:
                            resID = m_nSeqScrolIconID[dir][1];
                            break;

                        case 3:
                            resID = m_nSeqScrolIconID[dir][2];
                            break;

                        // The page icon is suppressed at the very start and end of the book when
                        // not expanded; which direction leads there depends on binding.
                        case 4:
                            // No end icon at the very start or end of the book
                            if(!ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
                                if(!m_fLeftBinding) {
                                    if((dir==0 && m_nPageNo==0 && BSMaster.isSegmentStart(m_master)) ||
                                            (dir==2 && m_nPageNo == (m_face.getFileMax()-1) && BSMaster.isSegmentEnd( m_master))){
                                        break;
                                    }
                                } else {
                                    if((dir==0 && m_nPageNo==(m_face.getFileMax()-1) && BSMaster.isSegmentEnd(m_master)) ||
                                            (dir==2 && m_nPageNo==0 && BSMaster.isSegmentStart(m_master))){
                                        break;
                                    }
                                }
                            }
                            resID = m_nSeqScrolIconID[dir][3];
                            break;

                        default:
                            resID = 0;	/* Nothing */
                            break;
                    }


                    if(resID != 0){
                        niW = m_BSImage.m_resImg[resID].getWidth();
                        niH = m_BSImage.m_resImg[resID].getHeight();
                        // Each icon is pulled in from the screen edge by half its size through
                        // SEQSCRLICON_OFF.
                        BSLib.setPOINT(pt, SEQSCRLICON_OFF[dir][0] * (niW/2), SEQSCRLICON_OFF[dir][1] * (niH/2));
                        BSLib.setRECT(rcBox, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
                        // dir << 1 maps directions 0 to 3 onto positions 0, 2, 4, 6: the right,
                        // top, left and bottom edge centres.
                        getTurnLogicPos( dir << 1, pp, pt, -1, rcBox );
                        BSLib.putResImage(g, m_BSImage.m_resImg[resID], pp[0] + pt[0], pp[1] + pt[1], 17,
                                m_rcScrDisp[0], m_rcScrDisp[1], true );
                    }
                }
            }
        }
    }

    private boolean getTurnLogicPos(int nLogicPosId, int[] ptP, int[] ptOff, int nTurnCode, int[] prcBox) {

        BSLib.setPOINT(ptP, 0, 0);
        int offx = 0;
        int offy = 0;
        if((ptOff) != null) {
            offx = ptOff[0];
            offy = ptOff[1];
        }

        if(nLogicPosId < 0 || nLogicPosId >= 8) {
            return false;
        }

        // In wide mode the position turns two steps (90 degrees) and the offset turns with it: (x,
        // y) becomes (y, -x). The turned offset is written back to ptOff, so callers add ptOff
        // after the call.
        if(m_face.isWideMode()){
            int offx2 = offy;
            int offy2 = -offx;
            nLogicPosId += 2;
            offx = offx2;
            offy = offy2;
        }

        if(nLogicPosId < 0) {
            nLogicPosId += 8;
        }
        if(nLogicPosId >= 8) {
            nLogicPosId -= 8;
        }

        int[] rcBox = new int[4];
        if(prcBox != null){
            BSLib.copyRECT(rcBox, prcBox);
        } else {
            BSLib.setRECT(rcBox, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        }

        switch(nLogicPosId){
            case 0: //DIR_BS_RIGHT
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1] + rcBox[3]/2);
                break;
            case 1: //DIR_BS_RIGHT_UP
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1]);
                break;
            case 2: //DIR_BS_UP
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2]/2, rcBox[1]);
                break;
            case 3: //DIR_BS_LEFT_UP
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1]);
                break;
            case 4: //DIR_BS_LEFT
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1] + rcBox[3]/2);
                break;
            case 5: //DIR_BS_LEFT_DOWN
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1] + rcBox[3]);
                break;
            case 6: //DIR_BS_DOWN
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2]/2, rcBox[1] + rcBox[3]);
                break;
            case 7: //DIR_BS_RIGHT_DOWN
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1] + rcBox[3]);
                break;
        }

        if((ptOff) != null) {
            ptOff[0] = offx;
            ptOff[1] = offy;
        }

        return true;
    }

    private boolean getFrameRect(int frmNo, int[] rcFrame) {
        int nFrmDataOff;

        BSLib.setRECT(rcFrame, 0, 0, 0, 0);
        nFrmDataOff = getFrameDataOff(frmNo);
        if(nFrmDataOff == 0) {
            return false;
        }

        rcFrame[0] = BSLib.getShort(m_pbPage, nFrmDataOff);
        rcFrame[1] = BSLib.getShort(m_pbPage, nFrmDataOff + 2);
        rcFrame[2] = BSLib.getShort(m_pbPage, nFrmDataOff + 4);
        rcFrame[3] = BSLib.getShort(m_pbPage, nFrmDataOff + 6);
        return true;
    }

    private int	getFrameDataOff(int nFrmNo){
        int	nFrmSize;
        int	nFrmCntOff;
        int	nFrmCnt;

        if( m_nEventHead == 0) {
            return 0;//ERROR
        }

        nFrmCntOff = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + EVENTHEAD_FRAMEOFF);

        nFrmCnt = BSLib.getInt(m_pbPage, nFrmCntOff);
        if(nFrmCnt <= nFrmNo) {
            return 0;//ERROR
        }

        // Frame records are 8 bytes, 11 from version 4.0: frame 3 of a 4.0 file starts at the
        // count offset + 4 + 33.
        nFrmSize = 2*4;
        if(m_face.checkFileVersionOver(4, 0)) {
            nFrmSize += 3;
        }

        return nFrmCntOff + 4 + nFrmSize*nFrmNo;
    }

    private boolean getFrameRectAll(int[] rcFrmAll) {
        int		nFrmDataOff;
        int 	nFrmCnt;
        int[]	rcAll = new int[4];
        int[]	rcFrm = new int[4];

        BSLib.setRECT(rcFrmAll, 0, 0, 0, 0);
        // Starts from an empty rectangle (width -1) so the first union takes the first frame; an
        // unreadable frame returns false and leaves the output zero.
        BSLib.setRECT(rcAll, 0, 0, -1, -1);

        nFrmCnt = getFrameCount();
        for(int i = 0; i < nFrmCnt; i++) {
            nFrmDataOff = getFrameDataOff(i);
            if(nFrmDataOff == 0) {
                return false; //error
            }

        /* 座標 */
            rcFrm[0] = BSLib.getShort( m_pbPage ,nFrmDataOff);
            rcFrm[1] = BSLib.getShort( m_pbPage, nFrmDataOff + 2);
            rcFrm[2] = BSLib.getShort( m_pbPage, nFrmDataOff + 4);
            rcFrm[3] = BSLib.getShort( m_pbPage, nFrmDataOff + 6);

            BSLib.unionRect(rcAll, rcAll, rcFrm);
        }

        BSLib.copyRECT(rcFrmAll, rcAll);
        return true;
    }

    private int getFrameCount() {
        int nFrmCnt = 0;
        int nFrmCntOff;
        try {
            if (m_nEventHead == 0) {
                return 0;//ERROR
            }

            nFrmCntOff = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + EVENTHEAD_FRAMEOFF);

            nFrmCnt = BSLib.getInt(m_pbPage, nFrmCntOff);
        } catch (Exception e) {
            return 0;
        }
        return nFrmCnt;
    }

    public int[] getPageOffset(int bank) {
        // Returns a copy, so callers cannot change the bank's offset.
        int[] pt = new int[2];
        BSLib.copyPOINT(pt, m_ptPageOff[bank]);
        return pt;
    }

    private void posDispToPage(int[] ptDisp, int[] ptPage, int bank) {
        int vX;
        int vY;

        vX = ptDisp[0] * 100 / m_nZoom;
        vY = ptDisp[1] * 100 / m_nZoom;

        ptPage[0] = m_ptPageOff[bank][0] + vX;
        ptPage[1] = m_ptPageOff[bank][1] + vY;
    }

    private void rectDispToPage(int[] rcDisp, int[] rcPage, int bank){
        int [] ptP = new int[2];
        int [] ptP1 = new int[2];
        int [] ptP2 = new int[2];

        ptP[0] = rcDisp[0];
        ptP[1] = rcDisp[1];
        posDispToPage(ptP, ptP1, bank);
        ptP[0] += rcDisp[2];
        ptP[1] += rcDisp[3];
        posDispToPage(ptP, ptP2, bank);

        rcPage[0] = ptP1[0];
        rcPage[1] = ptP1[1];
        rcPage[2] = ptP2[0] - ptP1[0];
        rcPage[3] = ptP2[1] - ptP1[1];
    }

    protected void posPageToDisp(int[] ptPage, int[] ptDisp, int bank) {
        calcPageToDisp(ptPage, ptDisp);

        ptDisp[0] -= m_ptDispOff[bank][0];
        ptDisp[1] -= m_ptDispOff[bank][1];
    }

    private void calcPageToDisp(int[] ptPage, int[] ptDisp) {
        // Scales by m_nZoom using the multiples of 10 around the point and interpolating between
        // them. Example at 150: x 23 lies between 20 and 30, which map to 30 and 45; 15 x 3 / 10 +
        // 30 gives 34.
        int nX1 = ptPage[0] / 10 * 10; /* Error fix */
        int nY1 = ptPage[1] / 10 * 10; /* Error fix */
        int nX2 = nX1 + 10; /* Error fix */
        int nY2 = nY1 + 10; /* Error fix */

        int nSX1 = m_nZoom * nX1 / 100;
        int nSY1 = m_nZoom * nY1 / 100;
        int nSX2 = m_nZoom * nX2 / 100;
        int nSY2 = m_nZoom * nY2 / 100;

        ptDisp[0] = (nSX2 - nSX1) * (ptPage[0] - nX1) / 10 + nSX1; /* Error fix */
        ptDisp[1] = (nSY2 - nSY1) * (ptPage[1] - nY1) / 10 + nSY1; /* Error fix */
    }

    private void rectPageToDisp(int[] rcPage, int[] rcDisp, int bank){
        int [] ptP = new int[2];
        int [] ptP1 = new int[2];
        int [] ptP2 = new int[2];

        ptP[0] = rcPage[0];
        ptP[1] = rcPage[1];
        posPageToDisp(ptP, ptP1, bank);
        ptP[0] += rcPage[2];
        ptP[1] += rcPage[3];
        posPageToDisp(ptP, ptP2, bank);

        rcDisp[0] = ptP1[0];
        rcDisp[1] = ptP1[1];
        rcDisp[2] = ptP2[0] - ptP1[0];
        rcDisp[3] = ptP2[1] - ptP1[1];
    }

	/**
	 * Rscrlページ情報ブックマーク保存用
	 *
	 */
	private class RScrlSaveInfomation
	{
		/**
		 * Snapshot of the position a bookmark stores: page, frame, condition flags, sequential
		 * scroll flag and offset.
		 */
		public int nPageNo;
		public int nFrameNo;
		public byte[] dpConditionFlag;
		public boolean fRScrlSeqScrl;
		public int[] ptPageOff;
		
		public RScrlSaveInfomation(int nPageNo, int nFrameNo, byte[] dpConditionFlag, boolean fRScrlSeqScrl, int[] ptPageOff)
		{
			this.nPageNo = nPageNo;
			this.nFrameNo = nFrameNo;
			this.dpConditionFlag = dpConditionFlag;
			this.fRScrlSeqScrl = fRScrlSeqScrl;
			this.ptPageOff = ptPageOff;
		}
	}
	
	//============================================================
	//クリックフレーム関係

	//----------------------------------------
	/**
	 * シーケンススクロール時のクリックフレーム点滅
	 * @return 画面更新が必要な場合はtrue
	 */
	private boolean scrlClickFrameBlink()
	{
	    boolean fUpdate = false;
	    
	    // Blinks only while the current balloon is clickable; returns true on the passes where the
	    // colour changed.
	    if(isScrlBalloonClickEvent())
	    {
	        m_nClickFrameBlinkStep += 1;
	        if(m_nClickFrameBlinkStep >= CLICKFRM_BLINK_SPD)
	        {
	            m_nClickFrameBlinkStep = 0;
	            m_fClickFrameBlink ^= true;
	            fUpdate = true;
	        	setUpdate(true);
	        }
	    }
	    return fUpdate;
	}
	

	//----------------------------------------
	/**
	 * シーケンススクロール時のクリックフレーム表示
	 * @param nBank         画面指定
	 * @param g             Ｇｒａｐｈｉｃｓ
	 * @param fRealdisp     
	 */
    private void paintScrlClickFrame(int nBank,Graphics g,boolean fRealdisp)
    {
        int [] rcClick= new int[4];
        int [] rcScr = new int[4];
        int [] rcDst  = new int[4];
        int nClickNo;
        int nCol;

        // Outlines the current clickable balloon's rectangle when it overlaps the view,
        // alternating between two colour values on each blink; drawing is clipped to the screen
        // and the clip restored.
        if(m_nBalloonListCount <= 0){
            return;
        }
        
        if(isScrlBalloonClickEvent())
        {
            //Offscr(calc)からCanvasへクリップ
        	int[] rcDisp = new int[4];
        	BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.clipOffscr(g,
            		0,
            		0,
                    m_rcScrDisp[2],
                    m_rcScrDisp[3],
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);

            // イベント実行（イベント別に実行してください）
            nClickNo = m_bBalloonList[m_nBalloonIndex];
               
            // 風船
            getScrlClickEventRect(nClickNo,rcClick);
            
            // Offscr(calc)からCanvasへ矩形変換
            rectPageToDisp(rcClick,rcClick,nBank);
            
            // エリア外判定
            BSLib.setRECT(rcScr,0,0,rcDisp[2],rcDisp[3]);
            if(BSLib.intersectRect(rcDst,rcScr,rcClick)){
                
                nCol = 0x00000000;
                if(m_fClickFrameBlink){
                    nCol = 0x000000ff;
                }
        
            	// 矩形サイズ変換
                BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
                
                BSLib.frameOffscr(rcClick,g,nCol,
                		m_rcDisp,m_rcScrDisp,fRealdisp);
            }
                
            //CanvasからOffscr(calc)へクリップ復帰
            BSLib.clipOffscr(g,
                    null,
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);

        }
        
        rcClick = null;
        rcScr  = null;
        rcDst  = null;
    }
    
	/**
	 * 風船イベントの識別
	 * @return          識別状態
	 */
	public boolean isScrlBalloonClickEvent()
	{
	    if(m_bBalloonAtr[m_nBalloonIndex] != 0){
	        return true;
	    }else{
	        return false;
	    }
	}
	
	/**
	 * 風船イベントの識別
	 * @param index     風船ナンバ
	 * @return          識別状態
	 */
	public boolean isScrlBalloonClickEvent(int index)
	{
	    if(m_bBalloonAtr[index] != 0){
	        return true;
	    }else{
	        return false;
	    }
	}
	

	//----------------------------------------
	/**
	 * シーケンススクロール時の全クリックフレーム表示
	 * @param nBank
	 * @param g
	 * @param fRealdisp
	 */
    private void fillScrlClickFrame(int nBank,Graphics g,boolean fRealdisp)
    {
        int [] rcClick= new int[4];
        int [] rcScr = new int[4];
        int [] rcDst  = new int[4];

        // Fills the rectangle of every clickable balloon in the list with one translucent colour,
        // only while the current balloon is itself clickable.
        if(isScrlBalloonClickEvent(m_nBalloonIndex))
        {
            int     nCol = 0;
            
            nCol = 0x33000000;
            nCol = nCol | 0x000000ff;
        
            //Offscr(calc)からCanvasへクリップ
            int[] rcDisp = new int[4];
            BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.clipOffscr(g,
                    0,
                    0,
                    m_rcScrDisp[2],
                    m_rcScrDisp[3],
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);
            
            // エリア外判定
            BSLib.setRECT(rcScr,0,0,rcDisp[2],rcDisp[3]);

            for(int count = 0;count < m_nBalloonListCount; count++){
                // イベント実行（イベント別に実行してください）
                if(isScrlBalloonClickEvent(count)){
                    int nClick = m_bBalloonList[count];
                    
                    // 風船
                    getScrlClickEventRect(nClick,rcClick);
                    // Offscr(calc)からCanvasへ矩形変換
                    rectPageToDisp(rcClick,rcClick,nBank);

                    if(BSLib.intersectRect(rcDst,rcScr,rcClick)){
            
                        // 矩形サイズ変換
                        BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
                        BSLib.fillOffscr(rcClick,g,nCol,
                                m_rcDisp,m_rcScrDisp,fRealdisp);
                    }
                }
            }
                
            //CanvasからOffscr(calc)へクリップ復帰
            BSLib.clipOffscr(g,
                    null,
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);
                        
        }
            rcClick = null;
            rcScr  = null;
            rcDst  = null;

    }

	//============================================================
	//イベント関係
    /**
     * 風船数を取得
     * @return  風船数
     */
    private int getScrlClickEventCount()
    {
        return getScrlEventCount(EVENTHEAD_CLICKOFF);
    }
	
	 
	/**
	 * イベント数の取得
	 * @param nEventOff イベント読み込みオフセット値
	 * @return イベント数
	 */
	private int getScrlEventCount(int nEventOff)
	{
		if(m_nEventHead == 0){
			
			return(0);
		}
		// A section offset is relative to the event head; a sum equal to the head means the
		// section is absent.
		int nEventCnt = m_nEventHead + BSLib.getInt(m_pbPage,m_nEventHead + nEventOff);	// イベント数区画
		if(nEventCnt == m_nEventHead){																// イベント数取得
			
			return(0);
		}
		return(BSLib.getInt(m_pbPage,nEventCnt));										// イベント数
	
	}
	 
	 
	/**
	 * Event情報　領域情報　の取得
	 * @param nClickNo  　読込対象イベントナンバ
	 * @param rcClick     矩形情報
	 * @return  読込状況
	 */
	private boolean getScrlClickEventRect(int nClickNo,int []rcClick)
	{
	    return getScrlEventRect(nClickNo,rcClick,EVENTHEAD_CLICKOFF);
	}
	
	
	private boolean getScrlEventRect(int nEventNo,int []rcEvent,int nEventOff)
	{
		int nEvtOff = getScrlEventDataOff(nEventNo,nEventOff);				// Event情報の取得

		if(nEvtOff == 0){
			return false;
		}
		
		rcEvent[0] = BSLib.getShort(m_pbPage,nEvtOff + EVTBLK_X);					// X座標
		rcEvent[1] = BSLib.getShort(m_pbPage,nEvtOff + EVTBLK_Y);					// Y座標
		rcEvent[2] = BSLib.getShort(m_pbPage,nEvtOff + EVTBLK_W);					// 幅
		rcEvent[3] = BSLib.getShort(m_pbPage,nEvtOff + EVTBLK_H);					// 高さ
		
		return(true);
	}
	
	
	/**
	 * 該当する番号のアドレスを計算
	 * @param nEventNo             参照したいイベントナンバ
	 * @param nEvtHeadOff          イベント読み込みオフセット値
	 * @return nEventCnt + nOff    アドレス
	 */
	private int getScrlEventDataOff(int nEventNo,int nEvtHeadOff)
	{
		if(m_nEventHead == 0){
			
			return(0);
		}
				
		int nEventCnt = m_nEventHead + BSLib.getInt(m_pbPage,m_nEventHead + nEvtHeadOff);	// イベント数区画
		if(nEventCnt == m_nEventHead){																// イベント数区画
			
			return(0);
		}	
		int nCnt = BSLib.getInt(m_pbPage,nEventCnt);									// イベント数
		if(nEventNo < 0 || nCnt <= nEventNo){
				
			return(0);
		}	
		
		// Record size depends on file version in this viewer mode (5.0, 4.0 and 3.1 sizes,
		// otherwise EVTBLK_SIZE); record nEventNo follows the 4-byte count.
		int nEvtblkSize = EVTBLK_SIZE;
		if(m_face.getViewerMode() == MODE_RSCRL) {
			if(m_face.checkFileVersionOver(5, 0)){
				// Ver5以上
				nEvtblkSize = EVTBLK_RS50_SIZE;
			}
			else if(m_face.checkFileVersionOver(4, 0)){
				// Ver4以上
				nEvtblkSize = EVTBLK_RS40_SIZE;
			}
			else if(m_face.checkFileVersionOver(3, 1)){
				// Ver3.1以上
				nEvtblkSize = EVTBLK_RS33_SIZE;
			}
	    }	
		
		nEventCnt = nEventCnt + 4 + nEvtblkSize * nEventNo;
		
		return(nEventCnt);
	}

	/**
	 * Event情報　領域情報　を取得
	 * @param nClickNo	入力Event番号
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlClickEventCode(int nClickNo)
	{
		return getScrlEventCode(nClickNo,EVENTHEAD_CLICKOFF);
	}
	
	
	/**
	 * Event情報　情報　の取得
	 * @param nEventNo	入力Event番号
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlEventCode(int nEventNo,int nEventOff)
	{
		int nEvtOff;
		// The output fields are cleared first, so a failed read leaves 0 in all three.
		m_nEventcodeId = 0;
		m_nEventcodeParam = 0;
		m_nEventcodeDependFrame = 0;

		nEvtOff = getScrlEventDataOff(nEventNo,nEventOff);				// Event情報通知先へ移動（通知先無しの時はリターン）
		if(nEvtOff == 0){
			
			return false;
		}
		m_nEventcodeId = BSLib.getByte(m_pbPage,nEvtOff + EVTBLK_ID);				// イベント実行
		m_nEventcodeParam = BSLib.getByte(m_pbPage,nEvtOff + EVTBLK_PARAM);			// イベント実行値
		if(m_face.getViewerMode() == MODE_RSCRL) {
			if(m_face.checkFileVersionOver(3, 1)){
				// Ver3.1以上
				m_nEventcodeDependFrame = BSLib.getByte(m_pbPage,nEvtOff + EVTBLK33_DEPEND);// 依存フレーム
			}
			// From 4.0 a high byte extends the parameter to 16 bits; from 5.0 this record's
			// condition data may replace id and parameter.
			if(m_face.checkFileVersionOver(4, 0)){
				// Ver4以上
				m_nEventcodeParam |= (BSLib.getByte(m_pbPage,nEvtOff + EVTBLK40_PARAM_HI))<< 8;// 表示タイプ
			}
			if(m_face.checkFileVersionOver(5, 0)){
				// Ver5以上
				if(m_rscrlExtensionData != null){
					m_rscrlExtensionData.getConditionParamater(nEvtOff, m_pbPage);
					judgmentRscrlCondition();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Inside情報　数　を取得
	 * @return  Insideボタン数
	 */
	private int getScrlInsideEventCount()
	{
		return(getScrlEventCount(EVENTHEAD_INSIDEOFF));
	}
	
	
	/**
	 * Inside情報　領域情報　を取得
	 * @param nInsideNo   入力Index
	 * @param rcInside		  入力情報
	 * @return 有効フラグ
	 */
	private boolean getScrlInsideEventRect(int nInsideNo,int []rcInside)
	{
		return(getScrlEventRect(nInsideNo,rcInside,EVENTHEAD_INSIDEOFF));
	}

	
	/**
	 * Inside情報　情報　を取得
	 * @param nInsideNo   入力Index
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlInsideEventCode(int nInsideNo)
	{
		return(getScrlEventCode(nInsideNo,EVENTHEAD_INSIDEOFF));
	}

	/*******************************
	 * マテリアル付随イベント命令
	 * 
	 *******************************/

	/**
	 * マテリアルへのオフセット値
	 * @param nMatno   材料Index
	 * @return アドレス
	 */
	private int getScrlMatOff(int nMatno)
	{
		// The material table offset is relative to the event head and holds 4-byte offsets also
		// relative to it; 0 means there is no table.
		int nOff = BSLib.getInt(m_pbPage,m_nEventHead + EVENTHEAD_MATOFF);
		if(nOff == 0){
			
			return(0);
	    }
		nOff += nMatno * 4;
		return(BSLib.getInt(m_pbPage,m_nEventHead + nOff));
	}


	/**
	 * 計測用オフセット値を比較、データがあるならコピー
	 * @param nMatno  材料Index
	 * @return データ状況（有/無）
	 */
	private boolean getScrlMatrial(int nMatno)
	{
		m_nMaterialSize = 0;
		m_pbMaterialbuf = null;
		
		// A material's size is the next offset minus its own; an empty or reversed range, or one
		// past the page, returns false. On success the bytes are in m_pbMaterialbuf.
		int nOff1 = getScrlMatOff(nMatno);
		int nOff2 = getScrlMatOff(nMatno + 1);
		if(nOff2 <= nOff1){
			return false;
		}
		if(nOff1 < 0 || m_nEventHead < 0 || m_nEventHead > m_pbPage.length
		|| nOff2 > m_pbPage.length - m_nEventHead){
			return false;
		}

		int nMaterialsize = nOff2 - nOff1;
		try{
			m_pbMaterialbuf = new byte[nMaterialsize];
			System.arraycopy(m_pbPage,m_nEventHead + nOff1,m_pbMaterialbuf,0,nMaterialsize);
			m_nMaterialSize = nMaterialsize;
		}catch(Exception e){
			return false;
		}
		return(true);
	}
	
	//============================================================
	//[[イベント動作関連]]

	/**
	 * バイブレーションイベント
	 * フレームの連続表示で発生させる
	 */
	private void scrlVibrationEvent()
	{
	    
		// Called once per event loop pass. The first pass starts vibration (except for a
		// screen-only shake) and the shake (except for background vibration); every pass adds 60
		// and flips the shake. Example: a time of 300 ends on the fifth pass, at 300.
		if(m_fEventTimerFirst){                                 // タイマー発生
		    
			m_fEventTimerFirst = false;
			
			if(m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB){// バイブ動作（OS対応のみ）
			    
				m_media.startVibration(m_nEventTime);
			}
			if(m_nEventNo != EVENT_VIBVIB){                               // 背景バイブの時は画面効果無し
			    
				m_nEventVibration = 1; 
			}
			m_nEventCount += 60;
		}
		else{  
		    
			if(m_nEventNo != EVENT_VIBVIB){
				
				m_nEventVibration *= -1;                   // 画面振動（左右に揺らす）
			}
			m_nEventCount += 60;
		}

		if(m_nEventCount >= m_nEventTime){                      // イベント経過時間終了
		    
			if(m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB){// バイブ動作（OS対応のみ）
			    
				m_media.stopVibration();
			}
			m_fEvent = false;
			m_nEventVibration = 0;
		}
        setUpdate(true);
	}

	
	/**
	 * URLジャンプイベント
	 * ボタン押下時に発生させる
	 * @param nMatno  材料Index
	 */
	private void scrlUrlJump(int nMatno)
	{
	    
	    String strUrl;
        // From 5.0 with extension data, the URL is rebuilt by createSendDataUrl before it is
        // opened.
        if(getScrlMatrial(nMatno)){                          // マテリアルデータ検索
            strUrl = null;
            try {
                strUrl = new String(m_pbMaterialbuf,0,m_nMaterialSize);
            }
            catch(Exception e){
            }
            if(strUrl != null){
            	
            	// URL設定
            	if(m_rscrlExtensionData != null)
            	{
	            	// 拡張情報セット
	        		if(m_face.checkFileVersionOver(5, 0))
	        		{
	            		strUrl = m_rscrlExtensionData.createSendDataUrl(strUrl);
	        		}
            	}

            	// Jum先へ
                m_menu.urlJump(strUrl);
            }
            
            m_pbMaterialbuf = null; 
        }
        
	}
	

	/**
	 * バックライトイベント
	 * ボタン押下時に発生させる
	 */
	private void scrlBacklightEvent()
	{
	    
		// First pass: phase length comes from BKLT_SPDTBL, vibration lasts the doubled phase total
		// plus 1000, and the dimmed screen copy is made in m_imgBf. Each pass adds 40; at the
		// phase length the phase counter rises and the dimmed view toggles, and after twice the
		// blink count phases vibration stops and the event ends.
		if(m_fEventTimerFirst){                                 // 多重動作除外（タイマー活用）

			m_fEventTimerFirst = false;
	        m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];
	        int nTotaltime = (BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount) * 2;
	        
	        if(m_media.isBacklightEnable()){                    // バックライト（OS対応のみ）
	        	
	            m_fEventDispDisenable = false;
	            BSLib.backlightOffscr(m_BSImage.m_imgDisp,m_BSImage.m_graBf,m_rcDisp,m_rcScrDisp);
	        }
	        if(m_media.isVibrationEnable() && m_fEventBkltWithVib){// バイブ動作（OS対応のみ）
	            
	            m_media.startVibration(nTotaltime + 1000);
	        }
	        if(m_fEventBkltWithVib){
	            
	            m_nEventVibration = 1; 
	        }
	        m_nEventCount += 40;
	        m_nEventCount2 = 0;
	    }else{  
	        
	        if(m_fEventBkltWithVib){
	            
	            m_nEventVibration *= -1;                   // 画面振動（左右に揺らす）
	        }
	        m_nEventCount += 40;
	    }

	    if(m_nEventCount >= m_nEventTime){
	        
	        m_nEventCount2++;
	        m_nEventCount = 0;
	        if(m_nEventCount2 < (m_nEventBkltCount*2)){
	            
	            if(m_media.isBacklightEnable()){                // バックライト（OS対応のみ）
	                
	                m_fEventDispDisenable ^= true;
	            }
	        }else{
	            
                if(m_media.isVibrationEnable() && m_fEventBkltWithVib){// バイブ動作（OS対応のみ）
                    
                    m_media.stopVibration();
                }
                m_media.isBacklightEnable();
                
	            m_fEvent = false;
	            m_nEventVibration = 0;
	        }
	    }
        setUpdate(true);
	}
	
	//============================================================
	//ブックマーク関係

	/**
	 * Rscrlのブックマーク保存処理
	 */
    public void saveBookmark(int type,boolean isSave)
    {
    	// Saves the current position through the bookmark object; type and isSave are passed
    	// through unchanged.
    	RScrlSaveInfomation saveInfo = getRScrlSaveInfo();
    	
        m_bmk.saveRScrlBookmark(saveInfo.nPageNo, saveInfo.nFrameNo, saveInfo.dpConditionFlag, saveInfo.fRScrlSeqScrl, saveInfo.ptPageOff, type, isSave);
    }
    
    /**
     * Rscrlのブックマーク保存処理
     * @return ブックマーク保存用詳細情報
     */
    private BookmarkDetail createRScrlSaveBookmarkDetail()
    {
    	RScrlSaveInfomation saveInfo = getRScrlSaveInfo();
    	
        return(m_bmk.createSaveRScrlBookmarkDetail(saveInfo.nPageNo, saveInfo.nFrameNo, saveInfo.dpConditionFlag, saveInfo.fRScrlSeqScrl, saveInfo.ptPageOff));
    }
    
    private RScrlSaveInfomation getRScrlSaveInfo(){
    	
		// While a page is expanded, the saved position is the base page's position before
		// expansion; otherwise the offset is converted to the book's orientation at fit scale.
		if(m_pbPage == null){
		
			return null;
		}
		
    	int[] ptPageOff = new int[2];
    	byte[] dpConditionFlag = null;
    	int nFrameNo = m_nFrameNo[m_nRScrlBank];
    	BSLib.copyPOINT(ptPageOff,m_ptPageOff[m_nRScrlBank]);
		if(m_rscrlExtensionData != null){
			
			// 拡張情報セット
			dpConditionFlag = m_rscrlExtensionData.getConditionFlag();
		}
		
		if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
			
			// 展開中はフレーム番号とオフセット値を補正
			nFrameNo = m_rscrlExtentionPage.getScalingFrameNo(0);
			BSLib.copyPOINT(ptPageOff,m_rscrlExtentionPage.scalingOffset[0]);
		}
		else{
			
        	// オフセット値をブックマークのフォーマットに合わせる
        	saveOffsetBookmark(nFrameNo, ptPageOff);
		}
		
	    // ブックマークコマンドへポスト
    	return new RScrlSaveInfomation(m_nPageNo, nFrameNo, dpConditionFlag, m_fRScrlSeqScrl, ptPageOff);
    }
 	//============================================================
	//［［風船、拡張情報関連］］
 	

	/**
	 * 画面外補正
	 * @param ptOff	補正前ページオフセット
	 */
	public void getRScrlZoomFitOffset(int nScale,int []ptOff,int []ptOut)
	{
		// オフセット値補正
		int rcDisp2[] = new int[4];
		int pt[] = new int[2];
		
		// Converts an offset taken at nScale to fit scale, then clamps and centres it against the
		// fit-scale view.
		BSLib.copyPOINT(pt,ptOff);
		BSRScrlZoom.getRScrlZoomOffset(pt,m_rcDisp,nScale,m_nScaleFit);
	
		BSLib.zoomScrtoDisp(rcDisp2,m_rcDisp,m_nScaleFit,0);    // 全体単位へ
		rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp2,pt,pt);
		rscrlGetPageOverOffset(pt,rcDisp2);

		BSLib.copyPOINT(ptOut,pt);
	}
	
	//============================================================
	//［［拡大関連関連］］

    /**
     * ページ拡大
     * @param nExpandPage 展開するページ番号（1始まり）
     */
	private void rscrlExpandPage(int nExpandPage){
		
		int nFrameNo;
		int nPage;
		int[] ptOffset = new int[2];
		
		// The expansion number is one-based; a number beyond the extension page count does
		// nothing.
		if(m_rscrlExtentionPage == null
		|| nExpandPage > m_rscrlExtentionPage.getExtentionPageCount())
		{
			// 拡張ページが存在しない
			return;
		}
		
		// Before loading the expansion, inside flags, balloon index, frame and offset are stored
		// at the current expansion depth, so rscrlExpandPageRestore can return there.
		m_Touch.setTouchEventEnable(false);
		// Inside実施状態を展開段ごとに108バイト単位でバックアップ
		System.arraycopy(m_bInsideFlg,0,
				m_rscrlExtentionPage.insideFlagBackUp,
				m_rscrlExtentionPage.getExpandPageIndex() * INSIDEFLG_SIZE,
				INSIDEFLG_SIZE);
		
		// バックアップ
		int index = m_rscrlExtentionPage.getIndex();
		
		m_rscrlExtentionPage.clickEventgBackUp[index] = m_nBalloonIndex;
		m_rscrlExtentionPage.setScalingFrameNo(index,m_nFrameNo[m_nRScrlBank]);
		
		BSLib.copyPOINT(ptOffset,m_ptPageOff[m_nRScrlBank]);
		saveOffsetBookmark(m_nFrameNo[m_nRScrlBank],ptOffset);
		BSLib.copyPOINT(
				m_rscrlExtentionPage.scalingOffset[index],
				ptOffset);
		
		// 展開処理
		m_rscrlExtentionPage.setExpandPageNumber(m_rscrlExtentionPage.getExpandPageIndex(),nExpandPage - 1);
		m_rscrlExtentionPage.incrementExpandPageIndex();
		
		// 作成ページ
		nPage = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		if(! rscrlScalingPage(nPage,false)){
			
			// 拡張失敗
			m_Touch.setTouchEventEnable(true);
			return;
		}
		
		// 表示フレームを決める
		nFrameNo = 0;
		
		// フレーム読み込み
		setupRScrlFrame(m_nRScrlBank,nFrameNo,1);

		// 連続スライドセット
		setRScrlConstSeqScrl();
		
		if(m_fRScrlSeqScrl){
			
			// シーケンススクロールならば、矢印のインフォメーションアイコン設定
			setRScrlSeqScrlIcon(m_nRScrlBank);
		}
		
		m_fEnableOffscr[m_nRScrlBank] = true;
		
		// フレーム表示（全描画）
		renderRScrl(true);

		// 次フレームへ向けて準備
		nextRScrlFrame();

		// InEvent実行処理（この時点でキーを受け付ける）
		setupRScrlInsideEvent();

		// フレーム描画終了時に実行するイベント
		setupRScrlSndEndAutoStep();

		// フレーム描画完了のタイミングでウェイトをかけてタイミングをとる
		setupRScrlWaitTimeAutoStep();
		
		if(m_fRScrlSeqScrl){
			
			// スクロール準備
			m_fRScrlSecScrlBeginMes = true;
		}        
	    
	    setUpdate(true);
		m_Touch.setTouchEventEnable(true);
		
	}
	
	private void rscrlExpandPageRestore(){
		
		int nFrameNo;
		int nPage;
		int[] ptOffset;
		
		// Pops one expansion level: loads the parent page (the base page at depth 0), restores
		// inside flags, balloon index, frame and offset converted to the current orientation and
		// zoom, and queues KEY_SELECT so the balloons show again on the next pass.
		if(! ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
			
			// 展開していないのか
			return;
		}
		
		m_Touch.setTouchEventEnable(false);
		
		boolean fSecScrl = m_fRScrlSeqScrl;
		
		
		// 展開処理
		m_rscrlExtentionPage.decrementExpandPageIndex();
		
		// 作成ページ
		nPage = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		if(! rscrlScalingPage(nPage,nPage == m_nPageNo ? true : false)){
			
			m_Touch.setTouchEventEnable(true);
			return;
		}
		// バックアップを戻す
		System.arraycopy(m_rscrlExtentionPage.insideFlagBackUp,
				m_rscrlExtentionPage.getExpandPageIndex() * INSIDEFLG_SIZE,
				m_bInsideFlg,
				0,
				INSIDEFLG_SIZE);
		
		int index = m_rscrlExtentionPage.getIndex();
		
		m_nExpandBallonIndex = m_rscrlExtentionPage.clickEventgBackUp[index];
		// 表示フレーム
		nFrameNo = m_rscrlExtentionPage.getScalingFrameNo(index);
		
		ptOffset = new int[2];
		BSLib.copyPOINT(ptOffset, m_rscrlExtentionPage.scalingOffset[index]);
		
		getRScrlOrientationOffset(nFrameNo,ptOffset,ptOffset);
		BSRScrlZoom.getRScrlZoomOffset(
				ptOffset,
				m_rcDisp,
				m_nScaleFit,
				m_nScale);
	
		rscrlGetPageEdgePos(
				m_rcPlaneRect[0],
				m_rcZoomDisp,
				ptOffset,
				ptOffset
				);
		rscrlGetPageOverOffset(ptOffset,m_rcZoomDisp);
		setPageOffset(ptOffset,m_nRScrlBank);

		setupRScrlFrame(m_nRScrlBank,nFrameNo,0);

		setRScrlConstSeqScrl();
		
		m_fEnableOffscr[m_nRScrlBank] = true;
		
		renderRScrl(true);
		
		// 次フレームへ向けて準備
		nextRScrlFrame();
		
		// InEvent実行処理（この時点でキーを受け付ける）
		setupRScrlInsideEvent();
		
		// フレーム描画終了時に実行するイベント
		setupRScrlSndEndAutoStep();
		
		// フレーム描画完了のタイミングでウェイトをかけてタイミングをとる
		setupRScrlWaitTimeAutoStep();
		
		if(m_fRScrlSeqScrl != fSecScrl){
			
			if(m_fRScrlSeqScrl) m_fRScrlSecScrlBeginMes = true;
			else m_fRScrlSecScrlEndMes = true;
		}
		
		m_fBlnEndKey = true;
		m_nBlnEndKey = KEY_SELECT;
		m_Touch.setTouchEventEnable(true);
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページ解析
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return
	 */
	private boolean rscrlScalingPage(int nFileNo, boolean fNormal)
	{
		// Loads the page and builds its image, through createZoomPage when returning to the base
		// page at a scale with a zoom page; then banks, scroll, pending event and arrows are reset
		// as in setupRScrlPage.
		if(!this.createRScrlScalingPage(nFileNo, fNormal))
		{
			return false;
		}
		// RSCRLページ作成
		int nIndex = chkZoomPage(m_nScale);
		if( fNormal &&
			nIndex > 0)
		{
			this.createZoomPage(nIndex);
		}
		else
		{
			this.createRSImgPage();
		}
		this.clearImageDisp();
		m_nRScrlBank = 0;
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		this.setScroll(false);
		m_fEventReady = false;
		m_lnRScrlSeqScrlIconTime = 0;

		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページイメージ作成
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return 
	 */
	private boolean createRScrlScalingPage(int nFileNo, boolean fNormal)
	{
		if (!this.loadRScrlPageFile(nFileNo, fNormal))
		{
			return false;
		}
		// RSCRLページ作
		m_fRScrlConstSeqScrl = this.chkRScrlConstSeqScrl();
		// 現在のページを拡大できるかチェック
		if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ||
			fNormal)
		{
			// 自動拡大必要な場合に同時に矩形設定する
			m_nZoomImageScale = 100;
			// 画面に合わせて(外枠サイズに) 不足しているサイズを拡大
			this.setRScrlPlaneFitScale();		// m_rcPlaneRect
			// 小拡大ページ設定
			m_fSmallpage = this.chkRScrlSmallpage();
		}
		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ファイル読み込み
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return 
	 */
	private boolean loadRScrlPageFile(int nFileNo, boolean fNormal)
	{
		// fNormal false reads an expansion or zoom file directly; true reads through the
		// downloader. The progress bar shows only during the read.
		m_canvas.showProgressBar(true);		// Progress表示

		// 拡大ページ・オリジナルページデータ読み込み
		if(!fNormal)
		{
			if(!this.loadRScrlScalingPageFile(nFileNo))
			{
				m_canvas.showProgressBar(false);	// Progress破棄
				return false;
			}
		}
		else
		{
			if(!this.loadRScrlPageFile(nFileNo))
			{
				m_canvas.showProgressBar(false);	// Progress破棄
				return false;
			}
		}
		m_canvas.showProgressBar(false);	// Progress破棄
		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ファイル読み込み(拡大ページ)処理
	 * @param nFileNo ファイル番号
	 * @return 
	 */
	private boolean loadRScrlScalingPageFile(int nFileNo)
	{
		String strFilename;

		// Prefetching is stopped before the direct read; the bytes are passed through
		// fileDecryption and parsed, and render priorities and flags are reset.
		m_pbPage = null;
		m_nBalloonListCount = 0;

		// ファイル名作成
		strFilename = BSLib.mkFileName(m_face.getViewerMode(), nFileNo, m_canvas.m_master);

		// 先読み中止
		m_async.dlBreak();

		// 拡大ページ・オリジナルページデータ読み込み
		m_pbPage = m_canvas.getFileDirect(strFilename, DLFLG_ONEPACK | DLFLG_RETRYEND);
		// 暗号化/復号化処理
		BSObfuscate.fileDecryption(m_face, m_pbPage, 0, 0, OBFUSCATE_DATA);
		if(!this.getRScrlStoryHead(m_pbPage))
		{
			return false;
		}

		// 描画情報初期化
		this.initRScrlRenderPri();
		this.initRScrlRenderFlg();

		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページ遷移 検知
	 * @return true : 移動中, false : 終了
	 */
	private boolean touchRScrlPagejump()
	{
		int ptOff[] = new int[2];								// ページ移動オフセット
		int rcDisp[] = new int[4];								// ページ表示拡大領域

		// Handles a touch page turn: the current offset is clamped and saved, then an expanded
		// page is restored or the previous or next page loaded with a slide. Without a turn, a
		// queued zoom page is loaded. Returns true while a slide runs so the main loop waits.
		if(m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext)
		{
			// 外枠座標
			BSLib.copyRECT(rcDisp, m_rcZoomDisp);
			this.rscrlGetPageEdgePos(
					m_rcPlaneRect[0],
					rcDisp,
					m_ptPageOff[m_nRScrlBank],
					ptOff);
			// ページ移動可能判定
			this.rscrlGetPageOverOffset(ptOff, rcDisp);
			// 現在の表示位置(PO)の保存（ページ移動の時に初期化されるのを避けるため）
			this.setPageOffset(ptOff, m_nRScrlBank);
			// 拡大環境の復帰
			if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))
			{
				this.rscrlExpandPageRestore();
			}
			else
			{
				// Scroll準備
				this.setuptouchRScrlPagejumpScroll();

				// Page loads return false on success, and only then does a slide start; left
				// binding reverses its direction.
				if(m_Touch.m_fTouchPrev)		// 前ページ
				{
					if(!this.prevRScrlPage())
					{
						m_nPageTrs = 2;
						if(m_fLeftBinding)
						{
							m_nPageTrs = 1;
						}
					}
				}
				else						// 次ページ
				{
					if(!this.nextRScrlPage())
					{
						m_nPageTrs = 1;
						if(m_fLeftBinding)
						{
							m_nPageTrs = 2;
						}
					}
				}
			}
			m_Touch.m_fTouchPrev = m_Touch.m_fTouchNext = false;
		}
		else
		{
			if(m_nZoomPage >= 0)		// 拡大ページ判定
			{
				m_canvas.setRotationWaitProcess(true);
				this.createZoomPage(m_nZoomPage);
				m_canvas.setRotationWaitProcess(false);
				m_nPageTrs = 0;
				m_nZoomPage = -1;
				m_nScrollMillis =
					System.currentTimeMillis();
				this.setUpdate(true);
				this.repaint();
			}
		}
		return this.touchRScrlPagejumpScroll();
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページジャンプスクロール設定
	 */
	private void setuptouchRScrlPagejumpScroll()
	{
		// スクリーンクリア
		BSLib.fillOffscr(null, m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		// オフスクリーンの枠外黒部分を設定
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
		// m_imgBf now holds the old page for the slide.
		m_nPageTrs = 0;
		m_nPageTrsCount = 0;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページジャンプスクロール
	 * @return true : 移動中
	 */
	private boolean touchRScrlPagejumpScroll()
	{
		if(m_nPageTrs == 0)
		{
			return false;
		}
		// Each pass adds 80 and the slide functions cap progress at 500, so the slide draws seven
		// frames and ends on the eighth pass. Touch and the option menu are disabled on the first
		// frame and restored at the end.
		if(m_nPageTrsCount >= 125 * 4)							// スクロール終わり
		{
			m_nPageTrs = 0;
			setOptionMenuVisible(true);
			m_Touch.setTouchEventEnable(true);
			return false;
		}
		else													// スクロール途中
		{
			if(m_nPageTrsCount == 0)							// スクロール開始準備
			{
				m_Touch.setTouchEventEnable(false);
				setOptionMenuVisible(false);
			}
		}

		m_nPageTrsCount += 5 * 16;

		// オフスクリーン矩形設定
		if(m_nPageTrs == 1)
		{
			rscrlNextTransition(m_BSImage.m_graDisp);
		}
		else if(m_nPageTrs == 2)
		{
			rscrlPrevTransition(m_BSImage.m_graDisp);
		}
		return true;
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(次ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlNextTransition(Graphics gra)
	{
		if(!m_face.isWideMode())
		{
			rscrlTransition_058(gra);
		}
		else
		{
			rscrlTransition_086(gra);
		}
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(前ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlPrevTransition(Graphics gra)
	{
		if(m_face.isWideMode() == false)
		{
			rscrlTransition_070(gra);
		}
		else
		{
			rscrlTransition_082(gra);
		}
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(次ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlTransition_058(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		// The new page from m_imgOff takes a strip nP wide at the right, growing with progress,
		// and the old page from m_imgBf the rest: width 480 at progress 240 gives nP 230.
		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[2] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				m_rcDisp[2] - nP, 0,
				nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, 0,
				m_rcDisp[2] - nP,
				m_rcDisp[3]);
		BSLib.setPOINT(ptP, nP, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(前ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlTransition_070(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		// Mirror of the next-page slide: the previous page's strip grows from the left edge.
		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}
		nP = m_rcDisp[2] * m_nPageTrsCount / (250*2);

		// 前ページ
		BSLib.setRECT(rcBox, 0, 0, nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP,
				m_rcDisp[2] - nP, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				nP, 0, m_rcDisp[2] - nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_082(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		// Vertical form of the slide for wide mode, with the new page's strip growing from the
		// bottom.
		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[3] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				0, m_rcDisp[3] - nP,
				m_rcDisp[2], nP);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, 0, m_rcDisp[2], m_rcDisp[3] - nP);
		BSLib.setPOINT(ptP, 0, nP);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_086(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		// Vertical previous-page slide for wide mode, with the strip growing from the top.
		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[3] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				0, 0, m_rcDisp[2], nP);
		BSLib.setPOINT(ptP, 0,
				m_rcDisp[3] - nP);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, nP, m_rcDisp[2], m_rcDisp[3] - nP);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * 大小切り替え
	 */
	private void chgRScrlWholePage()
	{
		int nBank;
		int pt[] = new int[2];									// ページ移動オフセット
		int rcDisp[] = new int[4];								// 外枠座標

		// Switches between whole-page view (minimum scale) and normal view. Whole view centres the
		// page and leaves sequential scroll; normal view uses fit scale, or the maximum when fit
		// equals the minimum, and restarts at frame 0. Both redraw at the new scale and prepare
		// the next step through exitRScrlZoom.
		if( m_face.isNoFreeScroll() &&
			!m_fRScrlConstSeqScrl)
		{
			return;
		}
		// 表示状態の変更
		int nScaleMIN = m_canvas.getScaleMIN();
		if(m_nScale != nScaleMIN)
		{
			m_nScale = nScaleMIN;
			BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScale, 0);						// 外枠サイズ取得
			this.rscrlGetPageOverOffset(pt, rcDisp);
			if(m_fRScrlSeqScrl)
			{
				this.chgRScrlSeqScrl();
			}
		}
		else
		{
			if(m_nScaleFit == nScaleMIN)
			{
				m_nScale = m_canvas.getScaleMAX();
			}
			else
			{
				m_nScale = m_nScaleFit;
			}
				// 外枠サイズ取得
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

			nBank = m_nRScrlBank;
			this.setupRScrlFrame(nBank, 0, 1);
			BSLib.copyPOINT(pt, m_ptPageOff[nBank]);
		}
		this.resetRScrlPage(pt, m_nScale);
		this.exitRScrlZoom();
		m_canvas.m_nScale = m_nScale;
	}

	/**
	 * IllustScrl 小拡大ページ時のBallon表示準備
	 * @param rcBallon ページ範囲
	 * @param rcDisp 表示範囲
	 * @param rcScr 実画面範囲
	 * @return 表示倍率
	 */
	private int setupRScrlballoonSmallPage(
		int rcBallon[],
		int rcDisp[],
		int rcScr[]
		)
	{
		int rc[] = new int[4];									// ページ表示拡大領域
		int nScale;

		BSLib.setRECT(rcDisp, 0, 0, rcBallon[2], rcBallon[3]);

		// Chooses scale and screen rectangle for a centred balloon. In the book's orientation the
		// balloon is fitted to the display (at fit scale 100 it is drawn at 100). Otherwise the
		// balloon is cut to the page area scaled for the clip frame and that part is fitted. The
		// result is centred on screen; 0 means nothing of it shows.
		if(m_BSImage.equalOrientation())
		{
			nScale = m_nScaleFit;
			if (nScale != 100)
			{
				// Ballon矩形設定実サイズ→拡大そのもの倍率
				int nScaleW = m_rcDisp[2] * 100 / rcDisp[2];
				int nScaleH = m_rcDisp[3] * 100 / rcDisp[3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			// Ballon座標設定
			BSLib.zoomRECT(rcScr, rcBallon, nScale, 0);
		}
		else
		{
			// 表示矩形設定実サイズ→拡大そのもの倍率
			BSLib.setRECT(rc, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());
			if(rscrlGetPageOverOffset(null,rc) != 1)
			{
				nScale = getRScrlPageScaleMIN(rc);
			}
			else
			{
				int nScaleW = rcDisp[2] * 100 / m_rcPlaneRect[0][2];
				int nScaleH = rcDisp[3] * 100 / m_rcPlaneRect[0][3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			if(nScale != 100)
			{
				rc[2] = m_rcPlaneRect[0][2] * nScale / 100;
				rc[3] = m_rcPlaneRect[0][3] * nScale / 100;
				rc[0] = (rcBallon[2] - rc[2]) / 2;
				rc[1] = (rcBallon[3] - rc[3]) / 2;
				if(!BSLib.intersectRect(rcDisp, rcDisp, rc))
				{
					return 0;
				}
				// 表示矩形設定実サイズ→拡大そのもの倍率
				int nScaleW = m_rcDisp[2] * 100 / rcDisp[2];
				int nScaleH = m_rcDisp[3] * 100 / rcDisp[3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			else
			{
				nScale = 100;
			}
			BSLib.zoomRECT(rcScr, rcDisp, nScale, 0);
			rc = null;
		}

		rcScr[0] = (m_rcScrDisp[2] - rcScr[2]) / 2;
		rcScr[1] = (m_rcScrDisp[3] - rcScr[3]) / 2;

		return nScale;
	}

	/**
	 * IllustScrl 横ページ表示に合わせる処理
	 */
	private void wideResImageTurn()
	{
		// Runs only in wide mode unless the master's chkFormFirstEnd is true; a
		// NullPointerException from the four scale icons is ignored so the arrow icons stay
		// rotated.
		if(	(m_master == null || m_master.chkFormFirstEnd(MODE_RSCRL) != true) &&
			m_face.isWideMode())
		{
			System.gc();

			wideResImageTurn(ResImage.RS_FSPAGE_L.ordinal());		// 丸めＬ
			wideResImageTurn(ResImage.RS_FSPAGE_R.ordinal());		// 丸めＲ
			wideResImageTurn(ResImage.RS_FSCUR_D.ordinal());		// 丸め↓
			wideResImageTurn(ResImage.RS_FSCUR_L.ordinal());		// 丸め←
			wideResImageTurn(ResImage.RS_FSCUR_R.ordinal());		// 丸め→
			wideResImageTurn(ResImage.RS_FSCUR_U.ordinal());		// 丸め↑
			wideResImageTurn(ResImage.RS_FSTURN_LD.ordinal());		// 丸め↙
			wideResImageTurn(ResImage.RS_FSTURN_LU.ordinal());		// 丸め↖
			wideResImageTurn(ResImage.RS_FSTURN_RD.ordinal());		// 丸め↘
			wideResImageTurn(ResImage.RS_FSTURN_RU.ordinal());		// 丸め↗
			try
			{
				wideResImageTurn(ResImage.RS_SCALE_UP_ON.ordinal());	// 拡大ON
				wideResImageTurn(ResImage.RS_SCALE_UP_OFF.ordinal());	// 拡大OFF
				wideResImageTurn(ResImage.RS_SCALE_DOWN_ON.ordinal());// 縮小ON
				wideResImageTurn(ResImage.RS_SCALE_DOWN_OFF.ordinal());	// 縮小OFF
			}
			catch(NullPointerException e) {}
		}
	}

	/**
	 * IllustScrl 横ページ表示に合わせる処理
	 * 各画像の270度回転処理
	 * @param nIndex 回転するイメージのインデックス
	 */
	private void wideResImageTurn(int nIndex)
	{
		// Replaces the icon with a copy rotated by 270 degrees and recycles the original.
		Image img = Image.createImage(m_BSImage.m_resImg[nIndex], 270f);
		m_BSImage.m_resImg[nIndex].recycle();
		m_BSImage.m_resImg[nIndex] = null;
		m_BSImage.m_resImg[nIndex] = img;
	}

	/**
	 * IllustScrl
	 * ツマミ描画
	 */
	public void paintRScrlZoom(Graphics gra, int nIndex)
	{
		if(m_face.isWideMode())
		{
			gra.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(gra, nIndex);
		if(m_face.isWideMode())
		{
			gra.drawCanvasRestore();
		}
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 */
	public void onConfigurationChanged90()
	{
		// Waits in 10 ms steps while a load holds the rotation lock, dropping pending repaints.
		// The old display image is rotated 90 or 270 degrees depending on screen and previous
		// rotation, and drawn after sizes, offsets and offscreens are rebuilt, so the old view
		// stays until the fade in onRScrlRotaiton replaces it.
		if (!m_BSImage.resetDisplaySize(m_parent, m_face))
		{
			return;
		}
		while(m_canvas.isRotationWaitProcess())
		{
			if(isUpdate())
			{
				this.setUpdate(false);
			}
			try {
				Thread.sleep(10);
				Thread.yield();
			}
			catch(InterruptedException e) {}
		}
		int nRot = m_canvas.getRotation_2();
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		this.setUpdate(false);
		m_canvas.setRotationExec(true);

		float fDegrees = 270;										// 回転角度の指定
		if (m_BSImage.getScrOrientation() == 1)
		{
			fDegrees = 90;
		}
		if(m_canvas.getRotation_2() == 3)
		{
			fDegrees = 90;
		}
		if(nRot == 3)
		{
			fDegrees = 270;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(fDegrees);
		Bitmap bmp = Bitmap.createBitmap(
							m_BSImage.m_imgDisp.getBitmap(), 0, 0,
							m_BSImage.m_imgDisp.getBitmap().getWidth(),
							m_BSImage.m_imgDisp.getBitmap().getHeight(),
							matrix, true);

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];

		int nScale = m_canvas.getScaleMIN();
		// At a minimum scale below fit, sequential scroll is switched on before the relayout.
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChanged(rcDisp, rcScr, rcReal, true);
		rcDisp = rcScr = rcReal = null;

		// テキスト表示系Img再設定
		this.resetRScrlGraphics();

		// When the fade's own entry is on top, the balloon and zoom entries sit one level further
		// down.
		int nIndex = -1;
		if (m_canvas.getProcStack(this.getProcSP()-1) == PROC_RSCRLROTE)
		{
			nIndex = -2;
		}

		// ルビ再構成処理
		int nProc = m_canvas.getProcStack(this.getProcSP()+nIndex);
		if( nProc == PROC_RSCRLBLN)
		{
			this.rscrlBalloonRender();
		}
		// 拡大率変更
		nProc = m_canvas.getProcStack(this.getProcSP()+nIndex);
		if( nProc == PROC_RSCRLZOOM)
		{
			m_rscrlZoom.setupRScrlZoom();
		}

		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);

		// 表示イメージをバッファへコピー
		BSLib.copyOffscr(null,
				m_BSImage.m_imgDisp,
				null,
				m_BSImage.m_graBf,
				m_rcDisp,
				m_rcScrDisp,
				false);
		// 回転させたイメージを表示
		m_BSImage.m_graDisp.drawRegion(bmp, 0f);
		// 初期化
		this.setUpdate(false);
		bmp.recycle();
		bmp = null;
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 * 180度回転処理
	 */
	public void onConfigurationChanged180()
	{
		// Upside-down turn: sizes are reset without the centre shift, the page is redrawn at fit
		// scale and a running scroll resumed.
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		m_canvas.setRotationExec(true);

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];
		int nScale = m_canvas.getScaleMIN();
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChangedLandscape(rcDisp, rcScr, rcReal, true);
		// Scroll情報
		boolean fScroll = this.m_canvas.isScroll();
		boolean fWritebnk = m_fEnableOffscr[m_nRScrlBank^1];
		// 初期化
		this.resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
		this.clearImageDisp();
		this.resetRScrlScroll(fScroll, fWritebnk);
		this.setUpdate(true);

		// ルビ再構成処理
		if (m_canvas.getProcStack(this.getProcSP()-1) == PROC_RSCRLBLN)
		{
			this.rscrlBalloonRender();
		}
		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);

		return;
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 */
	public void onConfigurationChangedMenuTop()
	{
		// Relayout after a menu-driven turn, without the rotated snapshot or fade.
		if (!m_BSImage.resetDisplaySize(m_parent, m_face))
		{
			return;
		}
		while(m_canvas.isRotationWaitProcess())
		{
			if(isUpdate())
			{
				this.setUpdate(false);
			}
			try
			{
				Thread.sleep(10);
				Thread.yield();
			}
			catch(InterruptedException e) {}
		}
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];
		int nScale = m_canvas.getScaleMIN();
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChanged(rcDisp, rcScr, rcReal, true);

		this.resetRScrlGraphics();

		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);
	}
	
	/**
	 *  回転処理
	 */
	protected void onRScrlRotaiton()
	{
		// A 180 degree turn is handled directly; a turn from the menu only reloads a zoom page and
		// redraws; a turn already under way runs a fade loop under PROC_RSCRLROTE, then loads the
		// zoom page if needed, reapplies a backlight dim and waits ROTE_SLEEP.
		if(isRotate180())
		{
			onRScrlRotaiton180();
		}
		else
		{
			if( m_canvas.getRotationMenu() ==MENU_ROTATE_ONRSCRLROTATION ) {
				//メニューからの回転
				
				//ズーム表示中なら、オフスクリーンを再生成
				//<Android>スクリーンの回転では割り込まれないようにする
				m_nZoomPage = chkZoomPage( m_nScale );
				if( m_nZoomPage >= 0 )
				{
					m_canvas.setRotationWaitProcess(true);
					
					createZoomPage( m_nZoomPage );
					m_canvas.setRotationWaitProcess(false);
					
					m_nPageTrs = 0;
					m_nZoomPage = -1;
					m_nScrollMillis = System.currentTimeMillis();
				}
				
				//バルーン表示中なら、対象ページが現在画面に出ているかにかかわらず再描画
				if( m_canvas.getProcStack( getProcSP()-1 ) == PROC_RSCRLBLN ) {
					rscrlBalloonRender();
				}
				
				setUpdate( true );
				repaint();
				
				m_canvas.setRotationMenu( MENU_ROTATE_END );
			} else if( m_canvas.isRotationExec() ) {
				//自動回転
			
				m_Touch.onTouchRScrlRotaiton();
				
				//offScrに黒フィルをかけ、フェードイン
				long time = 0;
				long finishtime = 250;
				// With 250 ms and 40 ms passes, maxCount is 6 and alpha 84: passes 0 to 2 darken
				// with alpha 84, pass 3 shows the new image, passes 4 and 5 darken it with 168 and
				// 84, and pass 6 shows it plainly and ends the loop.
				int maxCount = (int)(finishtime/40);
				int count = 0;
				int alpha = 0xff/maxCount;
				alpha *= 2;
				
				m_canvas.pushProc( PROC_RSCRLROTE );
					repaint();
					try{
						setProcLoop(getProcSP()-1, true );
						while( isProcLoop(getProcSP()-1)) {
							//サスペンド状態の時は待機する
							if(m_canvas.isSuspending()) {
								m_canvas.waitRun();
								continue;
							}
							
							if( !isUpdate() ) {
								int argb32=0;
								if(count < maxCount/2) {
									argb32 = alpha;
									argb32 = argb32 << 24;
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								} else if(count == maxCount/2) {
									argb32 = 0;
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								} else {
									argb32 = alpha * (maxCount-count);
									argb32 = argb32 << 24;
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								}
								setUpdate( true );
								
								if(maxCount <= count) {
									//オフスクリーンの内容をそのまま表示面へコピー
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									//キャンバスに１度paintさせておく
									m_canvas.paintWait();
									setProcLoop(getProcSP()-1, false );
								}
								if(!isProcLoop(getProcSP()-1)) {
									setUpdate( false );
									break;
								}
								if( isUpdate() ) { repaint(); }
								
								time = time + 40;
								count++;
							}
							Thread.sleep(40);
						}
					}catch(InterruptedException e){
					}
					
				
				//ズーム表示中なら、オフスクリーンを再生成
				m_nZoomPage = chkZoomPage( m_nScale );
				if( m_nZoomPage >= 0 )
				{
					m_dl.setDLThreadWaitFlag( false );
					m_canvas.setRotationWaitProcess( true );
					createZoomPage( m_nZoomPage );
					m_canvas.setRotationWaitProcess( false );
					
					m_nPageTrs = 0;
					m_nZoomPage = -1;
					m_nScrollMillis = System.currentTimeMillis();
					
					// The fade entry is still on the stack here, so the previous procedure is two
					// below the stack pointer.
					if( m_canvas.getProcStack( getProcSP()-2 ) == PROC_RSCRLBLN ) {
						rscrlBalloonRender();
					}
					
					if( m_canvas.getProcStack( getProcSP()-2 ) == PROC_RSCRLZOOM ) {
						m_rscrlZoom.setupRScrlZoom();
					}
				}

				if( m_fEvent && m_nEventNo == EVENT_BACKLIGHT ) 
				{
				if( m_media.isBacklightEnable() ) BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
				}     
				
				//events can be accepted
				m_Touch.setTouchEventEnable(true);

				setUpdate( true );
				repaint();
				
				m_canvas.popProc();
				m_canvas.setRotationExec( false );
				try{ Thread.sleep( ROTE_SLEEP ); }catch(InterruptedException e) {};					//画面再構成待ち
			}
		}
		
	}
	
	/** 
	 * 180度回転処理
	 */
	protected void onRScrlRotaiton180()
	{
			onConfigurationChanged180();

			m_Touch.onTouchRScrlRotaiton();
	
			m_nZoomPage = chkZoomPage( m_nScale );
			if( m_nZoomPage >= 0 )
			{
				m_canvas.setRotationWaitProcess( true );
				createZoomPage( m_nZoomPage );
				m_canvas.setRotationWaitProcess( false );
				
				m_nPageTrs = 0;
				m_nZoomPage = -1;
				m_nScrollMillis = System.currentTimeMillis();
				
				if( m_canvas.getProcStack( getProcSP()-1 ) == PROC_RSCRLBLN ) {
					rscrlBalloonRender();
				}
			}
			if( m_fEvent && m_nEventNo == EVENT_BACKLIGHT ) 
			{
             if( m_media.isBacklightEnable() ) BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}     
			
			//events can be accepted
			m_Touch.setTouchEventEnable(true);
	
		setUpdate( true );
		repaint();
		m_canvas.setRotationExec( false );
		try{ Thread.sleep( ROTE_SLEEP ); }catch(InterruptedException e) {};					//画面再構成待ち
	}
	
	public boolean isRotate180()
	{
		//回転定数保存
		int beforeR = m_canvas.getRotation_2();
		m_canvas.setRotation( m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		int afterR = m_canvas.getRotation_2();
		
		//上下逆への回転ならtrue
		if( (beforeR == 1 && afterR == 3) || (beforeR == 3 && afterR == 1) ) {
			return true;
		}else {
			return false;
		}
	}


	//上下矯正する描画方法
	public void paintRScrlRtation(Graphics g, int  nIndex)
	{
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true );
	}

	/**
	 * 連続トランジションの表示系リコンフィグ処理
	 */
	private void setRScrlConfigurationChanged(int[] rcDisp, int[] rcScr, int[] rcReal, boolean isRotation)
	{
		int[] ptOff =new int[2];
		
		// Recomputes the offset for new display sizes at fit scale, leaving m_nScale at fit. In
		// frame mode the current frame is re-entered; in sequential mode the offset is converted
		// to fit scale and, on rotation, shifted to keep the centre: a view 480 x 800 shifts x by
		// 160 and y by -160.
		int	nBank=m_nRScrlBank;
		
		int nFrameNo = m_nFrameNo[nBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if(!m_fRScrlSeqScrl){
			// 表示ドットを保存
			setAllDispSize( rcDisp, rcScr, rcReal );
			
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			setupRScrlFrame( m_nRScrlBank, nFrameNo ,1);
			
			// オフセット再設定
			BSLib.copyPOINT(ptOff,m_ptPageOff[nBank]);
		}else{
			//ズームフィット時の位置取得
			getRScrlZoomFitOffset(nScale,m_ptPageOff[nBank],ptOff);

			//回転時以外はズーム補正をしない。
			if( isRotation)
			{

				// 表示ドットを保存
				setAllDispSize( rcDisp, rcScr, rcReal );

				// 表示系が変更されたので再度設定。
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				//回転時の画像ずれ補正
				int nW, nH;
	    		nW = m_rcZoomDisp[ 2 ];
	    		nH = m_rcZoomDisp[ 3 ];
	    	
	    		ptOff[0] += (nH - nW)/2;
	    		ptOff[1] += (nW - nH)/2;

				// 画像のはみ出し補正
				rscrlGetPageEdgePos( m_rcPlaneRect[0] ,m_rcZoomDisp , ptOff, ptOff );	
				rscrlGetPageOverOffset( ptOff, m_rcZoomDisp );
			}
		}
		
		// 元へ戻す
		setPageOffset( ptOff, nBank );
		ptOff=null;
	}
	
	/**
	 * 連続トランジションの表示系リコンフィグ処理
	 */
	private void setRScrlConfigurationChangedLandscape(int[] rcDisp, int[] rcScr, int[] rcReal, boolean isRotation)
	{
		// Same as setRScrlConfigurationChanged without the centre shift, for a 180 degree turn
		// where width and height do not swap.
		int[] ptOff =new int[2];
		
		int	nBank=m_nRScrlBank;
		
		int nFrameNo = m_nFrameNo[nBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if(!m_fRScrlSeqScrl){
			// 表示ドットを保存
			setAllDispSize( rcDisp, rcScr, rcReal );
			
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			setupRScrlFrame( m_nRScrlBank, nFrameNo ,1);
			
			// オフセット再設定
			BSLib.copyPOINT(ptOff,m_ptPageOff[nBank]);
		}else{
			//ズームフィット時の位置取得
			getRScrlZoomFitOffset(nScale,m_ptPageOff[nBank],ptOff);
			
			//回転の場合は、画像ずれ補正が必要
			if( isRotation)
			{

				// 表示ドットを保存
				setAllDispSize( rcDisp, rcScr, rcReal );

				// 表示系が変更されたので再度設定。
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				// 画像のはみ出し補正
				rscrlGetPageEdgePos( m_rcPlaneRect[0] ,m_rcZoomDisp , ptOff, ptOff );	
				rscrlGetPageOverOffset( ptOff, m_rcZoomDisp );
			}
		}
		
		// 元へ戻す
		setPageOffset( ptOff, nBank );
		ptOff=null;
	}


	
	// 連続スクロールのオフスクリーン生成
	private boolean resetRScrlGraphics()
	{
		
		// オフスクリーン
		m_BSImage.m_imgOff 	= null;
		// Rebuilds the offscreens for the new size; on failure suspension is cleared and false
		// returned. On success the page is redrawn at fit scale and a running scroll resumed,
		// using the write bank state read before resetRScrlPage invalidates both banks.
		m_BSImage.m_graOff	= null;
		// 連続画像
		m_BSImage.m_imgBf	= null;
		m_BSImage.m_graBf	= null;

        boolean result = true;
    	if( (!createRScrlGraphics()) )
		{
			m_canvas.setSuspending(false);
    			result =  false;
		} else {
				boolean fWritebnk = m_fEnableOffscr[m_nRScrlBank^1];
				boolean fScroll=m_canvas.isScroll();
				
				// ズームFITでページを再設定
				resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit );	
				// 描画領域を黒クリア
				clearImageDisp();
				
				// 再設定
				resetRScrlScroll(fScroll, fWritebnk);
				setUpdate(true);
		}
    	return result;
    }
	
	// 連続スクロールのオフスクリーン生成
	private boolean resetRScrlScroll(boolean fScroll, boolean fWritebnk)
	{
		// Restores the write bank flag; a scroll towards a valid bank re-enters that bank's frame
		// and restarts the animation, otherwise the scroll is stopped and the next frame prepared.
		int next = m_nRScrlBank^1;
		m_fEnableOffscr[ next ] = fWritebnk;
		
		// 自動スクロール制御
		setScroll( fScroll );
		
		// 自動スクロールか
		if( fScroll )
		{
			// 書き込み許可状態か
			if( fWritebnk )
			{
				// 書き込み側バンクのフレームを再設定
				setupRScrlFrame( next, m_nFrameNo[next], 1 );
	
				// オートスクロール準備
				setupRScrlScrollPage();
				// オートスクロール実行
				scrollRScrl();

				return true;
			}
			else{
				// オートスクロールを中止
				setScroll( false );		
			}
		}

		// １コマ分追加
		nextRScrlFrame();
		renderRScrl( true );
		return true;
	}
    
	
	/**
	 * ブックマーク処理 (回転時のOffset保存)
	 *   現在の状態から回転前の状態に戻し、その時の回転前状態でのｵﾌｾｯﾄを取得。
	 */
	private void saveOffsetBookmark(int nFrameNo, int[] ptOff)
	{		
		// ズーム中または回転状態が異なる場合のみ、offsetを算出しなおす。
		if( m_nScale != m_nScaleFit || !m_BSImage.equalOrientation() ){
	        // Recalculated only when zoomed or in an orientation other than the book's, so
	        // bookmarks always hold fit-scale offsets in the book's orientation.
	        int nBookOrientation = m_BSImage.getOrientation();
			getRScrlOrientationOffset(ptOff,nFrameNo,nBookOrientation,!m_BSImage.equalOrientation());
		}
        
	}

	
	/** Offset値を指定されたDisplayOrientation地点での座標にして算出
	 *  (画面回転時の回転前位置保持・回転後位置復帰 用)
	 *  「指定されたDisplayOrientation」のスケールはズームFITでからのOffset算出を仕様とする。
	 */
	private void getRScrlOrientationOffset(int nFrameNo,  int[] ptOff, int[] ptOut)
	{
	    // 再設定
		BSLib.copyPOINT( ptOut, ptOff );
		
		// Converts a saved offset to the current orientation: temporarily at fit scale, the
		// display sizes for the book's orientation are loaded and the four-argument overload
		// converts to the screen orientation; the scale is restored afterwards.
		if( !m_BSImage.equalOrientation() )			//現在の回転状態と、指定された回転の状態が異なる場合
		{
	    	//現在の状態保存
	    	int nScale = m_nScale;//状態を一時保存
	    	m_nScale = m_nScaleFit;
	    	
			int nBookRotation = m_BSImage.getOrientation();
			
			 //現在の回転状態で、指定されたScaleFitでの表示サイズを取得
			m_BSImage.getDisplaySizeOrientation(nBookRotation, m_face, m_rcDisp, m_rcScrDisp, m_rcRealDisp);
			
			nBookRotation = m_BSImage.getScrOrientation();
			//回転状態でオフセット位置に合わせ描画状態を変更
			getRScrlOrientationOffset(ptOut,nFrameNo, nBookRotation , true);
			
			m_nScale = nScale;
		}
	}

	/**
	 * 指定位置のOrientationOffset算出 (画面回転時の回転前位置保持・回転後位置復帰 用)
	 * ズームFITで一時的にm_ptPageOffを算出し、元の状態に戻す
	 * @param ptOffset 指定ｵﾌｾｯﾄ座標（算出結果で上書き）
	 * @param nOrientation 指定したい回転
	 * @param isRotation 再構成時の画像ずれの補正実施したい場合はtrue
	 */
	private void getRScrlOrientationOffset(int[] ptOffset, int nFrameNo, int nOrientation , boolean isRotation){
		// Simulates a relayout: saves the bank's frame, offset, scale and zoom view, applies
		// nFrameNo and ptOffset, runs setRScrlConfigurationChanged for the given orientation,
		// reads the result into ptOffset, then restores everything, including display sizes from
		// the canvas image.
		int		nBank = m_nRScrlBank;
		int[]	pt 	=  new int[2];
		int[]	area 	=  new int[4];
		
		//現在の状態保存
		int scale = m_nScale;

		// 現在の拡大率で、範囲でのオフセット保持
		int frame = m_nFrameNo[nBank];
		BSLib.copyPOINT(pt, m_ptPageOff[nBank]);
		BSLib.copyRECT(area, m_rcZoomDisp);  //Dispなしのzoom座標サイズ

		int[] rcDisp = new int[4];
		int[] rcScr = new int[4];
		int[] rcReal =  new int[4];
		
		
		// 指定されたDisplayOrientation地点でのオフセット情報設定
		m_nFrameNo[nBank] = nFrameNo;
		
		//指定された回転の状態で、Offsetを変更
		setPageOffset( ptOffset, nBank);
		
		//座標の保持
		m_BSImage.getDisplaySizeOrientation(nOrientation, m_face, rcDisp, rcScr, rcReal);
		setRScrlConfigurationChanged(rcDisp, rcScr, rcReal,isRotation);

		//コピーする
		BSLib.copyPOINT(ptOffset, m_ptPageOff[nBank]);

		// 元の状態に戻す
		m_nScale = scale;
		
		m_nFrameNo[nBank] = frame;
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		BSLib.copyRECT( m_rcZoomDisp, area );
	
		setPageOffset( pt, nBank);
		
		rcScr = null;
		rcReal = null;
		pt = null;
		area = null;
	}	
	
	
	// 表示サイズの設定  新コールセット用
	private void setAllDispSize(int[] rcDisp, int[] rcScr, int[] rcReal){
		// Copies the values into the existing arrays, so other holders of these arrays see the new
		// sizes.
		BSLib.copyRECT( m_rcDisp, rcDisp );
		BSLib.copyRECT( m_rcScrDisp, rcScr);
		BSLib.copyRECT( m_rcRealDisp, rcReal);
	}
    
	// 表示座標の設定
	public void setDisp(int[] rcDisp){
		m_rcDisp = rcDisp;
	}
	
	// 表示座標の返却
	public int[] getDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcDisp );
		return rc;
	}
	
	// 描画エリアサイズの返却
	public int[] getScrDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcScrDisp );
		return rc;
	}
	public int[] getZoomDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcZoomDisp );
		return rc;
	}
	
	//m_nScale ズーム倍率
	public int getScale(){
		return m_nScale;
	}
	
	// ページ取得
	public int getRScrlPageNo() {
		return m_nPageNo;
	}
	
	// 連続スクロールのフレーム番号
	public int getRScrlFrameNo( int index ) {
		return m_nFrameNo[ index ];
	}
	
	// 連続表示(現在表示側のフレーム)
	public int getRScrlBank(){
		return m_nRScrlBank;
	}
	
	// 縦スクロール画面用画像ｷｬｯｼｭの使用有無
	public boolean getUseRSImgcash(){
		return m_fUseRSImgcash;
	}
	
	// 縮小画面モード
	public boolean getWithSmallpage() {
		return m_fWithSmallpage;
	}
	
	/** オートステップの時の効果音をセットする */
	public void setRScrlSndEndAutoStep(boolean autoStep) {
		m_fRScrlSndEndAutoStep = autoStep;
	}
	
	/**
     * <連続> ステインバンクのスクロール処理可・不可
     */
   	public void setEnableOffscr( int nBank, boolean isEnableOffscr)
	{
		m_fEnableOffscr[nBank] = isEnableOffscr;
	}         
   	
   	/**
     * 参照ページのプレーン矩形のコピーを返す
     */
   	public int[] getPagePlane(int index)
	{
   		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcPlaneRect[index] );
		return rc;
	}
   	
   	// バルーンの描画種別を返す
	public int getBalloonAtr() {
		return m_bBalloonAtr[m_nBalloonIndex];
	}

	// バルーンの描画パーシャル情報を返す
	public int getBalloonParam() {
		return m_bBalloonParam[m_nBalloonIndex];
	}
	
	/**
     * プレーン属性を返す
     * @param nIndex
     * @return
     */
	public int getPlaneAtr(int nIndex)
	{
		return m_nPlaneAtr[nIndex];
	}
	
	/** ページ背景色の取得 */
	public int getPageBackColor() {
		return m_rgbPageBack;
	}
	
	// 縮小表示中
	public boolean isSmallpage()
	{
		return m_fSmallpage;
	}
	
	/** 全体ズームならtrue */
	public boolean isWholeView(){
		return m_nScale == m_canvas.getScaleMIN();
	}
	
	// For BSCanvas
	// ----------------------------------------------------------
	private void repaint(){
		// Thin wrappers over the canvas; procedure loop flags, update flag and key state live in
		// the canvas and are shared by the main loop and every nested loop.
		m_canvas.repaint();
	}
	
	private boolean isProcLoop(int i){
		return m_canvas.isProcLoop(i);
	}
	
	private void setProcLoop(int i, boolean flag){
		m_canvas.setProcLoop(i,flag);
	}
	
	private int getProcSP(){ 
		return m_canvas.getProcSP();
	}
	
	private void setUpdate(boolean flag){
		m_canvas.setUpdate(flag);
	}
	
	private boolean isUpdate(){
		return m_canvas.isUpdate();
	}
	
	private void setOptionMenuVisible(boolean value){
		m_canvas.setOptionMenuVisible(value);
	}
	
	private void setKeyCode(int nKey){
		m_canvas.setKeyCode(nKey);
	}
	
	private void resetKeyCode(){
		m_canvas.resetKeyCode();
	}
	
	private void setScroll(boolean flag){
		m_canvas.setScroll(flag);
	}
	
	private boolean keyPressed(int nKey){
		// ワイドモード時はキー20をキー21として渡す
		int nRKey = nKey;
		if (m_face.isWideMode() && nKey==20)
			nRKey = 21;
		return m_canvas.keyPressed(nRKey);
	}
}
