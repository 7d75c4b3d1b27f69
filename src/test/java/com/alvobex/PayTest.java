/*
 * Opens PayInfoActivity the way the room list's menu item 10 does and checks its pay button per
 * channel: an Alipay order that comes back unpaid, a stub server that is down, and WeChat, which
 * makes no order.
 */
package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The sponsor payment from the room list, and its result back there. */
public class PayTest extends AppTestBase {

    /**
     * The room list starts the pay screen for a result; the test starts it itself from that
     * intent.
     */
    static PayInfoActivity payScreen(BrastActivity a) {
        a.onOptionsItemSelected(item(10));
        return start(PayInfoActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    @Test
    public void alipayOrdersFromPayPageAndUnpaidResultReachesRoomList() {
        BrastActivity a = roomList();
        PayInfoActivity pay = payScreen(a);
        ((RadioButton) pay.findViewById(R.id.radio_100)).setChecked(true);
        pay.payButton.performClick();
        // Disabled right after the click, before the order returns.
        assertFalse(pay.payButton.isEnabled());
        idleUntil(pay::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"out_trade_no\""));
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals(100, result.getIntExtra("fee", 0));
        assertEquals("ALPAY", result.getStringExtra("channel"));
        assertEquals(pay.orderNo, result.getStringExtra("out_trade_no"));
        assertFalse(pay.orderNo.isEmpty());
        // 6001 is not PayResult's paid status 9000, so the result code is 2 and the room list
        // shows its not-paid dialog.
        assertTrue(result.getStringExtra("info").contains("6001"));

        shadowOf(a).receiveResult(pay.getIntent(), 2, result);
        assertEquals("未能支付", shadowOf(dialog()).getTitle());
    }

    @Test
    public void payServerDownShowsError() {
        PayInfoActivity pay = payScreen(roomList());
        // Stopped after the screen opens, so only the order request fails; the screen shows an
        // error toast and stays open.
        StubServer.stop();
        pay.payButton.performClick();
        idleUntil(() -> "回应数据有误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void wechatPaysNothing() {
        PayInfoActivity pay = payScreen(roomList());
        ((RadioButton) pay.findViewById(R.id.radioWxPay)).setChecked(true);
        pay.payButton.performClick();
        assertEquals("暂时未开通微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.payButton.isEnabled());
        assertFalse(pay.isFinishing());
        assertEquals("", pay.orderNo);
    }
}
