/*
 * Starts a payment when aliPayButton is checked: it sets the amount from the selected amount
 * button and runs PayRunnable on a new thread. Any other choice only shows a toast.
 */
package com.alvobex;

import android.view.View;
import android.widget.Toast;

class PayClickListener implements View.OnClickListener
{
    final PayInfoActivity activity;

    PayClickListener(PayInfoActivity act)
    {
        activity = act;
    }

    public void onClick(View v)
    {
        if(activity.aliPayButton.isChecked()) {
            // Disabling the button stops a second tap from starting another payment thread.
            activity.payButton.setEnabled(false);

            // Amounts are 20, 50 or 100; if no amount button is checked, amount keeps its earlier
            // value.
            if(activity.twentyYuanButton.isChecked())
                activity.amount = 20;
            else if(activity.fiftyYuanButton.isChecked())
                activity.amount = 50;
            else if(activity.hundredYuanButton.isChecked())
                activity.amount = 100;

            new Thread(new PayRunnable(activity)).start();
        } else {
            Toast.makeText(activity,"暂时未开通微信支付",Toast.LENGTH_SHORT).show();
        }
    }
}
