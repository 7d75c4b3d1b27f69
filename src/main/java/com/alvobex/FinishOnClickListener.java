/*
 * On any dialog button press, finishes the activity held in the owner field of the
 * CameraViewHandler.
 */
package com.alvobex;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final CameraViewHandler owner;
    
    FinishOnClickListener(CameraViewHandler obj)
    {
    	owner = obj;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	owner.owner.finish();
    }
}
