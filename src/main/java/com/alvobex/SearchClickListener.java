/*
 * Starts a keyword search from the search dialog. It stores the keyword and request mode on the
 * activity, shows a spinner, and runs BrastConnectThread to fetch the results in the background.
 */
package com.alvobex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class SearchClickListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		EditText editText = (EditText) this.activity.searchView.findViewById(R.id.editKeyword);
		this.activity.searchKeyword = editText.getText().toString();  
		// requestMode is set to 3 before the empty check, so it stays 3 even when no search is
		// made.
		this.activity.requestMode=3;
		
		if(this.activity.searchKeyword.length() < 1)
			return;
				
		// The dialog is kept on the activity so the handler can cancel it when the list arrives.
		this.activity.progressDialog = new ProgressDialog(this.activity);
		this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.requesting));
		this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  //显示
		this.activity.progressDialog.show();
		new BrastConnectThread(this).start();
	}
	
	SearchClickListener(BrastActivity brastActivity)
    {
    activity = brastActivity;
	}
	
	
	final BrastActivity activity;

}
