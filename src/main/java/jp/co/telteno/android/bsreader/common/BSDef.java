/*
 * Gathers the reader's shared constants in one interface: version and signature words, ids for
 * dialogs, keys, modes, processes and events, bit flags, offsets into packed content records,
 * timing, size and colour values, and three lookup tables. The tables are built once by static
 * helper methods while the interface's fields initialize, in textual order. Several offset groups
 * are chained, so each entry derives from the one before it, and later-numbered record layouts
 * extend earlier ones. The only non-constant state is the arrays, whose contents can still be
 * written through their final references, so every user must treat them as read-only.
 */
package jp.co.telteno.android.bsreader.common;

/**
 * Every field here is implicitly public static final, and the primitive and String ones are
 * compile-time constants inlined into the classes that read them, so changing a value means
 * recompiling those classes as well; a class implementing the interface can use the names
 * unqualified.
 */
public interface    BSDef
{
    /**
     * As a compile-time false, any if (DEBUG) block is left out of the compiled code, not merely
     * skipped at run time.
     */
    boolean DEBUG = false;

    int CS_SIG = 0x33355342;

    int MAJOR_VER = 5;
    int MINOR_VER = 3;
    int BUILD_VER = 1;
    /**
     * A charset name; every Java platform is required to support UTF-8, so lookups by this name do
     * not fail.
     */
    String STR_ENCODE = "UTF-8";

    int BS_PAK2SIGNATURE = 0x324B4150;

    // ブラウザ タイトル情報
    String TITLE_KEY = "title";
    String SUMMARY_KEY = "summary";

    // DiaLog
    int DIALOG_UNKNOWN = 0;
    /**
     * Dialog ids run 0 through 14 with no gaps or repeats.
     */
    int DIALOG_CONTENTS_START = 1;
    int DIALOG_BROWSER = 2;
    int DIALOG_CONTENTS_FINISH = 3;
    int DIALOG_APP_FINISH = 4;
    int DIALOG_ERROR = 5;
    int DIALOG_FORCED_CLOSE = 6;
    int DIALOG_PHONETO = 7;
    int DIALOG_MAILTO = 8;
    int DIALOG_MOVEMENU = 9;
    int DIALOG_NEXTSEARCH = 10;
    int DIALOG_NEXTSEARCH_FAILED = 11;
    int DIALOG_NEXTSEARCH_URL = 12;
    int DIALOG_NEXTSEARCH_READ = 13;
    int DIALOG_NEXTSEARCH_MENU = 14;


    // キー
    int KEY_0 = 0x6E;
    /**
     * Digit keys sit at 0x6E plus the digit (KEY_0 0x6E, KEY_1 0x6F, KEY_3 0x71), the arrows take
     * 0x65 to 0x68 with select at 0x69, and the named soft keys fill 0xC9 to 0xD0.
     */
    int KEY_1 = 0x6F;
    int KEY_3 = 0x71;
    int KEY_LEFT = 0x67;
    int KEY_RIGHT = 0x68;
    int KEY_SELECT = 0x69;
    int KEY_SEQUENCE = 0xcf;
    int KEY_BACK = 0xc9;
    int KEY_EXECUTION = 0xca;
    int KEY_MENU = 0xcb;
    int KEY_MOVE = 0xcc;
    int KEY_ZOOM = 0xcd;
    int KEY_WHOLE = 0xce;
    int KEY_EXIT = 0xd0;
    int KEY_UP = 0x65;
    int KEY_DOWN = 0x66;

    int KEYMODE_TOPPAN = 1;

    int RS_VER = 0;


    // Defalut Setting Value
    int DEF_SOUND_VOL = 2;

    // Setting
    boolean DEFALUT_BACKLIGHT_SETTING_VALUE = true;
    int DEFALUT_SOUND_SETTING_VALUE = 2;
    boolean DEFALUT_VIBRATION_SETTING_VALUE = true;

