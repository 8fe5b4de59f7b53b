/*
 * Loads the app's default SharedPreferences and checks a header of four integers (signature,
 * major, minor and revision) against the BSDef constants. If any of them differs, initSetting
 * rewrites the header and default sound, vibration and backlight values under the SettingKey
 * names. The sound default is taken from the reversed list that getSoundSettingValues builds, and
 * getValueOfList maps a stored value back to its index in such a list.
 */
package jp.co.telteno.android.bsreader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSSetting {
	// サウンド設定値一覧: リソースの並びを逆順にしたもの
	public static String[] getSoundSettingValues(Resources res) {
		// Element i of the resource list lands at len-1-i, so a list a, b, c, d comes back as d,
		// c, b, a.
		String strList[] = ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST);
		int len = strList.length;
		String[] strSoundSetting = new String[len];
		for (int i = 0; i < len; i++) strSoundSetting[len-1-i] = strList[i];
		return strSoundSetting;
	}
	/**
	 * Returns the index of the first equal entry; no match also yields 0, so an unknown value
	 * reads as the first entry, and a null settingValues throws at equals.
	 */
	public static int getValueOfList(String settingValues, String[] settingList) {
		int nRet = 0;
		int len = settingList.length;
		for (int i = 0; i < len; i++) {
			if (settingValues.equals(settingList[i])) {
				nRet = i;
				break;
			}
		}
		return nRet;
	}
	
	public static SharedPreferences createSetting(Context context, Resources resouces) {
		SharedPreferences csSetting = PreferenceManager.getDefaultSharedPreferences(context);
		// 不正な設定値を検出したら初期化する
		if (!verifiSettiing(csSetting)) {
			initSetting(csSetting,resouces);
		}
		return csSetting;
	}
	
	private static boolean verifiSettiing(SharedPreferences csSetting) {
		boolean fSettingVerified = false;
		// Missing keys read as 0, so a fresh store fails the check unless the matching BSDef
		// constant is 0; BUILDVER is not compared, so a build change alone keeps the stored
		// values.
		int nSignature = csSetting.getInt(SettingKey.SIG, 0);
		int nRSVerMajor = csSetting.getInt(SettingKey.MAJORVER, 0);
		int nRSVerMinor = csSetting.getInt(SettingKey.MINORVER, 0);
		int nRSRevision = csSetting.getInt(SettingKey.RSVER, 0);
		
			// Key Signature Validation
		if ((nSignature == BSDef.CS_SIG)
				&& (nRSVerMajor == BSDef.MAJOR_VER)
				&& (nRSVerMinor == BSDef.MINOR_VER)
				&& (nRSRevision == BSDef.RS_VER)) {
			fSettingVerified = true;
		}
		return fSettingVerified;
	}
	
	private static void initSetting(
			SharedPreferences csSetting, Resources resouces) {
		SharedPreferences.Editor editor = csSetting.edit();
		// 初期値の設定
		editor.putInt(SettingKey.SIG, BSDef.CS_SIG);
		editor.putInt(SettingKey.MAJORVER, BSDef.MAJOR_VER);
		editor.putInt(SettingKey.MINORVER, BSDef.MINOR_VER);
		editor.putInt(SettingKey.RSVER, BSDef.RS_VER);
		editor.putInt(SettingKey.BUILDVER, BSDef.BUILD_VER);
		// Index 2 of the reversed list is resource entry len-3, e.g. the third of five entries, so
		// the list needs at least three entries.
		editor.putString(SettingKey.SOUND, getSoundSettingValues(resouces)[2]);
		editor.putBoolean(SettingKey.VIBRATION, true);
		editor.putBoolean(SettingKey.BACKLIGHT, true);
		editor.commit();
	}

}
