/*
 * Shows the recharge screen: it reads the device id passed as the "m_imei" extra, registers the
 * app with the payment SDK and hands the pay button to PayClickListener along with this activity.
 * amount starts at 50 and orderNo and payChannel start empty.
 */
package com.alvobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.RadioButton;

import thirdparty.pay.open.sdk.wechat.WxAppRegistry;

public class PayInfoActivity extends Activity{

	String imei = "";
	String payChannel = "";
	String orderNo = "";
	int amount = 50;
	Button payButton;
	RadioButton aliPayButton;
	RadioButton twentyYuanButton;
	RadioButton fiftyYuanButton;
	RadioButton hundredYuanButton;
    Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_info);
		Intent i = getIntent();
		// The launching Intent must carry extras, or getExtras() returns null here.
		imei = i.getExtras().getString("m_imei");
		WxAppRegistry.register(this, "WX_APP_ID_PLACEHOLDER");
		aliPayButton = (RadioButton)findViewById(R.id.radioAliPay);
		twentyYuanButton = (RadioButton)findViewById(R.id.radio_20);
		fiftyYuanButton = (RadioButton)findViewById(R.id.radio_50);
		hundredYuanButton = (RadioButton)findViewById(R.id.radio_100);
		payButton = (Button)findViewById(R.id.btn_pay);
		
		payButton.setOnClickListener(new PayClickListener(this));
	}
}
