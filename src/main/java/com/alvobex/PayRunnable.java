/*
 * Runs a payment on a background thread. It requests order info for the chosen amount and the
 * device IMEI, then hands that to PayTask. The PayTask result map goes into payResult for
 * PayResultRunnable, and a null reply or a JSON error posts PayErrorRunnable to the activity
 * handler instead.
 */
package com.alvobex;

import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class PayRunnable implements Runnable
{
    final PayInfoActivity activity;
    Map payResult;

    PayRunnable(PayInfoActivity act)
    {
        activity = act;
    }

    public void run()
    {
        // ret is final so the UI runnable below can capture it; the code treats null as no reply.
        final String ret = FlashData.RequestData("https://pay.example/zfbin/appconfig_al.jsp?money="+activity.amount+"&imei="+activity.imei);

        // Toasts must be shown on the UI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (ret != null)
                    Toast.makeText(activity,ret,Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // A missing "info" or "out_trade_no" key throws JSONException, which also ends in the
            // error toast.
            JSONObject jsonObj = ret == null ? null : new JSONObject(new JSONTokener(ret));

            if(jsonObj != null) {
                String orderInfo = jsonObj.getString("info");
                activity.orderNo = jsonObj.getString("out_trade_no");

                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                payResult = alipay.payV2(orderInfo,true);

                Log.i("msp", payResult.toString());

                activity.handler.post(new PayResultRunnable(this));
            }
            else {
                activity.handler.post(new PayErrorRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.handler.post(new PayErrorRunnable(this));
        }
    }
}