    int BKLT_COUNT = 240;
    int BKLT_SPEED = 6;
    int BKLT_WITHVIB = 1;
    /**
     * Each step doubles the one before (120, 240, 480, 960), and BKLT_COUNT equals entry 1; the
     * array is shared by reference, so writing into it changes it for every user.
     */
    int[] BKLT_SPDTBL = { 120, 240, 480, 960 };
    int BKLT_COUNT_SHT = 4;
    int BKLT_SPEED_SHT = 1;
    int BKLT_WITHVIB_SHT = 0;


    // Definition---------------------------------------------------------------
    String BSFLAG_KEYWORD = "BSFLAG";
    int MAX_PAGECACHE_SIZE = 1024 * 1024;         // *** 0x00100000
    /**
     * 11 x 1024 x 1024, i.e. eleven times MAX_PAGECACHE_SIZE.
     */
    int MAX_HEAPAREA_SIZE = 11534336;             // *** 0x00b00000
    int PAGEFILE_SIZEMAX = 1024 * 1024;           // *** 0x00100000

    int EVT_SLEEP = 60;
    int FRAME_SLEEP = 20;
    int DBCLOSE_WAIT = 20;
    int JPEG_FRAME_CNT = 200;
    /**
     * 200 x 1024 = 204800.
     */
    int DLCASH_SIZE = 200 * 1024;
    int TRS_SLEEP = 80;

    /**
     * Equals TRS_RNDTBL256.length, but is not derived from it, so the two must be changed
     * together.
     */
    int TRS_RNDCNT256 = 256;
    // 8x8スクリーンマトリックス
    byte[] TRS_8x8MATRIX = initTrs8x8Matrix();

    /**
     * Fills the table row by row: each row resets pos to row x 8 and then writes eight entries
     * with post-increment, so row r, column c lands at r x 8 + c; for example, row 2, column 5 is
     * index 21 and holds 63. The 64 values are exactly 0 to 63, each once, so all fit a signed
     * byte without wrapping. As a static interface method, it is implicitly public and needs Java
     * 8 or later.
     */
    static byte[] initTrs8x8Matrix() {
        byte[] retVal = new byte[8*8];
        int pos;
        pos=0; retVal[pos++] = 0; retVal[pos++] = 36; retVal[pos++] = 4; retVal[pos++] = 32; retVal[pos++] = 18; retVal[pos++] = 54; retVal[pos++] = 22; retVal[pos++] = 50;
        pos=1*8; retVal[pos++] = 2; retVal[pos++] = 38; retVal[pos++] = 6; retVal[pos++] = 34; retVal[pos++] = 16; retVal[pos++] = 52; retVal[pos++] = 20; retVal[pos++] = 48;
        pos=2*8; retVal[pos++] = 9; retVal[pos++] = 45; retVal[pos++] = 13; retVal[pos++] = 41; retVal[pos++] = 27; retVal[pos++] = 63; retVal[pos++] = 31; retVal[pos++] = 59;
        pos=3*8; retVal[pos++] = 11; retVal[pos++] = 47; retVal[pos++] = 15; retVal[pos++] = 43; retVal[pos++] = 25; retVal[pos++] = 61; retVal[pos++] = 29; retVal[pos++] = 57;
        pos=4*8; retVal[pos++] = 1; retVal[pos++] = 37; retVal[pos++] = 5; retVal[pos++] = 33; retVal[pos++] = 19; retVal[pos++] = 55; retVal[pos++] = 23; retVal[pos++] = 51;
        pos=5*8; retVal[pos++] = 3; retVal[pos++] = 39; retVal[pos++] = 7; retVal[pos++] = 35; retVal[pos++] = 17; retVal[pos++] = 53; retVal[pos++] = 21; retVal[pos++] = 49;
        pos=6*8; retVal[pos++] = 8; retVal[pos++] = 44; retVal[pos++] = 12; retVal[pos++] = 40; retVal[pos++] = 26; retVal[pos++] = 62; retVal[pos++] = 30; retVal[pos++] = 58;
        pos=7*8; retVal[pos++] = 10; retVal[pos++] = 46; retVal[pos++] = 14; retVal[pos++] = 42; retVal[pos++] = 24; retVal[pos++] = 60; retVal[pos++] = 28; retVal[pos++] = 56;
        return retVal;
    }

