/*
 * Plays a sound from an in-memory byte array and drives the vibrator for a reader canvas.
 * reflectSetting loads the volume, vibration and backlight settings into static fields from shared
 * preferences; setSoundVolume later indexes SNDVOL_TBL with the volume value. setupSound detects
 * the audio format, writes the bytes to an app file, and prepares a MediaPlayer with a completion
 * listener that replays it until the loop count runs out. startSound then applies the volume and
 * starts playback. stopSound, pauseSound and closeSound end or suspend playback, and
 * m_fReleasePlayer tells the listener not to replay.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.OutputStream;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.setting.BSSetting;
import jp.co.telteno.android.bsreader.setting.SettingKey;

/**
 * バイブレーション・再生機能クラス
 */
public class BSMedia {

	private static final String MEDIAFILE_BASE = "/data/data/";
	private static final String MEDIAFILE_DIR = "/files/";

	private static final int MEDIAMODE_WAV = 1;
	private static final int MEDIAMODE_AAC = 3;
	private static final int MEDIAMODE_MP3 = 4;

	private static final int WAVEBIN_HEAD = 0x46464952; /* WaveID */
	private static final int MIDIBIN_HEAD = 0x6468544D; /* MIDIID */
	private static final int SMAFBIN_HEAD = 0x444D4D4D; /* SMAFID */
	private static final int MP3ID3v1BIN_HEAD = 0x00474154; /* MP3ID3v1 */
	private static final int MP3ID3v2BIN_HEAD = 0x00334449; /* MP3ID3v2 */

	/* 設定値 */
	private static boolean m_fDisenableVibration;
	private static int m_nSoundVolume;
	private static boolean m_fDisenableBacklight;

	private Activity m_parent = null;
	private AbstractBSCanvas m_canvas = null;
	private MediaPlayer m_player = null;
	private Vibrator m_vibrator = null;
	private int m_nPlayermode;
	private int m_nPlayloop;
	/**
	 * Indexed by m_nSoundVolume; index 2 gives 50, applied as 0.5, and index 0 means silent.
	 */
	private static final int[] SNDVOL_TBL = { 0, 20, 50, 100 };
	private boolean m_fReleasePlayer;

	public BSMedia( AbstractBSCanvas canvas ) {
		m_canvas = canvas;
		m_parent = (Activity)m_canvas.getContext();
	}

	public static void reflectSetting(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		
		String[] ssettingvalue = BSSetting.getSoundSettingValues(res);
		// The stored preference string is mapped to its position in the option list, and that
		// position becomes the volume index.
		String sValue = pref.getString(SettingKey.SOUND, ssettingvalue[BSDef.DEFALUT_SOUND_SETTING_VALUE]) ;
		int index = BSSetting.getValueOfList(sValue, ssettingvalue);
		m_nSoundVolume=index;
		
		boolean vibration_setting = pref.getBoolean(SettingKey.VIBRATION, BSDef.DEFALUT_VIBRATION_SETTING_VALUE);
		m_fDisenableVibration = !vibration_setting;
		
		boolean backlight_setting = pref.getBoolean(SettingKey.BACKLIGHT, BSDef.DEFALUT_BACKLIGHT_SETTING_VALUE);
		m_fDisenableBacklight = !backlight_setting;
	}
	
	public boolean isVibrationEnable() {
		return !m_fDisenableVibration;
	}

	/**
	 * バイブレーション開始
	 * @param nTime
	 */
	public void startVibration(int nTime) {
		// Nothing vibrates while the canvas is suspended. The vibrator is kept so stopVibration
		// can cancel it; if it was never started, stopVibration does nothing.
		if(!m_canvas.isSuspending()){
			m_vibrator = (Vibrator)m_parent.getSystemService(Context.VIBRATOR_SERVICE);
			m_vibrator.vibrate(nTime);
		}
	}

	/**
	 * バイブレーション停止
	 */
	public void stopVibration() {
		if(m_vibrator != null) {
			m_vibrator.cancel();
		}
	}

	public boolean isSoundEnable() {
		return (m_nSoundVolume != 0);
	}
	
