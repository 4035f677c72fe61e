/*
 * Start screen that waits for a network connection and then routes the user onward. onCreate
 * registers networkReceiver. The first connected broadcast schedules login() one second later,
 * while a disconnected one shows a dialog that clears the token and opens LoginTypeActivity. With
 * a token, login() calls checkSession, which refreshes the session and opens MainActivity or
 * LoginTypeActivity. Without one, a stored Privacy value of "1" leads straight to
 * LoginTypeActivity; otherwise the privacy popup is shown, and agreeing stores that value.
 * onDestroy unregisters the receiver and drops any pending login.
 */
package com.renmetor.myapplication2.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.BleBroadcastUtils;
import app.util.StatusBarUtils;

import api.ApiUrls;
import api.AuthHelper;

import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StartActivity extends FragmentActivity {

    public String address;
    public PopupWindow popupWindow;
    public View popupView;

    /**
     * The view the privacy popup is centered on. It is found in onCreate before the receiver is
     * registered, so it exists by the time login() can show the popup.
     */
    public LinearLayout popupAnchor;

    /**
     * Set when login() is scheduled and never cleared, so each activity instance schedules it at
     * most once.
     */
    public boolean loginScheduled;
    /**
     * Created while the activity is built on the main thread, so the delayed login runs there.
     * onDestroy removes its pending callbacks.
     */
    public final Handler loginHandler = new Handler();

    /**
     * login() is reached only through this receiver.
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果接收到的广播为网络状态改变的广播
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                System.out.println("断网的广播");
                if(isNetworkConnected(StartActivity.this)){
                    // The first connected broadcast schedules login() one second later; later ones
                    // (a network switch, say) find it scheduled already.
                    if (loginScheduled) {
                        return;
                    }
                    loginScheduled = true;
                    loginHandler.postDelayed(new Runnable(){
                        public void run() {
                            login();
                        }
                    }, 1000 );
                }else {
                    // Each disconnected broadcast shows a new dialog. Confirming it clears the
                    // token and goes to LoginTypeActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                        builder.setTitle("网络异常");
                        builder.setMessage("手机网络未开启，请开启网络");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.token = "";
                                Intent intent = new Intent(StartActivity.this, LoginTypeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.show();
                    }

                }
            }
    };

    /**
     * Sends the stored token as memberId to changeSessionUrl, with the authorization header set
     * before the post. A failed request goes to LoginTypeActivity without clearing the token.
     */
    public final void checkSession(){
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.changeSessionUrl, this.getAuthParams(), new ResponseCallback.StringResponseCallback() {

            @Override
            public void onFailure(Call call, Exception e) {

                Toast.makeText(StartActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(StartActivity.this, LoginTypeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("变更session接口"+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Only "1" keeps the login: the new sessionId is stored in memory and in
                    // preferences before the main screen opens. Any other result clears the token.
                    // A reply that fails to parse goes to login, as a failure does.
                    if(result.equals("1")){
                        MyApplication.sessionId = jsonObject.getString("sessionId");
                        BleBroadcastUtils.putStringPref(StartActivity.this, "sessionId", MyApplication.sessionId);
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(result.equals("-1")){
                        MyApplication.token = "";
                        Intent intent = new Intent(StartActivity.this, LoginTypeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        MyApplication.token = "";
                        Intent intent = new Intent(StartActivity.this, LoginTypeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    startActivity(new Intent(StartActivity.this, LoginTypeActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * The clickable part of the privacy text: a tap opens PrivacyPolicyActivity, and the text is
     * drawn underlined.
     */
    public class PrivacyLinkSpan extends ClickableSpan {

        /**
         * Kept from the constructor, but onClick starts the activity from the outer StartActivity.
         */
        public Context context;

        public PrivacyLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline, and the underline is then set
            // explicitly.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        this.setTransparentStatusBar();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        address = BleBroadcastUtils.getStringPref(MyApplication.getAppContext(), "address");
        popupAnchor = findViewById(R.id.popwindows);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and login can start without any network change.
        registerReceiver(networkReceiver, createNetworkIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops a login() still waiting on its one-second delay from
        // running after the activity is gone.
        unregisterReceiver(networkReceiver);
        loginHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns false when the service is missing, no network is active, or the active one is not
     * fully connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            //判断网络是否已经连接
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    /**
     * Matches only connectivity changes, the one action networkReceiver handles.
     */
    public final IntentFilter createNetworkIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    public void setTransparentStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.start_login_title),0);
    }

    /**
     * The token itself is sent as memberId. login() only calls checkSession when the token is
     * non-empty.
     */
    public Map<String, String> getAuthParams() {
        Map<String, String> map = new HashMap<>();
        map.put("memberId",MyApplication.token);
        return map;
    }

    /**
     * Builds the popup from pow_privacy_policy; setupPopupView then dims the window, fills the
     * text and buttons and shows it.
     */
    public void showPrivacyPopup() {
        LayoutInflater inflater = getLayoutInflater();
        popupView = inflater.inflate(R.layout.pow_privacy_policy, null);

        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
                ViewGroup.LayoutParams.WRAP_CONTENT // 高度
        );

        // Any dismissal, including a back press on the focusable popup, restores full window
        // opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();  //屏幕宽度
        // Width is 80% of the screen in integer math; for example, a 1080-pixel-wide screen gives
        // 1080 * 8 / 10 = 864.
        popupWindow.setWidth(width * 8/10);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // This background is replaced by a transparent one in setupPopupView.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupPopupView();
    }

    /**
     * Must run after showPrivacyPopup has created popupWindow and popupView.
     */
    public void setupPopupView() {
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 40% opacity while the popup is up. Each button and the dismiss
        // listener set it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        TextView hotLine = popupView.findViewById(R.id.connect);
        String privacyPolicy = "为了向你提供APP控制车辆服务，获取定位服务，拍照和录像服务，开启蓝牙服务，拨打电话服务读取应用列表服务，获取手机识别码服务，我们需要获取您的设备信息。请仔细阅读并充分理解《隐私政策》的各项条款如您同意，请点击同意开始接受我们的服务。";
        // 设置富文本
        SpannableString ss = new SpannableString(privacyPolicy);
        // The span covers characters 87 through 90 of privacyPolicy, since the end index 91 is
        // exclusive. These offsets must move if the text changes.
        ss.setSpan(new PrivacyLinkSpan(this), 87, 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hotLine.setText(ss);
        // LinkMovementMethod is needed for the span's onClick to receive taps, and the transparent
        // highlight hides the press color.
        hotLine.setMovementMethod(LinkMovementMethod.getInstance());
        hotLine.setHighlightColor(Color.TRANSPARENT);

        Button leftButton = popupView.findViewById(R.id.cancel);
        // Cancel stores nothing and closes the start screen, so the next login() without a token
        // shows the popup again.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                finish();
            }
        });

        Button rightButton = popupView.findViewById(R.id.agree);
        // Agree stores Privacy = "1", which login() checks to skip the popup next time, then opens
        // LoginTypeActivity.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                String value = "1";
                BleBroadcastUtils.putStringPref(StartActivity.this,"Privacy", value);
                Intent intent = new Intent(StartActivity.this, LoginTypeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //设置pop  消失时的动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);

        // 使用 PopupWindow 显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Both branches center the popup on popupAnchor; before Android N, update() is also
            // called after showing.
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(popupAnchor, Gravity.CENTER, 0, 0);
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(popupAnchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A non-null, non-empty token sends the user to the server session check. Otherwise the
     * Privacy preference decides between LoginTypeActivity and the popup.
     */
    public final void login() {
        if(null != MyApplication.token && !MyApplication.token.equals("")){
            checkSession();
        } else {
            String privacy = BleBroadcastUtils.getStringPref(this, "Privacy");
            // Only the exact string "1", stored by the agree button, counts as accepted.
            if(privacy.equals("1")) {
                Intent intent = new Intent(this, LoginTypeActivity.class);
                this.startActivity(intent);
                this.finish();
            } else {
                this.showPrivacyPopup();
            }
        }
    }
}