    /**
     * Equals TRS_RNDTBL70.length; it is kept by hand, not derived.
     */
    int TRS_RNDCNT70 = 70;
    // ランダム風テーブル
    byte[] TRS_RNDTBL70 = initTrsRndtbl70();

    /**
     * Assigns 69 of the 70 slots. Index 30 keeps the array default, and no assigned slot holds 0,
     * so the table holds each of 0 to 69 exactly once. An index outside 0 to 69 throws
     * ArrayIndexOutOfBoundsException.
     */
    static byte[] initTrsRndtbl70() {
        byte[] retVal = new byte[70];
        retVal[0] = 52; retVal[1] = 51; retVal[2] = 61; retVal[3] = 16; retVal[4] = 9; retVal[5] = 25; retVal[6] = 21; retVal[7] = 27; retVal[8] = 45; retVal[9] = 54;
        retVal[10] = 42; retVal[11] = 11; retVal[12] = 63; retVal[13] = 49; retVal[14] = 26; retVal[15] = 36; retVal[16] = 44; retVal[17] = 67; retVal[18] = 50; retVal[19] = 40;
        retVal[20] = 20; retVal[21] = 8; retVal[22] = 22; retVal[23] = 64; retVal[24] = 37; retVal[25] = 39; retVal[26] = 5; retVal[27] = 34; retVal[28] = 33; retVal[29] = 2;
        // retVal[30] は 0 のまま
        retVal[31] = 18; retVal[32] = 66; retVal[33] = 13; retVal[34] = 4; retVal[35] = 47; retVal[36] = 35; retVal[37] = 10; retVal[38] = 15; retVal[39] = 7;
        retVal[40] = 53; retVal[41] = 46; retVal[42] = 43; retVal[43] = 23; retVal[44] = 30; retVal[45] = 62; retVal[46] = 32; retVal[47] = 6; retVal[48] = 28; retVal[49] = 60;
        retVal[50] = 1; retVal[51] = 38; retVal[52] = 41; retVal[53] = 68; retVal[54] = 17; retVal[55] = 56; retVal[56] = 59; retVal[57] = 57; retVal[58] = 12; retVal[59] = 14;
        retVal[60] = 29; retVal[61] = 3; retVal[62] = 69; retVal[63] = 24; retVal[64] = 48; retVal[65] = 55; retVal[66] = 31; retVal[67] = 65; retVal[68] = 58; retVal[69] = 19;
        return retVal;
    }
    // ランダム風テーブル
    short[] TRS_RNDTBL256 = initTrsRndtbl256();