	public boolean setupSound(byte[] pbWk, int nLoop, boolean fAAC){
		boolean fResult = false;
		
		// Any previous player is released first; then a zero loop count or null data returns
		// false.
		stopSound();
		if((nLoop == 0)||(pbWk == null))
		{
			return false;
		}
		
		m_nPlayermode = 0;
		String ct = "";
		if(fAAC)
		{
		/* AACファイル指定 */
			ct = "audio.mp4";
			m_nPlayermode = MEDIAMODE_WAV;
		}
		else
		{
			// At least 4 bytes are needed to read the header int.
			if(pbWk.length < 4){
			/* データなし */
				return false;
			}
			
			int nHead = BSLib.getInt(pbWk, 0);
			if(nHead == WAVEBIN_HEAD)
			{
				ct = "audio.wav";
				m_nPlayermode = MEDIAMODE_WAV;
			}
			else if(nHead == MIDIBIN_HEAD)
			{
				ct = "audio.mid";
				m_nPlayermode = MEDIAMODE_AAC;
			}
			else if(nHead == SMAFBIN_HEAD)
			{
				/* SMAFファイル指定 */
				return false;
			}
			else
			{
				// The trailer check reads 3 bytes at length-128, e.g. offset 872 for 1000 bytes,
				// so shorter data is rejected.
				if(pbWk.length < 128){
				/* データなし */
					return false;
				}
				
				int nLast3 = BSLib.getInt24(pbWk, pbWk.length - 128);
				
				// Only the low 24 bits of the header are compared.
				if((nHead & 0xFFFFFF) == MP3ID3v2BIN_HEAD)
				{/* ヘッダがMP3指定 */
					ct = "audio.mp3";
					m_nPlayermode = MEDIAMODE_MP3;
				}
				else if(nLast3 == MP3ID3v1BIN_HEAD)
				{/* ケツがMP3指定 */
					ct = "audio.mp3";
					m_nPlayermode = MEDIAMODE_MP3;
				}
				else
				{
					// Data matching no known header is tried as MP4.
					ct = "audio.mp4";
					m_nPlayermode = MEDIAMODE_AAC;
				}
			}
		}
		
		// 音声を作成
		OutputStream out = null;
		try{
			// All three modes take the same path: write the bytes to the file named by ct, then
			// play that file from the app's files directory.
			switch(m_nPlayermode){
			case MEDIAMODE_WAV:
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:{
				try{
					out = m_parent.openFileOutput(ct, Context.MODE_WORLD_READABLE);
					out.write(pbWk, 0, pbWk.length);
					out.close();
				}catch(Exception e){
					if(out != null){
						try{
							out.close();
						} catch (Exception e1) { }
					}
					// Rethrown so the outer catch releases the player and returns false.
					throw e;
				}
				try{
					String strPackageName = m_parent.getPackageName();
					m_player = new MediaPlayer();
					String filePath = MEDIAFILE_BASE+strPackageName+MEDIAFILE_DIR;
					m_player.setDataSource(filePath+ct);
					m_player.prepare();

					CompletionListener();	// 次ループ処理
					m_nPlayloop = nLoop;
					fResult = true;
				} catch (Exception e) {
					throw e;
				}
			}break;
			}
		} catch (Exception e) {
			closeSound();
			fResult = false;
		}
		return fResult;
	}

	public void startSound(){
		if(!m_canvas.isSuspending()){
			switch(m_nPlayermode){
			case MEDIAMODE_WAV:
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:
				if (m_player != null) {
					setSoundVolume();
					// Cleared so the completion listener may replay.
					m_fReleasePlayer = false;
					try {
						m_player.start();
					} catch (Exception e) {
						closeSound();
					}
				}
			}
		}
	}
	
	public void stopSound(){
		switch(m_nPlayermode){
		case MEDIAMODE_WAV:
		case MEDIAMODE_AAC:
		case MEDIAMODE_MP3: {
			if(m_player != null){
				if(m_player.isPlaying()){
					// Set before stopping so the completion listener does not restart playback.
					m_fReleasePlayer = true; // ループ終了 
					try {
						m_player.stop();
						m_player.reset();
						m_player.release();
					} catch (Exception e) {
						closeSound();
					}
					m_player = null;
				}else{
					closeSound();
				}
			}else{
				closeSound();
			}
		}break;
		}
	}
	
	private void closeSound(){
		// Always zeroes the loop count; m_fReleasePlayer ends up true only if a player existed and
		// was released.
		m_nPlayloop = 0;
		m_fReleasePlayer = false; // ループ終了 
		switch(m_nPlayermode){
		case MEDIAMODE_WAV:
		case MEDIAMODE_AAC:
		case MEDIAMODE_MP3: {
			if(m_player!=null){
				m_fReleasePlayer = true; 
				try{
					m_player.stop();
					m_player.reset();
					m_player.release();
				}catch(Exception e){}
				m_player=null;
			}
		}break;
		}
	}
	
	public void pauseSound(){
		switch(m_nPlayermode){
		case MEDIAMODE_WAV:
		case MEDIAMODE_AAC:
		case MEDIAMODE_MP3:
			if (m_player != null) {
					try {
							m_player.pause();
					} catch (Exception e) {
						closeSound();
					}
			}
		}
	}
	
	private void CompletionListener(){
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//次ループ処理
		@Override
			public void onCompletion(MediaPlayer mp) {

				// 255 means loop forever. Otherwise, with nLoop 2, the first completion leaves 1
				// and replays, and the second leaves 0 and closes.
				if(m_nPlayloop != 255){
					m_nPlayloop--;	// ループ回数を減らす
				}
				
				try {
					if((m_nPlayloop > 0)&&(!m_fReleasePlayer)){
						m_player.seekTo(0);
						// Rewinds and restarts through startSound, which skips playback while the
						// canvas is suspended.
						Thread.sleep(20);
						startSound();
					}else{
						closeSound();
					}
				} catch (InterruptedException e) {
					closeSound();
				}
				
			}
		});
	}
	
	public void setSoundVolume() {
		float nVol;
		nVol = SNDVOL_TBL[m_nSoundVolume];
		// At volume 0 the player's volume is left unchanged; isSoundEnable is what reports
		// silence.
		if(nVol != 0){
			switch(m_nPlayermode){
			case MEDIAMODE_WAV:
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:{
				if(m_player != null) {
					nVol /= 100;
					try {
						m_player.setVolume(nVol, nVol);
					} catch (Exception e) {
					}
				}
			}break;
			}
		}
	}

	public boolean isPlayerNull() {
		return (m_player == null);
	}
	public int getPlayloop() {
		return m_nPlayloop;
	}
	public boolean isReleasePlayer() {
		return m_fReleasePlayer;
	}
	public boolean isBacklightEnable() {
		return !m_fDisenableBacklight;
	}
}
