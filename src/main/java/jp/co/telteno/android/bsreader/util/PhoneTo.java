/*
 * Dials by prefixing the number with tel: and sending a VIEW intent. startPhoneTo returns false if
 * starting the activity throws, for example when no app handles it; isNull is true for a null or
 * empty number.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneTo {
	private String m_url; 

	public PhoneTo(String url) {
		this.m_url = url;
	}
	public boolean isNull(){
		if(this.m_url == null || this.m_url.equals("")) return true;
		return false;
	}
	private Intent createPhoneToIntent(){
		String url = "tel:" + this.m_url;
		Uri uriUrl;
		uriUrl	= Uri.parse(url);
		return new Intent(Intent.ACTION_VIEW, uriUrl);
	}
    public boolean startPhoneTo(Context context) {
		boolean ret = false; 
		do{
        	try{
    			context.startActivity(createPhoneToIntent());
    			ret = true;
    		}catch(Exception e){
    			ret = false;
    		}
		} while (false);
		return ret;
	}
}
