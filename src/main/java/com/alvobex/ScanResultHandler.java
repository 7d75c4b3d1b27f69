/*
 * Handles scan messages on the UI thread. Message 1 carries a JSONTokener; the handler reads
 * status, cid and code from it and asks the user to confirm only when status is "OK" and code
 * matches the device IMEI, and otherwise finishes the activity. Message 4 carries an error string,
 * shown as a long toast before the activity finishes.
 */
package com.alvobex;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ScanResultHandler extends Handler
{
    final ScandCodeViewActivity activity;

    ScanResultHandler(ScandCodeViewActivity act)
    {
        activity = act;
    }

    /**
    * @param msg
    * 处理消息方法
    */
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 1:
            try {
                // msg.obj must be a JSONTokener here; any other type throws ClassCastException,
                // which this catch does not cover.
                JSONTokener jsonParser = (JSONTokener)msg.obj;
                JSONObject returnObject = new JSONObject(jsonParser);

                // A missing status, cid or code key throws JSONException, and the catch below then
                // finishes the activity.
                String status = returnObject.getString("status");
                String cid = returnObject.getString("cid");
                String code = returnObject.getString("code");

                // The two listeners get the same fields and differ only in the last argument, 1
                // for the OK button and 2 for Cancel.
                ScanStatusClickListener scanStatusClickListenerOK = new ScanStatusClickListener(activity,null);
                ScanStatusClickListener scanStatusClickListenerCancel = new ScanStatusClickListener(activity,null);

                scanStatusClickListenerOK.setRequestParams(status,cid,code,1);
                scanStatusClickListenerCancel.setRequestParams(status,cid,code,2);

                if(status.equals("OK") && (code.equals(activity.imei))) {
                    new AlertDialog.Builder(activity)
                                    .setTitle(activity.getResources().getString(R.string.web_login_alert))
                                    .setMessage(activity.getResources().getString(R.string.web_login_message))
                                    .setPositiveButton(activity.getResources().getString(R.string.button_ok),scanStatusClickListenerOK)
                                    .setNegativeButton(activity.getResources().getString(R.string.button_cancel),scanStatusClickListenerCancel)
                                    .show();
                } else {
                    activity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.finish();
            }
            break;
            // Any other what value passes through the switch untouched.
            case 4:
                //二维发生错误
                String strmsg = (String)msg.obj;
                Toast toast = Toast.makeText(activity.getApplicationContext(), strmsg, Toast.LENGTH_LONG);
                toast.show();
                activity.finish();
            break;
        }
        // The base handleMessage is called after either case.
        super.handleMessage(msg);
    };
}
