/*
 * Backs the reader's move dialog. setMoveMenuPosition stores the current position and the min and
 * max bounds in default shared preferences, and showDialogMoveMenu reads them back to build a
 * seek-bar dialog. The seek bar works in offsets from the minimum, while the labels and the value
 * given to BSDialog are absolute positions. setMoveMenuPosition has to run first, otherwise all
 * three values read as 0 and the bar has no range.
 */
package jp.co.telteno.android.bs.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.norvemex.cr.KokoronoSubetewo01.R;

public class MenuMove extends AbstractBSMove {
	
	private View dialogView;
	private SeekBar seekBar;
	private int content_position;
	private int content_max;
	private int content_min;
	
	private Activity m_parent;
	
	public MenuMove(AbstractBSCanvas canvas)
	{
		// The canvas context must be an Activity, or this cast throws; the inflater, preferences
		// and dialog all use it.
		m_parent = (Activity)canvas.getContext();
	}
	
	private int getCurrentPosition()
	{
    	return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("POSITION", 0);
    }
    private int getMaxPosition()
	{
    	return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MAX", 0);
    }
    private int getMinPosition()
	{
    	return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MIN", 0);
    }
	
	@Override
	public void setMoveMenuPosition(int selected, int min, int max) {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_parent).edit();
    	editor.putInt("POSITION", selected);
    	editor.putInt("MIN", min);
    	editor.putInt("MAX", max);
    	editor.putBoolean("RESULT", false);
    	// commit writes synchronously, so a showDialogMoveMenu call made right after this sees the
    	// new values.
    	editor.commit();
	}

	@Override
	public void showDialogMoveMenu() {
		content_position = getCurrentPosition();
		content_min      = getMinPosition();
		content_max      = getMaxPosition();
		
		// Shifts the values to a zero-based range for the SeekBar. For example, min 1, max 120 and
		// position 30 give a bar maximum of 119 and progress 29, and the labels add min back to
		// show 30 and 120.
		content_position -= content_min;
		content_max -= content_min;
		
		dialogView = m_parent.getLayoutInflater().inflate(R.layout.move, null);
		TextView txt = ((TextView)dialogView.findViewById(R.id.now));
		txt.setText(Integer.toString(content_position+content_min));
		txt = ((TextView)dialogView.findViewById(R.id.move_max));
		txt.setText(Integer.toString(content_max+content_min));
		seekBar = (SeekBar)dialogView.findViewById(R.id.seekbar);
		seekBar.setMax(content_max);
		seekBar.setProgress(content_position);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				((TextView)dialogView.findViewById(R.id.now)).setText(
						Integer.toString(progress+content_min));
				// Keeps content_position equal to the bar's offset, whether the bar moved by touch
				// or by the step buttons.
				content_position = progress;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		}
		);
		
		dialogView.findViewById(R.id.rew_button).setOnClickListener(new
				View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							// The check keeps the offset at 0 or above; setProgress then fires
							// onProgressChanged, which refreshes the label.
							if(content_position>0)
							{
								seekBar.setProgress(--content_position);
							}
						}
					});
		dialogView.findViewById(R.id.ff_button).setOnClickListener(new
				View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// The upper bound is the offset maximum, so stepping stops at the absolute
						// max.
						if(content_position<content_max)
						{
							seekBar.setProgress(++content_position);
						}
					}
				});
		
		AlertDialog dialog = new AlertDialog.Builder(m_parent).setTitle(
				R.string.move).setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new
				AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Adds min back, so the absolute position is what gets passed to BSDialog.
						BSDialog.setSelectedIndex(content_position+content_min);
					}
				}).setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new
				AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setCancelable(true).setView(dialogView).create();
		dialog.show();
		
		// These calls come after show(), because the dialog's window and buttons are set up when
		// it is shown; setLayout stretches the dialog across the full width.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.xml.default_btn);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.xml.default_btn);
		
	}

}