    /**
     * Uses short because entries reach 255 (index 222), above a byte's maximum of 127, where a
     * byte table would store them as negatives. Every assigned value lies in 1 to 255, and index
     * 52 keeps the default.
     */
    static short[] initTrsRndtbl256() {
        short[] retVal = new short[256];
        retVal[0] = 34; retVal[1] = 40; retVal[2] = 214; retVal[3] = 151; retVal[4] = 108; retVal[5] = 147; retVal[6] = 73; retVal[7] = 97; retVal[8] = 130; retVal[9] = 77;
        retVal[10] = 163; retVal[11] = 25; retVal[12] = 3; retVal[13] = 66; retVal[14] = 74; retVal[15] = 220; retVal[16] = 177; retVal[17] = 244; retVal[18] = 101; retVal[19] = 30;
        retVal[20] = 204; retVal[21] = 241; retVal[22] = 31; retVal[23] = 33; retVal[24] = 37; retVal[25] = 240; retVal[26] = 203; retVal[27] = 32; retVal[28] = 53; retVal[29] = 72;
        retVal[30] = 176; retVal[31] = 252; retVal[32] = 161; retVal[33] = 111; retVal[34] = 120; retVal[35] = 150; retVal[36] = 81; retVal[37] = 172; retVal[38] = 213; retVal[39] = 232;
        retVal[40] = 109; retVal[41] = 225; retVal[42] = 122; retVal[43] = 143; retVal[44] = 187; retVal[45] = 160; retVal[46] = 136; retVal[47] = 98; retVal[48] = 141; retVal[49] = 84;
        retVal[50] = 224; retVal[51] = 39; // retVal[52] は 0 のまま
        retVal[53] = 56; retVal[54] = 88; retVal[55] = 222; retVal[56] = 78; retVal[57] = 149;
        retVal[58] = 243; retVal[59] = 114; retVal[60] = 221; retVal[61] = 157; retVal[62] = 71; retVal[63] = 201; retVal[64] = 181; retVal[65] = 18; retVal[66] = 134; retVal[67] = 63;
        retVal[68] = 102; retVal[69] = 129; retVal[70] = 76; retVal[71] = 51; retVal[72] = 153; retVal[73] = 103; retVal[74] = 92; retVal[75] = 246; retVal[76] = 96; retVal[77] = 208;
        retVal[78] = 145; retVal[79] = 75; retVal[80] = 16; retVal[81] = 121; retVal[82] = 55; retVal[83] = 168; retVal[84] = 198; retVal[85] = 183; retVal[86] = 13; retVal[87] = 93;
        retVal[88] = 189; retVal[89] = 80; retVal[90] = 127; retVal[91] = 46; retVal[92] = 47;
        retVal[93] = 209; retVal[94] = 125; retVal[95] = 36; retVal[96] = 139; retVal[97] = 237; retVal[98] = 14; retVal[99] = 58; retVal[100] = 239; retVal[101] = 11;
        retVal[102] = 57; retVal[103] = 164; retVal[104] = 117; retVal[105] = 91; retVal[106] = 128; retVal[107] = 184; retVal[108] = 185; retVal[109] = 238; retVal[110] = 165;
        retVal[111] = 202; retVal[112] = 154; retVal[113] = 8; retVal[114] = 138; retVal[115] = 90; retVal[116] = 113; retVal[117] = 146; retVal[118] = 52; retVal[119] = 223;
        retVal[120] = 105; retVal[121] = 94; retVal[122] = 43; retVal[123] = 10; retVal[124] = 54; retVal[125] = 106; retVal[126] = 86; retVal[127] = 15; retVal[128] = 167; retVal[129] = 12;
        retVal[130] = 48; retVal[131] = 140; retVal[132] = 133; retVal[133] = 234; retVal[134] = 253; retVal[135] = 41; retVal[136] = 235; retVal[137] = 65; retVal[138] = 229;
        retVal[139] = 210; retVal[140] = 17; retVal[141] = 115; retVal[142] = 155; retVal[143] = 169; retVal[144] = 158; retVal[145] = 144; retVal[146] = 242; retVal[147] = 107;
        retVal[148] = 99; retVal[149] = 170; retVal[150] = 211; retVal[151] = 249; retVal[152] = 195; retVal[153] = 216; retVal[154] = 95; retVal[155] = 174; retVal[156] = 193;
        retVal[157] = 132; retVal[158] = 248; retVal[159] = 49; retVal[160] = 226; retVal[161] = 82; retVal[162] = 23; retVal[163] = 64; retVal[164] = 236; retVal[165] = 131; retVal[166] = 142;
        retVal[167] = 89; retVal[168] = 231; retVal[169] = 171; retVal[170] = 1; retVal[171] = 29; retVal[172] = 227; retVal[173] = 70; retVal[174] = 228; retVal[175] = 182; retVal[176] = 62;
        retVal[177] = 230; retVal[178] = 254; retVal[179] = 5; retVal[180] = 60; retVal[181] = 199; retVal[182] = 83; retVal[183] = 135; retVal[184] = 35;
        retVal[185] = 212; retVal[186] = 38; retVal[187] = 219; retVal[188] = 197; retVal[189] = 61; retVal[190] = 118; retVal[191] = 192; retVal[192] = 124; retVal[193] = 247; retVal[194] = 191; retVal[195] = 69;
        retVal[196] = 123; retVal[197] = 87; retVal[198] = 42; retVal[199] = 85; retVal[200] = 28; retVal[201] = 110; retVal[202] = 100;
        retVal[203] = 200; retVal[204] = 206; retVal[205] = 207; retVal[206] = 186; retVal[207] = 104; retVal[208] = 162; retVal[209] = 245; retVal[210] = 233; retVal[211] = 45; retVal[212] = 148;
        retVal[213] = 6; retVal[214] = 24; retVal[215] = 196; retVal[216] = 68; retVal[217] = 79; retVal[218] = 166; retVal[219] = 190; retVal[220] = 215;
        retVal[221] = 50; retVal[222] = 255; retVal[223] = 175; retVal[224] = 218; retVal[225] = 27; retVal[226] = 7; retVal[227] = 205; retVal[228] = 126; retVal[229] = 9; retVal[230] = 217;
        retVal[231] = 21; retVal[232] = 116; retVal[233] = 119; retVal[234] = 26; retVal[235] = 19; retVal[236] = 152; retVal[237] = 137; retVal[238] = 59; retVal[239] = 44; retVal[240] = 173;
        retVal[241] = 188; retVal[242] = 179; retVal[243] = 4; retVal[244] = 156; retVal[245] = 159; retVal[246] = 178; retVal[247] = 2; retVal[248] = 67; retVal[249] = 194; retVal[250] = 112; retVal[251] = 251; retVal[252] = 180; retVal[253] = 250; retVal[254] = 22; retVal[255] = 20;
        return retVal;
    }

