/*
 * Shows an order amount passed in by Intent, lets the user pick Alipay or WeChat Pay, and on
 * Recharge posts the order to the server for the chosen method. onCreate reads imei, body,
 * totalAmount and subject from the Intent and creates the WeChat API. The four selection handlers
 * tick one checkbox, clear the other and record the choice in payMethod, and Recharge dispatches
 * on that string. The WeChat path builds a PayReq from the server's signed reply and sends it
 * through wxApi; the Alipay path runs the SDK on a background thread and reports back through
 * resultHandler on the main thread.
 */
package com.renmetor.myapplication2.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;
import api.AuthHelper;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import okhttp3.Call;
import payment.AuthResult;
import payment.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PaymentOrderActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.amount_of_money)
    TextView amount_of_money;
    @Bind(R.id.alipay_relative)
    RelativeLayout alipay_relative;
    @Bind(R.id.wechat_relative)
    RelativeLayout wechat_relative;
    @Bind(R.id.checkbox_alipay)
    CheckBox checkbox_alipay;
    @Bind(R.id.checkbox_wechat)
    CheckBox checkbox_wechat;
    /**
     * Created in onCreate and used by payByWechat to send the request, so it is null until
     * onCreate has run.
     */
    public IWXAPI wxApi;
    public String imei;
    public String body;
    public String totalAmount;
    public String subject;
    /**
     * Starts empty, so Recharge does nothing until one of the Alipay or WeChat handlers sets it to
     * the matching label.
     */
    public String payMethod = "";
    public String extraInfo;

    //微信支付获取html数据接口 传入imei/
    public final void payByWechat(String imei, String body, String subject, String totalAmount, String extraInfo) {
        // Sets the authorization header from AuthHelper right before posting, so the order request
        // carries the token that is current when the user taps.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.ORDER_WECHAT,
                buildOrderParams(imei, body, subject, totalAmount, extraInfo),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        // A network or request failure only shows a toast and changes no state, so
                        // the user can tap Recharge again.
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("生成订单并返回签名后数据接口", response);
                        try {
                            //成功返回订单信息
                            if (new JSONObject(response).getString("result").equals("1")) {
                                JSONObject orderObj = new JSONObject(response);
                                //启动微信支付
                                if (!orderObj.has("retcode")) {
                                    // A retcode key marks an error reply. Without it, the seven
                                    // signed fields are copied unchanged into the PayReq, because
                                    // the server computed sign over exactly these values.
                                    PayReq req = new PayReq();
                                    req.appId = orderObj.getString("appid");
                                    req.partnerId = orderObj.getString("partnerid");
                                    req.prepayId = orderObj.getString("prepayid");
                                    req.nonceStr = orderObj.getString("noncestr");
                                    req.timeStamp = orderObj.getString("timestamp");
                                    req.packageValue = orderObj.getString("package");
                                    req.sign = orderObj.getString("sign");
                                    req.extData = "app data";
                                    Toast.makeText(PaymentOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                    // 在支付之前，先将应用注册到微信
                                    WXAPIFactory.createWXAPI(PaymentOrderActivity.this, null).registerApp("YOUR_WECHAT_APP_ID");
                                    // This class shows no WeChat payment result; only the Alipay
                                    // path reports back through resultHandler.
                                    wxApi.sendReq(req);
                                } else {
                                    // An error reply shows the server's retmsg both in the log and
                                    // in a toast.
                                    Log.d("PAY_GET", "返回错误" + orderObj.getString("retmsg"));
                                    Toast.makeText(PaymentOrderActivity.this,
                                            "返回错误" + orderObj.getString("retmsg"), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    /**
     * Dispatches on the exact labels set by the selection handlers. While payMethod is still
     * empty, the tap does nothing and shows no prompt.
     */
    @OnClick(R.id.Recharge)
    public void Recharge() {
        if (payMethod.equals("微信")){
            payByWechat(imei, body, subject, totalAmount, extraInfo);
        }else if (payMethod.equals("支付宝")){
            payByAlipay(imei, body, subject, totalAmount, extraInfo);
        }
    }


    /**
     * Follows the same request flow as payByWechat but posts to the Alipay order endpoint. On
     * result "1", the server's orderString is handed to the Alipay SDK.
     */
    public final void payByAlipay(String imei, String body, String subject, String totalAmount, String extraInfo) {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.ORDER_ALIPAY,
                buildOrderParams(imei, body, subject, totalAmount, extraInfo),
                new ResponseCallback.StringResponseCallback() {

                    @Override
                    public void onFailure(Call call, Exception error) {
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("生成订单并返回签名后数据接口", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            //成功返回订单信息
                            if (obj.getString("result").equals("1")) {
                                final String orderInfo = obj.getString("orderString");
                                System.out.println("生成订单orderInfoResult " + orderInfo);
                                // payV2 blocks until the user finishes in the Alipay screens, so
                                // it runs on a new thread. Its second argument asks the SDK to
                                // show its loading dialog.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // 构造PayTask 对象
                                        PayTask alipay = new PayTask(PaymentOrderActivity.this);
                                        // 调用支付接口，获取支付结果
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        System.out.println("多少钱  " + orderInfo);
                                        Log.i("msp", result.toString());
                                        // The result map is posted with what=1, so resultHandler
                                        // parses it on the main thread, where toasts can be shown.
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        resultHandler.sendMessage(msg);

                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Builds the form fields for both order endpoints. memberId comes from MyApplication, subject
     * is always the fixed renewal label, description fills body, and timestamp is taken at call
     * time. Of the arguments, only imei, description and totalamount go into the map.
     */
    public  Map<String, String> buildOrderParams(String imei, String description, String timeLong, String totalamount, String technology) {
        Map<String, String> body = new HashMap<>();
        body.put("memberId", MyApplication.memberId);
        body.put("imei", imei);
        body.put("subject", "流量续费");
        body.put("body", description);
        body.put("totalAmount", totalamount);
        System.out.println("生成订单并返回签名后数据接口参数：" + "imei " + imei + " 一年");
        body.put("timestamp", currentTimeString());
        return body;
    }

    // what 为 1 时是支付结果，为 2 时是授权结果
    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored. In this class only what=1 is posted,
            // from the Alipay thread; case 2 handles an authorization result map if one is posted.
            switch (msg.what) {
                case 1: {
                    // The cast is unchecked, so the message must carry the Map returned by payV2.
                    // The value from getResult is discarded; only the status decides which toast
                    // is shown.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PaymentOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PaymentOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    // The auth code is appended to the toast on success and on failure alike.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PaymentOrderActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PaymentOrderActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @OnClick(R.id.alipay_relative)
    public void alipay_relative() {
        // Each selection handler ticks its own checkbox and clears the other, so one box at most
        // is ticked and payMethod matches it.
        checkbox_alipay.setChecked(true);
        checkbox_wechat.setChecked(false);
        payMethod = "支付宝";
    }

    @OnClick(R.id.checkbox_alipay)
    public void checkbox_alipay() {
        // Tapping the box toggles it before this runs. Forcing it back to checked means a second
        // tap cannot clear the box while payMethod still says Alipay.
        checkbox_alipay.setChecked(true);
        checkbox_wechat.setChecked(false);
        payMethod = "支付宝";
    }

    @OnClick(R.id.wechat_relative)
    public void wechat_relative() {
        checkbox_wechat.setChecked(true);
        checkbox_alipay.setChecked(false);
        payMethod = "微信";
    }

    @OnClick(R.id.checkbox_wechat)
    public void checkbox_wechat() {
        // Applies the same re-check as checkbox_alipay, here for WeChat.
        checkbox_wechat.setChecked(true);
        checkbox_alipay.setChecked(false);
        payMethod = "微信";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
        // bind must come after setContentView so that the views exist, because the next lines
        // already use the bound fields.
        ButterKnife.bind(this);
        mTitle.setText("支付订单");
        //微信支付api初始化
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // An extra missing from the Intent comes back null: the amount TextView then shows
        // nothing, and null is put into the order map.
        imei = getIntent().getStringExtra("imei");
        body = getIntent().getStringExtra("body");
        totalAmount = getIntent().getStringExtra("totalAmount");
        subject = getIntent().getStringExtra("subject");
        amount_of_money.setText(totalAmount);
    }

    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }
}
