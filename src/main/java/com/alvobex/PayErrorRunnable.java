/*
 * PayRunnable posts this to the UI handler when the reply is null or its JSON fails to parse; it
 * shows an error toast.
 */
package com.alvobex;

import android.widget.Toast;

class PayErrorRunnable implements Runnable
{
    final PayRunnable owner;

    PayErrorRunnable(PayRunnable obj)
    {
        owner = obj;
    }

    public void run()
    {
        Toast.makeText(owner.activity,"回应数据有误!",Toast.LENGTH_SHORT).show();
    }
}