    /**
     * Numbered JPEG 1, BUNKO 2, RSCRL 3, unlike the MODE_ set below (MODE_JPEG 2, MODE_RSCRL 3,
     * MODE_BUNKO 4), so the two sets are not interchangeable.
     */
    int CONTENT_MODE_JPEG = 1;
    int CONTENT_MODE_RSCRL = 3;
    int CONTENT_MODE_BUNKO = 2;

    int SHEETOFFSCR_MAX = 4;

    /**
     * 0x0f covers the low four bits.
     */
    int TRANSFLG_LOOP =			0x0f;
    int RS_FRMFLG_SNDAUTOSTEP = 0x01;     // ＳＥ終了待ち
    /**
     * Together with KKOMAFLG_AUTOSTEP (2) further down, these flags occupy distinct bits 0x02,
     * 0x04, 0x08 and 0x10, so they combine with | and test with &.
     */
    int KKOMAFLG_NOTBACK =	0x04;
    int KKOMAFLG_NOTNEXT =	0x10;
    int KKOMAFLG_FINISH = 0x08;
    /**
     * With KKOMA_FLG and the KKOMA20_ pair, these positions run 0 to 8 without gaps, and
     * KKOMA21_SNDCNT 9 plus the KKOMA40_ pair at 10 and 11 continue the run, so no two fields
     * share a position.
     */
    int KKOMA_BKRED =0x01;
    int KKOMA_BKGREEN =0x02;
    int KKOMA_BKBLUE =0x03;
    int KKOMA_IMGWH =0x04;
    int KKOMA_BLNCNT =0x06;
    int KKOMA_FLG =	0x00;
    int KKOMA_STEPCNT =	0x05;
    int KKOMA20_TRANSNO =	0x07;
    int KKOMA20_TRANSTIME = 0x08;
    int KSTEPFLG_UPCAPTION =	0x01;

    int JPEGSNDFLG_STOP = 0x80;
    int JPEGSNDFLG_LOOP =	0x10;

    // ジャンプテーブル
    int JUMPTBL_TBLCOUNT = 0;
    /**
     * The list position is 4 past the count position.
     */
    int JUMPTBL_LISTTBL = 4;


    // Definition for Rscrl(table*)-------------------------------------------
    int KSTEP_X =			0;
    int KSTEP_Y =			2;

    int KSTEP_EVTNO =		6;

    int SCALE_NOTTIMES = 100;


    /**
     * Positions step by 2 from 4 to 16, and RSPLANE_TBLOFF (18) follows directly after
     * RSPLANE_ATR.
     */
    int RSPLANE_X =  4;
    int RSPLANE_Y =  6;
    int RSPLANE_W =  8;
    int RSPLANE_H =  10;
    int RSPLANE_BLKW =12;
    int RSPLANE_BLKH =14;
    int RSPLANE_ATR =    16;

