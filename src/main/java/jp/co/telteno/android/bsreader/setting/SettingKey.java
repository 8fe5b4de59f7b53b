/*
 * Key names under which BSSetting stores the header values and the user's sound, vibration and
 * backlight choices.
 */
package jp.co.telteno.android.bsreader.setting;

public interface SettingKey {
	String SIG = "RSHEAD_SIG";
	String MAJORVER = "RSHEAD_MAJORVER";
	String MINORVER = "RSHEAD_MINORVER";
	String RSVER = "RSHEAD_RSVER";
	String BUILDVER = "RSHEAD_BUILDVER";
	String SOUND = "sound_setting";
	String VIBRATION = "vibration_setting";
	String BACKLIGHT = "backlight_setting";
}
