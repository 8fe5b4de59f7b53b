/*
 * Opens a mail handler for an address by prefixing it with mailto: and sending a VIEW intent.
 * startMailTo returns false if starting the activity throws, for example when no app handles it;
 * isNull is true for a null or empty address.
 */
package jp.co.telteno.android.bsreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailTo {
	private String m_url; 

	public MailTo(String url) {
		this.m_url = url;
	}
	public boolean isNull(){
		if(this.m_url == null || this.m_url.equals("")) return true;
		return false;
	}
	private Intent createMailToIntent(){
		String url = "mailto:" + this.m_url;
		Uri uriUrl;
		uriUrl	= Uri.parse(url);
		return new Intent(Intent.ACTION_VIEW, uriUrl);
	}

    public boolean startMailTo(Context context) {
		boolean ret = false;
		do{
        	try{
    			context.startActivity(createMailToIntent());
    			ret = true;
    		}catch(Exception e){
    			ret = false;
    		}
		} while (false);
		return ret;
	}
}
