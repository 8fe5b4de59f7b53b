package jp.co.norvemex.cr.KokoronoSubetewo01;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int abt_bks_background_color=0x7f050000;
        public static final int abt_bks_text_color=0x7f050001;
        public static final int category_bg_color=0x7f050002;
        public static final int category_text_color=0x7f050003;
        public static final int move_icon_bg_color=0x7f050004;
        public static final int text_color=0x7f050005;
    }
    public static final class dimen {
        public static final int bottom_margin=0x7f060000;
        public static final int fontsize_medium=0x7f060007;
        public static final int fontsize_small=0x7f060006;
        public static final int inch=0x7f060008;
        public static final int left_margin=0x7f060002;
        public static final int right_margin=0x7f060001;
        public static final int top_margin=0x7f060003;
        public static final int top_margin2=0x7f060004;
        public static final int top_margin3=0x7f060005;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int btn_default_normal=0x7f020001;
        public static final int btn_default_pressed=0x7f020002;
        public static final int btn_default_selected=0x7f020003;
        public static final int exec=0x7f020004;
        public static final int ff=0x7f020005;
        public static final int ff_focus=0x7f020006;
        public static final int ff_pressed=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int menu=0x7f020009;
        public static final int move=0x7f02000a;
        public static final int p0=0x7f02000b;
        public static final int p21=0x7f02000c;
        public static final int p22=0x7f02000d;
        public static final int p23=0x7f02000e;
        public static final int p24=0x7f02000f;
        public static final int p25=0x7f020010;
        public static final int p26=0x7f020011;
        public static final int p27=0x7f020012;
        public static final int p28=0x7f020013;
        public static final int p29=0x7f020014;
        public static final int p30=0x7f020015;
        public static final int p31=0x7f020016;
        public static final int progress_horizontal=0x7f020017;
        public static final int rew=0x7f020018;
        public static final int rew_focus=0x7f020019;
        public static final int rew_pressed=0x7f02001a;
        public static final int scale_down_off=0x7f02001b;
        public static final int scale_down_on=0x7f02001c;
        public static final int scale_up_off=0x7f02001d;
        public static final int scale_up_on=0x7f02001e;
        public static final int seek_thumb=0x7f02001f;
        public static final int seek_thumb_normal=0x7f020020;
        public static final int seek_thumb_pressed=0x7f020021;
        public static final int seek_thumb_selected=0x7f020022;
        public static final int sequence_off=0x7f020023;
        public static final int sequence_on=0x7f020024;
        public static final int whole_off=0x7f020025;
        public static final int whole_on=0x7f020026;
        public static final int zoom=0x7f020027;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f090000;
        public static final int app_version=0x7f090004;
        public static final int app_version_title=0x7f090003;
        public static final int category_bookmark_text=0x7f090009;
        public static final int category_settings_text=0x7f09000a;
        public static final int ff_button=0x7f09000f;
        public static final int move_max=0x7f09000c;
        public static final int now=0x7f09000b;
        public static final int rew_button=0x7f09000e;
        public static final int seekbar=0x7f09000d;
        public static final int subText=0x7f090008;
        public static final int titleText=0x7f090007;
        public static final int viewer_contents1=0x7f090005;
        public static final int viewer_contents2=0x7f090006;
        public static final int viewer_version=0x7f090002;
        public static final int viewer_version_title=0x7f090001;
    }
    public static final class layout {
        public static final int abt_booksurfing=0x7f030000;
        public static final int help_menu_list=0x7f030001;
        public static final int main=0x7f030002;
        public static final int menu_category_bookmark=0x7f030003;
        public static final int menu_category_separator=0x7f030004;
        public static final int menu_category_settings=0x7f030005;
        public static final int move=0x7f030006;
    }
    public static final class string {
        public static final int abt_booksurfing_title=0x7f070005;
        public static final int about_title=0x7f070003;
        public static final int app_name=0x7f070000;
        public static final int category_bookmark_title=0x7f07000a;
        public static final int category_settings_title=0x7f07000b;
        public static final int end_title=0x7f070008;
        public static final int help_title=0x7f070004;
        public static final int index_title=0x7f070002;
        public static final int move=0x7f070009;
        public static final int save_bookmark_title=0x7f070007;
        public static final int title=0x7f070001;
        public static final int use_bookmark_title=0x7f070006;
    }
    public static final class style {
        public static final int default_btn=0x7f080000;
        public static final int default_seekbar=0x7f080003;
        public static final int ff_button=0x7f080002;
        public static final int rew_button=0x7f080001;
    }
    public static final class xml {
        public static final int default_btn=0x7f040000;
        public static final int ff_btn_bgcolor=0x7f040001;
        public static final int rew_btn_bgcolor=0x7f040002;
    }
}
