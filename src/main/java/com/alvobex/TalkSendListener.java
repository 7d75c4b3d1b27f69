/*
 * Send-button handler for chat. It stores non-empty input on the activity, clears the field, and
 * starts SendTalkThread.
 */
package com.alvobex;

import android.view.View;
import android.widget.EditText;

class TalkSendListener implements View.OnClickListener
{
	
	
	public void onClick(View v) 
	{
		String strTemp = inputText.getEditableText().toString();
		if(strTemp.length()>0)
		{
			activity.talkText = strTemp;
			inputText.setText("");
			// The masking in SendTalkThread needs at least four characters; for example, "abcd" is
			// sent as "ab**bcd". Shorter names clear the text without sending it.
			if (activity.flashData.m_strUserName.length() > 3) 
			{
				new SendTalkThread(this).start();
			}
		}
		
	}
	
	
	TalkSendListener(CameraViewActivity cameraViewActivity, EditText editText)
    {
        this.activity = cameraViewActivity;
        this.inputText = editText;
    }
	
	final CameraViewActivity activity;
	final EditText inputText;
}
