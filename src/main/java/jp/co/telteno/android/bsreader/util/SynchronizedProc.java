/*
 * Holds two flags shared by a worker thread and touch handling. isProcJudge returns the thread
 * flag only while no touch drag is active, so an active drag makes it false whatever the thread
 * flag says.
 */
package jp.co.telteno.android.bsreader.util;

public class SynchronizedProc {
	private boolean execThread = false; 
	private boolean execTouchDrag = false; 
	
	public void setExecThread(boolean requestExeThread) {
		execThread = requestExeThread;
	}
	public boolean getExecThread() {
		return execThread;
	}
	public void setTouchDrag(boolean requestExeThread) {
		execTouchDrag = requestExeThread;
	}
	public boolean getTouchDrag() {
		return execTouchDrag;
	}
	public boolean isProcJudge(){
		boolean judge = false;
		do {
			if(execTouchDrag == true) {
				break;
			}
			judge = this.execThread;
		} while (false);
		return judge;
	}

}