    int PLANEATR_BALLOON =		0x01;

    int SCRLBOX_BAR_THUMB_H =16; // バーのつまみの高さ
    int SCRLBOX_BAR_W =   8; // バーの幅

    int KSTEP_SCLTIME =	7;

    /**
     * FONT_MAX equals the number of ids above it, so an array indexed by these ids needs length
     * FONT_MAX.
     */
    int FONT_SMALL = 0;       // 小さい文字
    int FONT_MEDIUM = 1;      // 普通サイズ
    int FONT_SOFTKEY = 2;     // ソフトキー文字
    int FONT_MAX = 3;         // フォント数

    int SIZE_X = 0;            // 幅
    int SIZE_Y = 1;            // 高さ

    // 通信関連
    int DLFLG_DIRECT = 1;
    int DLFLG_SETUP = 2;
    int DLFLG_EXIT = 4;
    int DLFLG_RETRYCANCEL = 8;
    int DLFLG_RETRYEND = 16;
    int DLFLG_ICON = 32;
    int DLFLG_DLBAR = 0x40;	        // ダウンロードバーを表示するしない
    int DLFLG_DLBAR_S = 128;			    // ダウンロードバーを表示するしない
    int DLFLG_MASTER = 256;
    int DLFLG_ONEPACK = 512;
    int DLFLG_ADDXID = 1024;					    // XIDを付加する

    /**
     * The sizes are not in font-id order: SMALL 15, SOFTKEY 20, MEDIUM 25.
     */
    int FONTSIZE_SOFTKEY = 20;
    int FONTSIZE_SMALL = 15;
    int FONTSIZE_MEDIUM = 25;


    int KHOTRECT_SHOW_SPD = 8;

    int WIDETURN_180 = 180;
    int WIDETURN_LEFT = 270;
    int STORYINFO_CLIPFRAME_W = 8;
    int STORYINFO_CLIPFRAME_H = 10;
    int STORYINFO_SAFETYFRAME_H = 14;
    int STORYINFO_SAFETYFRAME_W = 12;

    // 表示モード
    int MODE_TITLE = 0;
    int MODE_JPEG = 2;
    int MODE_RSCRL = 3;
    int MODE_BUNKO = 4;
    int MODE_RSCRL2 = 5;

    int KSTEPFLG_SNDWAITNEXT = 2;
    int KSTEPFLG_DISKEY = 4;
    int KSTEP20_EVTNO =10;
    int KSTEP20_SOUNDNO =8;
    int KSTEP20_SOUNDFLG =9;
    int KSTEP20_EVTPARAM =11;
    /**
     * Record sizes grow with their fields: the base KSTEP_SIZE of 8 follows positions 0 to 7, the
     * 20 set adds 8 to 11 for 12, the 33 set adds 12 and 13 for 14, and the 40 set adds 14 and 15
     * for 16, so each size is one past its highest position.
     */
    int KSTEP20_SIZE =12;
    int KSTEP33_HOTRECT =12;
    int KSTEP33_CAPTION = 13;
    int KSTEP33_SIZE =14;

    //-----
    int KKOMA21_SNDCNT =9;
    int KKOMA40_TRANSFLG =10;
    int KKOMA40_SAFETYFRM =11;
    int KSTEP40_WAITTIME =14;
    int KSTEP40_EVENTPARAM_HI =15;
    int KKOMAFLG_AUTOSTEP = 2;
    int KSTEP40_SIZE =16;

    int KCAP_FORE_RGB =0;
    int KCAP_BACK_RGB =3;
    int KCAP_STR =6;
    int KCAP_FONT =15;
    int KCAP_SLIDE_SPD = 8;
    int KCAP_STEP_CNT = 8;

