/*
 * Shows the purchasable traffic plans for the current device and hands the chosen one to
 * PaymentOrderActivity. onCreate binds the views, shows a loading indicator and starts two
 * independent POST requests. loadPaymentInfo fills the three price and description labels from the
 * server's plan list, and loadServiceTime fills the validity period. Tapping a plan row stores its
 * price and description in selectedAmount and selectedBody, and Recharge reads those two fields to
 * build the payment intent. paymentItems is the state shared between the loader and the three
 * selection handlers.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.LoadingManager;
import app.util.StatusBarUtils;
import app.util.ToastUtil;

import api.ApiUrls;
import api.AuthHelper;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import model.PaymentOption;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 购买服务界面
 */
public class BuyServicesActivity extends BaseActivity {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.sixteen_relative)
    RelativeLayout mSixteenRelative;
    @Bind(R.id.thirty_two_relative)
    RelativeLayout mThirtyTwoRelative;
    @Bind(R.id.fifty_six_relative)
    RelativeLayout mFiftySixRelative;
    @Bind(R.id.device_name)
    TextView device_name;//设备名称
    @Bind(R.id.sixteen)
    TextView sixteen;//套餐１
    @Bind(R.id.thirty_two)
    TextView thirty_two;//套餐2
    @Bind(R.id.fifty_six)
    TextView fifty_six;//套餐3
    @Bind(R.id.text_connect)
    TextView text_connect;
    @Bind(R.id.content_1)
    TextView content_1;//套餐1的内容
    @Bind(R.id.content_2)
    TextView content_2;//套餐2的内容
    @Bind(R.id.content_3)
    TextView content_3;//套餐3的内容
    @Bind(R.id.car_image)
    ImageView car_image;//车辆的图片
    @Bind(R.id.time_days)
    TextView time_days;//有效期


    /**
     * Null until one of the three plan rows is tapped; Recharge treats null as nothing chosen.
     */
    public String selectedAmount;
    public String selectedBody;
    /**
     * Descriptions of plans 0, 1 and 2, kept so a selection handler can copy the matching one into
     * selectedBody.
     */
    public String option16Body;
    public String option32Body;
    public String option56Body;

    public List<Object> placeholderList = new ArrayList<>();
    /**
     * Filled by loadPaymentInfo in server order; indexes 0, 1 and 2 map to the sixteen, thirty_two
     * and fifty_six rows.
     */
    public List<PaymentOption> paymentItems = new ArrayList<>();
    public String defaultCode = "FW";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_services);
        // Must follow setContentView, since the binder looks the views up in the layout just
        // inflated.
        ButterKnife.bind(BuyServicesActivity.this);
        mTitle.setText("购买服务");
        StatusBarUtils.setStatusBarColor(BuyServicesActivity.this, getResources().getColor(R.color.view_underline), 0);

        text_connect.setText("提示：流量保证设备正常运行。超过额定流量，用户需充值购买流量。");
        // The indicator is dismissed by whichever of the two requests below finishes first,
        // through onFailure or a parsed response.
        LoadingManager.showLoading("正在加载", this);
        //获取支付信息
        loadPaymentInfo();
        // MyApplication.deviceName is read as it stands when the screen opens; onRestart does not
        // refresh it.
        device_name.setText(MyApplication.deviceName);

        //获取服务时间
        loadServiceTime();


    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen reloads only the validity period; plan prices and descriptions
        // keep their earlier values.
        loadServiceTime();
    }

    /**
     * 获取缴费信息
     */
    public final void loadPaymentInfo() {
        //用户认证
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // The endpoint takes no body parameters, so an empty map is sent; the authorization header
        // set above carries the user's token.
        HttpUtil.post(ApiUrls.PAY_INFO_URL, buildEmptyParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingManager.dismissLoading();
                Toast.makeText(BuyServicesActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("获取支付信息接口:" + response);
                try {
                    JSONObject jb = new JSONObject(response);
                    // A result of "0" means the server reports an error whose text is in message,
                    // and "1" means success. Any other value changes nothing on screen but still
                    // dismisses the indicator.
                    String result = jb.getString("result");

                    if (result.equals("0")) {
                        Toast.makeText(BuyServicesActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        JSONArray jsonArray = jb.getJSONArray("payMessageList");
                        // Clearing first keeps the list at exactly the server's entries when the
                        // request runs again, instead of appending to old ones.
                        paymentItems.clear();//每次来之前，清空之前的记录
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PaymentOption paymentOption = new PaymentOption();
                            paymentOption.setPayMessage(jsonObject.getString("payMessage"));
                            paymentOption.setPrice(jsonObject.getString("price"));
                            paymentItems.add(paymentOption);
                        }

                        // The three labels read fixed positions 0 to 2, so the list needs at least
                        // three entries; any extra entries are parsed but not shown.
                        sixteen.setText(paymentItems.get(0).getPrice());
                        thirty_two.setText(paymentItems.get(1).getPrice());
                        fifty_six.setText(paymentItems.get(2).getPrice());

                        //获取套餐内容
                        option16Body = paymentItems.get(0).getPayMessage();
                        option32Body = paymentItems.get(1).getPayMessage();
                        option56Body = paymentItems.get(2).getPayMessage();
                        content_1.setText(option16Body);
                        content_2.setText(option32Body);
                        content_3.setText(option56Body);

                    }

                    LoadingManager.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Parameter map for the plan request; it is always empty.
     */
    public Map<String, String> buildEmptyParams() {
        Map<String, String> params = new HashMap<>();

        return params;
    }



    @OnClick(R.id.Recharge)
    public void Recharge() {
        // A plan counts as chosen once a selection handler has set selectedAmount; selectedBody is
        // set alongside it, so both extras are filled.
        if (selectedAmount != null) {
            Intent intent = new Intent(BuyServicesActivity.this, PaymentOrderActivity.class);
            // The payment screen receives the device IMEI, the chosen plan's description, a fixed
            // subject and the chosen price, all as strings.
            intent.putExtra("imei", MyApplication.imei);
            intent.putExtra("body", selectedBody);//商品描述
            intent.putExtra("subject", "流量续费");//商品名字
            intent.putExtra("totalAmount", selectedAmount);//价格
            startActivity(intent);//跳转到支付界面
        } else {
            ToastUtil.show(this, "请选择要支付的金额");
        }


    }

    //左上角的按钮点击事件
    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }

    /**
     * 获取流量时间
     */
    public final void loadServiceTime() {
        //用户认证
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        // Sends the device IMEI, so the period shown belongs to MyApplication.imei at request
        // time.
        HttpUtil.post(ApiUrls.SERVICE_TIME_URL, buildImeiParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingManager.dismissLoading();
                Toast.makeText(BuyServicesActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("服务时间获取接口:" + response);
                try {
                    JSONObject jb = new JSONObject(response);
                    String result = jb.getString("result");
                    if (result.equals("0")) {
                        Toast.makeText(BuyServicesActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        String activationTime = jb.getString("activationTime");
                        String offTime = jb.getString("offTime");

                        // The two server strings are joined as given; for example, activationTime
                        // A and offTime B become "有效期：A--B".
                        time_days.setText("有效期：" + activationTime + "--" + offTime);

                    }

                    LoadingManager.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //设置三个选项的的点击事件
    @OnClick(R.id.sixteen_relative)
    public void sixteen_relative() {
        // Until the plans have loaded there is nothing to pick; the same holds for the two below.
        if (paymentItems.isEmpty()) {
            return;
        }
        // Highlights the chosen row with btn_unclick and resets the other two to btn_click; the
        // other two handlers do the same for their own row.
        mSixteenRelative.setBackground(getResources().getDrawable(R.drawable.btn_unclick));
        mThirtyTwoRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));
        mFiftySixRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));

        // Example: after a list of three plans loads, tapping this row copies the price of entry 0
        // into selectedAmount and option16Body into selectedBody, which Recharge then sends.
        selectedAmount = paymentItems.get(0).getPrice();
        selectedBody = option16Body;
    }

    @OnClick(R.id.thirty_two_relative)
    public void thirty_two_relative() {
        if (paymentItems.isEmpty()) {
            return;
        }
        mSixteenRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));
        mThirtyTwoRelative.setBackground(getResources().getDrawable(R.drawable.btn_unclick));
        mFiftySixRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));

        selectedAmount = paymentItems.get(1).getPrice();
        selectedBody = option32Body;
    }

    @OnClick(R.id.fifty_six_relative)
    public void fifty_six_relative() {
        if (paymentItems.isEmpty()) {
            return;
        }
        mSixteenRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));
        mThirtyTwoRelative.setBackground(getResources().getDrawable(R.drawable.btn_click));
        mFiftySixRelative.setBackground(getResources().getDrawable(R.drawable.btn_unclick));

        selectedAmount = paymentItems.get(2).getPrice();
        selectedBody = option56Body;
    }



    /**
     * Built fresh on each call, so a changed MyApplication.imei is picked up on the next load.
     */
    public Map<String, String> buildImeiParams() {
        Map<String, String> params = new HashMap<>();
        params.put("imei", MyApplication.imei);

        return params;
    }
}
