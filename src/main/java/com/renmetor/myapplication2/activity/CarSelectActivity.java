/*
 * Shows the user's bound vehicles, fetched from the server, and lets the user open one or start
 * adding another. onCreate hands carList to the adapter, and loadCarList later refills that same
 * list object and notifies the adapter, so the list instance must never be replaced. Leaving for
 * the add screen stops the Bluetooth broadcast state through BleBroadcastUtils. onRestart restores
 * auto-connect, reports the return and reloads the list.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BleBroadcastUtils;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

import app.adapter.CarListAdapter;
import config.AppConstants;
import model.CarInfo;
import api.ApiUrls;
import api.AuthHelper;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSelectActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.listview)
    ListView listview;
    public List<CarInfo> carList = new ArrayList<>();
    public CarListAdapter carAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_select);
        ButterKnife.bind(this);

        //标题
        title.setText("车辆信息");

        carAdapter=new CarListAdapter(this,carList);
        listview.setAdapter(carAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarSelectActivity.this, CarSettingActivity.class);
                // The position indexes carList directly, which matches the rows because the
                // adapter was built on this same list. The selected car's bluetoothId goes to
                // CarSettingActivity as "address".
                intent.putExtra("address", carList.get(position).getBluetoothId());
                startActivity(intent);
            }
        });

        loadCarList();
        }

    @OnClick(R.id.title_left)
    public void left(){
        finish();
    }

    @OnClick(R.id.new_add)
    public void new_add(){
        // A running broadcast is stopped and auto-connect is switched off before leaving.
        // onRestart switches isAutoConnect back on when this screen returns.
        if(BleBroadcastUtils.isSending){
            MainActivity.ControlHelper.stopBroadcast();
            BleBroadcastUtils.isAutoConnect = false;
        }
        BleBroadcastUtils.broadcastState(AppConstants.LEAVE_CAR_LIST, 1, appContext);
        Intent intent =new Intent(CarSelectActivity.this,QuitAgainActivity.class);
        intent.putExtra("carselect","1");
        startActivity(intent);
    }

    //获取车辆列表
    public final void loadCarList() {
        // The token is set as a common header on HttpUtil right before each post, so the current
        // token goes with the request.
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.CAR_LIST_URL, buildParams(), new ResponseCallback.StringResponseCallback() {
            // On network failure nothing happens, and the list already on screen stays as it was.
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onSuccess(String data) {
                System.out.println("获取绑定车辆列表"+data);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    // Only a "result" of "1" replaces the list, and any other value leaves the old
                    // entries untouched. Example: with three cars in "equipmentList", carList is
                    // cleared, refilled with three CarInfo objects in server order, and then the
                    // adapter redraws.
                    if(jsonObject.getString("result").equals("1")){
                        JSONArray jsonArray=jsonObject.getJSONArray("equipmentList");
                        carList.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object= jsonArray.getJSONObject(i);
                            CarInfo carinfo=new CarInfo();
                            carinfo.setModelName(object.getString("modelName"));
                            carinfo.setRole(object.getString("role"));
                            carinfo.setBluetoothId(object.getString("bluetoothId"));
                            carinfo.setDeviceName(object.getString("deviceName"));
                            carList.add(carinfo);
                        }
                        carAdapter.notifyDataSetChanged();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // The entries read before the fault are shown.
                    carAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The request body holds the app-wide bluetooth address and member id, read from MyApplication
     * on every call so the current values are sent.
     */
    public Map<String, String> buildParams(){
        Map<String, String> params = new HashMap<>();
        params.put("bluetoothId", MyApplication.bluetoothAddress);
        params.put("memberId", MyApplication.memberId);
        return params;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // This is the counterpart of new_add: it re-enables auto-connect, reports RETURN_CAR_LIST
        // with 0, and reloads the list in case a car was added while this screen was away.
        BleBroadcastUtils.isAutoConnect = true;
        BleBroadcastUtils.broadcastState(AppConstants.RETURN_CAR_LIST, 0, appContext);
        loadCarList();
    }
}
