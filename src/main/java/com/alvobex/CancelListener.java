/*
 * A negative-button listener that does nothing itself; its constructor argument is ignored.
 */
package com.alvobex;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
	
	CancelListener(LoginClickListener loginClickListener){}

}
