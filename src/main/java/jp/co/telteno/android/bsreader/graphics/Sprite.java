/*
 * Declares the sprite transform constant TRANS_NONE, with value zero.
 */
package jp.co.telteno.android.bsreader.graphics;

/**
 * スプライト 
 */
public interface Sprite {
	public static final int TRANS_NONE = 0;
}