    int CS_SLEEP =40;
    /**
     * Each offset adds the width of the slot before it: EVENT 0, PLANE 4, RESO 8, JUMP 12,
     * INTEREST 20 (JUMP spans 8), FLIST 24, BUNKO 32 (FLIST spans 8). Moving one entry shifts
     * every later one, while PAGEOFFTBL_MASTER_JUMP is a separate literal 4 outside the chain.
     */
    int PAGEOFFTBL_EVENT =0x0000;
    int PAGEOFFTBL_PLANE =PAGEOFFTBL_EVENT+4;
    int PAGEOFFTBL_RESO = PAGEOFFTBL_PLANE+4;
    int PAGEOFFTBL_MASTER_JUMP = 4;
    int PAGEOFFTBL_JUMP = PAGEOFFTBL_RESO+4;
    int PAGEOFFTBL_INTEREST = PAGEOFFTBL_JUMP+8;
    int PAGEOFFTBL_FLIST = PAGEOFFTBL_INTEREST+4;
    int PAGEOFFTBL_BUNKO = PAGEOFFTBL_FLIST+8;
    int RSPLANE_TBLOFF =	18;

    /**
     * The RS40 fields at 8, 9 and 10 sit just past the base EVTFRM_SIZE of 8, which brings
     * EVTFRM40_SIZE to 11.
     */
    int EVTFRM40_SIZE = 11;
    int EVTFRM_SIZE = 8;
    int EVTFRM_RS40_SCRLTIME =8;
    int EVTFRM_RS40_WAITTIME =9;
    int EVTFRM_RS40_FLG =10;
    int KSTEP_BLN =5;
    int KSTEP_FLG =4;

    /**
     * X, Y, W and H sit 2 apart, then ID at 8 and PARAM at 9 end the base record at EVTBLK_SIZE
     * 10.
     */
    int	EVTBLK_X =0;
    int EVTBLK_Y =2;
    int EVTBLK_W =4;
    int EVTBLK_H =6;
    int EVTBLK_ID =8;
    int EVTBLK_PARAM =9;
    int EVTBLK_SIZE =10;
    /**
     * Each later layout appends fields: DEPEND at 10 gives size 11, PARAM_HI at 11 gives size 12,
     * and CONDITION 12 with TBLNO 13 give size 14. Deriving the RS40 names from EVTBLK_RS33_SIZE
     * keeps them in step if it changes.
     */
    int EVTBLK33_DEPEND =10;
    int EVTBLK_RS33_SIZE =11;
    int EVTBLK_RS40_SIZE = EVTBLK_RS33_SIZE+1;
    int EVTBLK40_PARAM_HI = EVTBLK_RS33_SIZE;
    int EVTBLK50_CONDITION = EVTBLK_RS40_SIZE;
    int EVTBLK50_TBLNO =13;
    int EVTBLK_RS50_SIZE =14;

    // イベント種別
    int EVENT_VIB05 = 1;
    int EVENT_VIB10 = 2;
    int EVENT_VIB01 = 3;
    int EVENT_VIB03 = 4;
    int EVENT_SOUND = 5;
    int EVENT_URLJUMP = 7;
    int EVENT_VIBVAL = 8;
    int EVENT_BACKLIGHT = 9;
    int EVENT_SCRVIB = 10;
    int EVENT_VIBVIB = 11;
    int EVENT_MOVE = 12;
    int EVENT_SOUNDEFFECT = 13;
    int EVENT_EXPANDPAGE = 14;
    int EVENT_REFRESHFLG = 15;
    int EVENT_NOTHING = 16;
    int EVENT_PHONETO = 17;
    int EVENT_MAILTO = 18;

    int KSTEP_SIZE =8;

    int OBFUSCATE_SIZE =1024*5;
    int OBFUSCATE_FACE =1;
    int OBFUSCATE_PROG =2;
    int OBFUSCATE_DATA =3;
    int OBFUSCATE_MATRIAL =	4;


    int POINT_X =          0;
    int POINT_Y =          1;
    int SCALETRANS_TIME_A =     1;
    int SCALETRANS_TIME_B =     10;
    int SCALETRANS_RECT_A =     2;
    int SCALETRANS_RECT_B =     11;

    // ### for new-magnified recognition Rect  ###
    int SCALETRANS_FLG = 0;
    int RECT_X =  0;
    int RECT_Y =  1;
    int RECT_W =  2;
    int RECT_H =  3;

