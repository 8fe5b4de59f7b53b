/*
 * Shows the reader's modal prompts, toast messages and loading spinner on top of the Activity that
 * owns the canvas. showDialog maps a dialog code to one of several AlertDialog layouts. Most
 * button and cancel callbacks write the user's choice into the static m_nSelectedIndex, which
 * other code reads later through getSelectedIndex. Because show() returns at once, the index is
 * only set after the user taps. The latest dialog is kept in alertDialog so that closeDialog can
 * dismiss it. Under the SOFTBANK_DL solution option, the content-finish list, the forced-close box
 * and the spinner change form.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSDialog extends ResourceString implements BSDef {
	private Activity m_parent = null;
	private AbstractBSCanvas m_canvas = null;
	private View errorView = null;
	private int layoutNumber = 0;
	/**
	 * Holds the canvas's auto-bookmark-deletion flag, copied by confirmFihish just before that
	 * flag is cleared on the canvas; the OK callback reads this copy.
	 */
	public boolean isDeleteAutoBookmark = false;
	private AlertDialog alertDialog;

	private Toast m_messageToast;
	private ProgressBar m_progressCircle;

	/**
	 * Static, so it is shared by every BSDialog instance. -1 means cancelled or nothing chosen, 0
	 * means the positive button in button boxes, and any other value is the tapped row in list
	 * boxes.
	 */
	private static int m_nSelectedIndex = -1;
	/**
	 * Set once the forced-close box has been shown; nothing shown here resets it, so each instance
	 * shows that box at most once.
	 */
	private boolean isErrorMessageDialog = false;

	public BSDialog(AbstractBSCanvas canvas) {
		super();

		m_canvas = canvas;

		// The canvas context is cast to Activity, so this constructor throws ClassCastException if
		// the canvas was created with any other kind of Context.
		m_parent = (Activity) m_canvas.getContext();
	}

	/**
	 * The canvas flag is cleared before the dialog opens, and neither Cancel nor back-key restores
	 * it. After a cancelled exit prompt the canvas flag therefore stays false.
	 */
	public void confirmFihish() {
		if (m_messageToast != null) {
			m_messageToast.cancel();
		}

		isDeleteAutoBookmark = m_canvas.isDeleteAutoBookmark();
		m_canvas.setDeleteAutoBookmark(false);

		alertDialog = new AlertDialog.Builder(m_parent)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResString(ResString.APP_FINISH_DIALOG_TITLE))
		.setMessage(getResString(ResString.APP_FINISH_DIALOG_MESSAGE))
		.setPositiveButton(getResString(ResString.DIALOG_OK),
				        new DialogInterface.OnClickListener() {
			               // If deletion was pending, the exit path is
			               // exitWithDeleteBookMark(false); otherwise it is a plain exit().
			               public void onClick(DialogInterface dialog, int whichButton) {
			            		   if (isDeleteAutoBookmark)
			            			   m_canvas.exitWithDeleteBookMark(false);
			            		   else
			            			   m_canvas.exit();
			            	   }
		                   })
		.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
						new DialogInterface.OnClickListener() {
			                   // Both Cancel and back-key dismissal lead to a repaint of the
			                   // canvas; neither changes m_nSelectedIndex.
			                   public void onClick(DialogInterface dialog,	int whichButton) {
			                	   					if ( m_canvas != null )
			                	   						m_canvas.repaint();
			                   	  			   }
		                   })
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			                               public void onCancel(DialogInterface dialog) {
			                               		if ( m_canvas != null )
			                               			m_canvas.repaint();
           	   			   }
			    })
		.show();
	}

	/**
	 * A null title falls back to the default title string. strItem is used only by the list-style
	 * codes and strMessage only by the message codes. An unknown nDialog shows nothing, but any
	 * open toast is still cancelled. For example, DIALOG_ERROR with an empty strItem gives a
	 * title-only OK box.
	 */
	public void showDialog(String strTitle, String strMessage, String[] strItem, int nDialog) {

		if (m_messageToast != null) {
			m_messageToast.cancel();
		}

		String titleMessage;
		if (strTitle != null) {
					titleMessage = strTitle;
		} else {
					titleMessage = getResString(ResString.DEFALUT_DIALOG_TITLE);
		}

		switch (nDialog) {
		case DIALOG_BROWSER:
			showDialogMessageButtonBox(titleMessage, strMessage);
			break;
		case DIALOG_CONTENTS_FINISH://CONTENTS_FINISH
			showDialogContentsFinish(titleMessage, strItem);
			break;
		case DIALOG_APP_FINISH://APP_FINISH
			showDialogAPPFinish();
			break;
		case DIALOG_ERROR://ERROR_COMMON_DLOG
			showDialogERROR(titleMessage, strItem);
			break;
		case DIALOG_FORCED_CLOSE://強制終了
			showDialogForcedClose(titleMessage, strMessage);
			break;
		case DIALOG_PHONETO:
			showDialogMessageButtonBox(titleMessage, strMessage);
			break;
		case DIALOG_MAILTO:
			showDialogMessageButtonBox(titleMessage, strMessage);
			break;
		case DIALOG_MOVEMENU:
			showDialogMoveMenu();
			break;
		case DIALOG_NEXTSEARCH:
			showDialogMessageButtonBox(titleMessage, strMessage);
			break;
		case DIALOG_NEXTSEARCH_FAILED:
			showDialogMessageOKBox(titleMessage, strMessage);
			break;
		case DIALOG_NEXTSEARCH_URL:
			showDialogMessageMesButtonBox(titleMessage, strMessage, getResString(ResString.DIALOG_BROWSER_BUTTON));
			break;
		case DIALOG_NEXTSEARCH_READ:
			showDialogMessageMesButtonBox(titleMessage, strMessage, getResString(ResString.DIALOG_NEXTREAD_BUTTON));
			break;
		}
	}

	/**
	 * Under SOFTBANK_DL the list has no Cancel button and no cancel listener, so back-key
	 * dismissal leaves m_nSelectedIndex unchanged.
	 */
	private void showDialogContentsFinish(String title, String[] Item) {
		if (AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL) {
			showDialogItemBox(title, Item);
		}else{
		    showDialogItemButtonBox(title, Item);
		}
	}

	private void showDialogAPPFinish() {
		confirmFihish();
	}

	private void showDialogERROR(String title, String[] Item) {
		if (Item == null || Item.length == 0) {
			showDialogMessageOKBox(title);
		} else {
			showDialogItemButtonBox(title, Item);
		}
	}

	private void showDialogForcedClose(String title, String message) {
		showDialogErrorMessageOKBox(title, message);
	}

		/**
		 * OK stores 0; Cancel or back-key stores -1.
		 */
		private void showDialogMessageButtonBox(String title, String message) {
			alertDialog = new AlertDialog.Builder(m_parent)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(getResString(ResString.DIALOG_OK),
						    new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog,
								   				int whichButton) {
	
										m_nSelectedIndex = 0;
				   	   			   }
                               })
			.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
							new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog,
									   				int whichButton) {
		
										m_nSelectedIndex = -1;
					   	   			   }
			                   })
				    .setOnCancelListener(new DialogInterface.OnCancelListener() {
						                               public void onCancel(DialogInterface dialog) {
														  m_nSelectedIndex = -1;
		               	   			   }
				})
			.show();
			}

	/**
	 * Behaves like showDialogMessageButtonBox, except the positive button carries the caller's
	 * label, and tapping it still stores 0.
	 */
	private void showDialogMessageMesButtonBox(String title, String message, String mesbutton) {
									alertDialog = new AlertDialog.Builder(m_parent)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(mesbutton ,
							new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog,
									   				int whichButton) {

										m_nSelectedIndex = 0;
							   }
			})
			.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
					new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog,
										   int whichButton) {

							m_nSelectedIndex = -1;
				   }
            })
		    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			                               public void onCancel(DialogInterface dialog) {
											  m_nSelectedIndex = -1;
	              	   	   }
		    })
			.show();
				}

	/**
	 * The dialog is not cancelable, so back-key cannot close it; the OK button exits the canvas.
	 * Outside SOFTBANK_DL the title goes in the dialog title. Under SOFTBANK_DL it goes into the
	 * supplied error view instead.
	 */
	private void showDialogErrorMessageOKBox(String title, String message) {
		if ( !isErrorMessageDialog ) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_parent);
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);

			if (AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL) {


				alertDialog
				.setNegativeButton(getResString(ResString.DIALOG_OK),
								new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog,
								   				int whichButton) {
													m_canvas.exit();
				   	   			   }
                           	   }
				        		);

				alertDialog.setTitle(title);

			} else if (errorView != null) {
					alertDialog.setPositiveButton(
		                    ResourceString.getResString(ResString.DIALOG_OK),
		            		new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                    		Log.d("BSReader onCreate", "onClick");
		                        	m_canvas.exit();
		                        }
	            			}
					);
					alertDialog.setView(errorView);

					// layoutNumber must be the id of a TextView inside errorView; both are set
					// through setErrorrView before this runs.
					TextView errorNumber = (TextView)errorView.findViewById(layoutNumber);
					errorNumber.setText(title);
			}

			alertDialog.show();

			// The flag is set after show, so any later forced-close request on this instance is
			// ignored.
			isErrorMessageDialog = true;
		}
	}

	/**
	 * OK stores -1, the same value Cancel uses elsewhere, so callers cannot tell this
	 * acknowledgement apart from a cancel.
	 */
	private void showDialogMessageOKBox(String title) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(title)
		.setNegativeButton(getResString(ResString.DIALOG_OK),
					new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog,
						   				int whichButton) {

							m_nSelectedIndex = -1;
		   	   			   }
                       })
		.show();
	}

	private void showDialogMessageOKBox(String title, String message) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(getResString(ResString.DIALOG_OK),
					new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog,
						   				int whichButton) {

							m_nSelectedIndex = -1;
		   	   			   }
                       })
		.show();
	}

	/**
	 * A tapped row stores its zero-based position, so a tap on the third item stores 2. Cancel or
	 * back-key stores -1.
	 */
	private void showDialogItemButtonBox(String title, String[] Item) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(title)
		.setItems(Item, new 	DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog,
								   				int which) {
	
										m_nSelectedIndex = which;
				   	   			   }
	        })
		.setNegativeButton(getResString(ResString.DIALOG_CANCEL),
						new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog,
								   				int whichButton) {

										m_nSelectedIndex = -1;
					   	   			   }
		                   })
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			                               public void onCancel(DialogInterface dialog) {
	               	   						   m_nSelectedIndex = -1;
	               	   			   }
			    })
		.show();
	}

	private void showDialogItemBox(String title, String[] Item) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(title)
		.setItems(Item, new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog,
								   				int which) {
														m_nSelectedIndex = which;
				   	   			   }
                       })
		.show();
	}

	/**
	 * Acts as a toggle that only does something when the request changes the state. Showing while
	 * a spinner already exists, or hiding when none exists, does nothing.
	 */
	public void showProgressDialog(boolean fshow) {
		if (fshow == false && m_progressCircle != null) {
			m_progressCircle.setVisibility(View.INVISIBLE);
			((ViewGroup)m_progressCircle.getParent()).removeView(m_progressCircle);
			m_progressCircle = null;
		} else if (fshow == true && m_progressCircle == null) {
			m_progressCircle = new ProgressBar(m_parent);

			// Under SOFTBANK_DL the spinner is still added to the layout, but it stays invisible.
			if (AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL) {
				m_progressCircle.setVisibility(View.INVISIBLE);
			} else {
				m_progressCircle.setBackgroundColor(Color.TRANSPARENT);
				m_progressCircle.setVisibility(View.VISIBLE);
			}
			

			// WRAP_CONTENT with Gravity.CENTER puts the spinner at its natural size in the middle
			// of the content frame.
			ViewGroup.LayoutParams layout =
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER);

			m_parent.addContentView(m_progressCircle, layout);
		}
	}

	public void showDialogMoveMenu() {
		    // Delegates to the canvas's m_move object; this class builds no dialog for this case.
		    m_canvas.m_move.showDialogMoveMenu();
	}

	/**
	 * Cancelling the previous toast first means only the newest message is on screen, rather than
	 * several queued one after another.
	 */
	public void showMessage(final String message) {
		if (m_messageToast != null) {
			m_messageToast.cancel();
		}

		m_messageToast = Toast.makeText(m_parent, message, Toast.LENGTH_SHORT);
		m_messageToast.show();
	}

	public void showMessageCancel() {
		if (m_messageToast != null) {
			m_messageToast.cancel();
		}
	}

	public static int getSelectedIndex(){
		return m_nSelectedIndex;
	}

	/**
	 * Lets other code preset the shared index, for example before showing a dialog whose callbacks
	 * may not overwrite it.
	 */
	public static void setSelectedIndex(int selecte){
			m_nSelectedIndex = selecte;
	}

	public static void resetSelectedIndex(){
			m_nSelectedIndex = -1;
	}

	/**
	 * Needed before a SOFTBANK_DL forced-close box; without it, that box gets no button and no
	 * custom view.
	 */
	public void setErrorrView(View _errorView, int _layoutNumber) {
		errorView = _errorView;
		layoutNumber = _layoutNumber;
	}

	/**
	 * Only the dialog stored in alertDialog is dismissed. The forced-close box is built from a
	 * local Builder and is never stored, so it cannot be closed here. Any exception from dismiss
	 * is swallowed.
	 */
	public void closeDialog() {
		try {
			if( alertDialog != null ) {				
				alertDialog.dismiss();
			}
		} catch( Exception e ) {
			// 無視 null ポインタなどが来る
		}
	}
}
