/*
 * Checks the service-purchase screen and the payment-order screen: picking a plan, building the
 * order Intent, and the paid, unpaid and WeChat outcomes. order() logs in and opens
 * PaymentOrderActivity with the same extras a chosen plan produces, so the payment tests skip the
 * plan screen. PayTask.testResultStatus controls what the Alipay pay task reports, and each order
 * the activity submits is recorded in ApiServer.orders. The payment result arrives asynchronously,
 * so it is checked through the toast it raises.
 */
package com.renmetor.myapplication2.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.ApiUrls;
import stub.ApiServer;

public class PayTest extends AppTest {

    /**
     * testResultStatus is static, so it is reset after every test; otherwise one test's paid
     * status would leak into the next.
     */
    @After
    public void unpaidAgain() {
        PayTask.testResultStatus = null;
    }

    /**
     * Logs in, then opens the order screen with an IMEI, body, subject and a totalAmount of "32",
     * which the tests read back from the screen and from ApiServer.orders.
     */
    public PaymentOrderActivity order() {
        loggedIn("13400000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOrderActivity.class)
                .putExtra("imei", "860000000000031").putExtra("body", "2年流量").putExtra("subject", "流量续费").putExtra("totalAmount", "32");
        return launch(PaymentOrderActivity.class, intent);
    }

    @Test
    public void plansArePickedAndOpenTheOrder() {
        loggedIn("13400000001");
        MyApplication.deviceName = "小蓝";
        MyApplication.imei = "860000000000031";
        // Gives the selected IMEI a GPS record with activation and expiry times; the screen joins
        // these into its validity line.
        ApiServer.Gps gps = new ApiServer.Gps();
        gps.activationTime = "2026-03-01";
        gps.offTime = "2027-03-01";
        ApiServer.gps.put(MyApplication.imei, gps);
        String payInfo = ApiUrls.PAY_INFO_URL;
        // Points the plan request at a local port where nothing answers, so the first screen never
        // receives prices. The URL is restored straight after launch so the second screen loads
        // normally.
        ApiUrls.PAY_INFO_URL = "http://127.0.0.1:1/api/pay_info";
        BuyServicesActivity unloaded = launch(BuyServicesActivity.class);
        ApiUrls.PAY_INFO_URL = payInfo;
        click(unloaded, R.id.thirty_two_relative);
        click(unloaded, R.id.Recharge);
        // With no prices loaded, tapping the 32 plan selects nothing, so Recharge still asks for
        // an amount.
        assertEquals("请选择要支付的金额", ShadowToast.getTextOfLatestToast());
        BuyServicesActivity activity = launch(BuyServicesActivity.class);
        assertEquals("小蓝", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
        // The validity text is filled from the GPS record once the request returns, hence the
        // wait.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.time_days)).getText().toString().equals("有效期：2026-03-01--2027-03-01"));
        click(activity, R.id.Recharge);
        // Even with prices loaded, Recharge refuses until a plan is tapped.
        assertEquals("请选择要支付的金额", ShadowToast.getTextOfLatestToast());
        // The plan row is tapped only after its price text has appeared, so the selection has an
        // amount to carry.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.thirty_two)).getText().length() > 0);
        click(activity, R.id.thirty_two_relative);
        click(activity, R.id.Recharge);
        Intent order = nextStarted(activity);
        // The chosen plan's amount and body, plus the current IMEI, are passed on to the order
        // screen as extras.
        assertEquals("32", order.getStringExtra("totalAmount"));
        assertEquals("2年流量", order.getStringExtra("body"));
        assertEquals("860000000000031", order.getStringExtra("imei"));
        // An IMEI with no GPS record makes the screen show the not-found toast.
        MyApplication.imei = "860000000000099";
        launch(BuyServicesActivity.class);
        waitForToast("未找到该GPS");
    }

    @Test
    public void alipayOrderEndsUnpaidWithTheStandIn() {
        PaymentOrderActivity activity = order();
        // Strips every non-digit from the displayed amount, so any currency sign or unit around
        // "32" does not matter.
        assertEquals("32", ((TextView) activity.findViewById(R.id.amount_of_money)).getText().toString().replaceAll("[^0-9]", ""));
        click(activity, R.id.alipay_relative);
        click(activity, R.id.Recharge);
        waitForToast("支付失败");
        // The order is created on the server before payment runs, so it is recorded with its
        // amount even though payment failed.
        assertEquals("32", ApiServer.orders.get(0).get("totalAmount"));
    }

    @Test
    public void paidAlipayOrderSaysSo() {
        // A status the activity treats as paid, as the success toast below shows. The @After
        // method resets it.
        PayTask.testResultStatus = "9000";
        PaymentOrderActivity activity = order();
        // Tapping the checkbox itself selects Alipay just as tapping its row does.
        click(activity, R.id.checkbox_alipay);
        click(activity, R.id.Recharge);
        waitForToast("支付成功");
    }

    @Test
    public void weChatOrderIsHandedToWeChatAndChoicesExcludeEachOther() {
        PaymentOrderActivity activity = order();
        click(activity, R.id.alipay_relative);
        click(activity, R.id.wechat_relative);
        // Choosing WeChat after Alipay unchecks Alipay, so only one method is ever checked.
        assertEquals(false, ((CheckBox) activity.findViewById(R.id.checkbox_alipay)).isChecked());
        assertEquals(true, ((CheckBox) activity.findViewById(R.id.checkbox_wechat)).isChecked());
        click(activity, R.id.Recharge);
        // The WeChat order is still created on the server with the device IMEI before being handed
        // off, as the next line checks.
        waitForToast("正常调起支付");
        assertEquals("860000000000031", ApiServer.orders.get(0).get("imei"));
    }
}
