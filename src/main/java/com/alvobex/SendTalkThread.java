/*
 * Sends the chat text prefixed with a masked user name made of its first two characters, "**" and
 * its last three; for example, "alice1" becomes "al**ce1:" followed by the text.
 */
package com.alvobex;

class SendTalkThread extends Thread 
{
	
	@Override  
	public void run() 
	{ 
		this.owner.activity.flashData.SendTalkMessage(owner.activity.flashData.m_strUserName.substring(0, 2)+"**"+owner.activity.flashData.m_strUserName.substring(owner.activity.flashData.m_strUserName.length()-3) + ":" + owner.activity.talkText);
	}
	
	SendTalkThread(TalkSendListener talkSendListener)
	{
	    owner = talkSendListener;
    }
	
	
	final TalkSendListener owner;

}
