/*
 * Dialog button listener that does nothing; its constructor ignores the activity it is given.
 */
package com.alvobex;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
    EmptyDialogClickListener(BrastActivity act)
    {
    	
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
    
    }
}