    // 安全枠レコード
    int SAFETY_FRMREC_X = 0;
    int SAFETY_FRMREC_Y = 2;
    int SAFETY_FRMREC_PIPOT = 4;
    int SAFETY_FRMREC_SIZE = 5;

    /**
     * MATOFF spans 8 before FRAMEOFF; from there, each offset is 4 past the previous one, up to
     * SCALINGPAGES_OFF at 32.
     */
    int EVENTHEAD_MATOFF =	0;
    int EVENTHEAD_FRAMEOFF = 8;
    int EVENTHEAD_CLICKOFF = 12;
    int EVENTHEAD_INSIDEOFF = 16;
    int EVENTHEAD_SAFETYOFF = 20;
    int EVENTHEAD_CTRLFLGS_OFF = 24;
    int EVENTHEAD_CONDITIONFLGS_OFF = 28;
    int EVENTHEAD_SCALINGPAGES_OFF = 32;

    int RSEXTENTPAGE_THRESHOLD =   10000;

    int	SOFTKEY_H = 50;
    int TITLE_MARGIN = 16;

    int KBALLOON_SIZE = 4;

    int ROTE_SLEEP = 100;

    int ROTATETURN_180           = 180;
    int ROTATETURN_90            = 90;
    int ROTATETURN_270           = 270;

    int ORIENTATION_LANDSCAPE_LEFT = 1;
    int ORIENTATION_LANDSCAPE_RIGHT = 3;

    /**
     * END is -1, outside the 0 to 2 range of the other menu values, so it cannot be mistaken for
     * one of them.
     */
    int MENU_ROTATE_END         = -1;
    int MENU_ROTATE_EXEC_ON     = 0;
    int MENU_ROTATE_EXEC_OFF    = 1;
    int MENU_ROTATE_ONRSCRLROTATION = 2;

    int TIMECUR_RES_CNT        = 4;

    int TIMECUR_BOX_WH         = 28;

    // ズーム
    int ZOOM_ALL = 0;
    int ZOOM_SAME = 1;
    int ZOOM_IN = 2;
    int ZOOM_OUT = 3;

    // 色(0x00BBGGRR)
    int CS_COLOR_BLACK = 0x000000;
    /**
     * Unlike the others, the two _CLEAR values set the top byte that the layout above leaves at 00
     * (0x80 here, 0x33 for RED_CLEAR); 0x80000000 is negative as an int.
     */
    int CS_COLOR_BLACK_CLEAR = 0x80000000;
    int CS_COLOR_BLUE = 0xFF0000;
    int CS_COLOR_GRAY = 0x808080;
    int CS_COLOR_GREEN = 0x00FF00;
    int CS_COLOR_LTBLUE = 0xFFC0C0;
    int CS_COLOR_LTGRAY = 0xC0C0C0;
    int CS_COLOR_LTRED = 0xC0C0FF;
    int CS_COLOR_ORANGE = 0x0080FF;
    int CS_COLOR_RED = 0x0000FF;
    int CS_COLOR_RED_CLEAR = 0x330000FF;
    int CS_COLOR_WATER = 0xFFFF00;
    int CS_COLOR_WHITE = 0xFFFFFF;
    int CS_COLOR_YELLOW = 0x00FFFF;

    // プロセス番号
    int PROC_TITLE     = 1;
    int PROC_SCRLBOX   = 2;
    int PROC_JPEGVIEW  = 3;
    int PROC_RSCRLVIEW = 4;
    int PROC_RSCRLEVENT = 5;
    int PROC_RSCRLBLN = 6;

    int PROC_MOVEMENU  = 11;
    int PROC_DL        = 13;
    int PROC_RSCRLSEQSCRLMB = 14;
    int PROC_RSCRLROTE = 15;
    int PROC_BUNKOVIEW = 22;
    int PROC_BUNKOILLUST = 23;
    int PROC_BUNKOJUMP = 35;
    int PROC_RSCRLZOOM = 36;

    int PROC_RSCRL2VIEW    = 37;

    int BRWSCHK_FONT =1;

    int STARTVIEWER_FONT =1;
    int TITLE_FONT =15;

}
