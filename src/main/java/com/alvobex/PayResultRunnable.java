/*
 * Runs on the UI thread after payment and turns the result map in PayRunnable into an activity
 * result, then finishes the activity.
 */
package com.alvobex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

class PayResultRunnable implements Runnable
{
   final PayRunnable owner;

   PayResultRunnable(PayRunnable obj)
   {
      owner = obj;
   }

   public void run()
   {
        PayResult result = new PayResult(owner.payResult);
        String resultStatus = result.getResultStatus();
        int status;

        // Only the status string "9000" gives result code 1; every other status, null included,
        // gives 2.
        if(TextUtils.equals(resultStatus, "9000"))
            status = 1;
        else
            status = 2;

        Intent returnIntent = new Intent();

        Bundle b = new Bundle();
        b.putString("channel", "ALPAY");
        b.putInt("fee", owner.activity.amount);
        b.putString("sid", owner.activity.payChannel);
        b.putString("info", result.toString());
        b.putString("out_trade_no", owner.activity.orderNo);

        returnIntent.putExtras(b);
        // The caller gets this code and a bundle of channel, fee, sid, the full result text and
        // the order number.
        owner.activity.setResult(status,returnIntent);
        owner.activity.finish();
   }
}
