/*
 * Lists the people linked to the connected vehicle and opens either a person's detail screen or an
 * add screen. loadContacts posts MyApplication.bluetoothAddress, rebuilds the shared contacts list
 * from the response, records the owner's connectId and tells contactAdapter to redraw; it runs in
 * onCreate and again in onRestart. Row clicks and add_contact both read contacts, and the detail
 * intent also carries ownerConnectId, so both depend on the latest load.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ToastUtil;

import adapter.ContactAdapter;
import api.ApiUrls;
import api.AuthHelper;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import model.ConnectContact;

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
 * 用车人管理界面，也就是联系人界面
 */
public class CarContactActivity extends BaseActivity {

    /**
     * Passed to contactAdapter in onCreate; loadContacts clears and refills this same object
     * before calling notifyDataSetChanged.
     */
    public List<ConnectContact> contacts = new ArrayList<>();
    public ContactAdapter contactAdapter;
    /**
     * Set from the entry whose role is "1"; it keeps its previous value, or null, when a load adds
     * no entries.
     */
    public String ownerConnectId;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.liseView)
    ListView mLiseView;
    @Bind(R.id.add_relative)
    RelativeLayout add_relative;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_contact);
        ButterKnife.bind(this);
        title.setText("用车人管理");

        contactAdapter = new ContactAdapter(CarContactActivity.this, contacts);
        mLiseView.setAdapter(contactAdapter);
        loadContacts();

        mLiseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Role "1" marks the owner, who gets only a toast. Any other role opens
                // JurisdictionActivity with that contact's role, connectId and phone plus the
                // owner's connectId.
                if (contacts.get(position).getRole().equals("1")) {
                    //如果是车主的话给出提示
                    ToastUtil.show(CarContactActivity.this, "您是该车车主");
                } else {
                    //如果是用车人的话进入详情界面
                    Intent intent = new Intent(CarContactActivity.this, JurisdictionActivity.class);
                    intent.putExtra("role", contacts.get(position).getRole());//用车人的权限
                    intent.putExtra("CarownersID", ownerConnectId);
                    intent.putExtra("CONNECT_ID", contacts.get(position).getConnectId());
                    intent.putExtra("phone", contacts.get(position).getPhone());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadContacts();
    }

    public final void loadContacts() {
        //用户认证
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.CONNECT_LIST_URL, buildBluetoothParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("联系人列表:" + response);
                try {
                    JSONObject jb = new JSONObject(response);
                    String result = jb.getString("result");
                    // A result of "1" is success, "2" closes this screen before showing the server
                    // message, and any other value only shows the message.
                    if (result.equals("1")) {
                        JSONArray jsonArray = jb.getJSONArray("connectList");
                        contacts.clear();
                        //这里需> 1，因为如果数组的个数为1，那么就说明只有车主
                        if (jsonArray.length() > 1) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ConnectContact connect = new ConnectContact();
                                connect.setPhone(jsonObject.getString("phone"));
                                String role = jsonObject.getString("role");
                                connect.setRole(role);
                                String connectId = jsonObject.getString("connectId");
                                if (role.equals("1")) {
                                    //车主connectId，给用车人传递的是车主的connectId
                                    ownerConnectId = connectId;
                                }
                                connect.setConnectId(connectId);
                                contacts.add(connect);
                            }
                        }

                        // Runs on success even when nothing was added, so the cleared list is
                        // redrawn as empty.
                        contactAdapter.notifyDataSetChanged();
                    } else if (result.equals("2")) {
                        finish();
                        ToastUtil.show(CarContactActivity.this, jb.getString("message"));
                    } else {
                        ToastUtil.show(CarContactActivity.this, jb.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The contact list is keyed by the Bluetooth address held in MyApplication, read again at each
     * call.
     */
    public Map<String, String> buildBluetoothParams() {
        Map<String, String> params = new HashMap<>();
        params.put("bluetoothId", MyApplication.bluetoothAddress);

        return params;
    }

    //左上角结束按钮
    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }


    //添加联系人点击事件
    @OnClick(R.id.add)
    public void add_contact() {
        // Counts entries as loaded, owner included: 5 entries still opens AddContactActivity, 6
        // shows the limit toast, and an owner-only list counts as 0.
        if (contacts.size() <= 5) {
            Intent intent = new Intent(this, AddContactActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.show(CarContactActivity.this, "至多添加5个");
        }
    }


}
