/*
 * Profile settings screen. onCreate binds the views, fills the fixed gender choices and asks the
 * server for the member's nickname, sex, phone and head picture. Edits go three ways: the nickname
 * through a child activity (request 1), sex through a bottom popup, and the head picture through a
 * permission check, an image picker (request 3) and a multipart upload. Both the gender choice and
 * a successful upload end in updateUserInfo. Every request first puts AuthHelper's token into
 * HttpUtil's shared authorization header. Account cancellation calls the logout endpoint, clears
 * saved and static session state and restarts at the login-type screen.
 */
package com.renmetor.myapplication2.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapter.GenderAdapter;
import api.ApiUrls;
import api.AuthHelper;
import app.ble.BleProxy;
import app.ble.BluetoothBondHelper;
import display.DensityUtil;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import model.GenderItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.BleBroadcastUtils;
import app.util.ImageUtils;
import app.util.ToastUtil;
import okhttp3.Call;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import de.hdodenhof.circleimageview.CircleImageView;
import com.renmetor.myapplication2.utils.imageselector.MultiImageSelectorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * Rebuilt on every pick attempt in checkPermissionsAndPickImage.
	 */
	public Intent imageSelectIntent;
	/**
	 * Set from the picker's result. Entry 0 is uploaded, and the whole list is sent back as
	 * default_list so the picker preselects the previous choice.
	 */
	public ArrayList<String> selectedImagePaths;
	
	@Bind(R.id.head_picture)
	CircleImageView headPortrait;
	
	/**
	 * Pixel size for 80dp, used as both width and height whenever Picasso resizes an image into
	 * headPortrait.
	 */
	public int headPortraitSize;
	@Bind(R.id.nick_name)
	TextView mNickName;
	
	@Bind(R.id.select_size_layout)
	LinearLayout selectSizeFragmentLayout;
	@Bind(R.id.sex)
	TextView mSex;

	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.phone_number)
	TextView phone_number;
	/**
	 * Dispatches on the request codes this class uses: 1 from nickname_relative and 3 from
	 * checkPermissionsAndPickImage.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
		case 1:
			// The nickname screen signals success with result code 1 rather than RESULT_OK. An
			// empty returned name keeps the current text.
			if (resultCode == 1) {
				String nickName = data.getExtras().getString("nick_name");
				if(!nickName.equals("")){
					mNickName.setText(nickName);
				}
				
			}
			break;
		//图库选择
		case 3:
			if (resultCode == RESULT_OK) {
				// Get the result list of select image paths
				selectedImagePaths = data.getStringArrayListExtra("select_result");
				Log.i("得到的地址", "得到的地址" + selectedImagePaths.get(0));
				
				uploadHeadPicture(selectedImagePaths.get(0));
			}
			break;

		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ButterKnife.bind(this);
		title.setText("设置");
		// Computed before loadUserInfo because its success callback reads the size when loading
		// the picture.
		headPortraitSize = DensityUtil.dip2px(appContext, 80f);
		// genderItems has to be filled before showGenderPopup hands it to GenderAdapter.
		initGenderItems();
		
		loadUserInfo();
		
	}
	/**
	 * Only memberId is sent. logout uses this.
	 */
	public Map<String, String> buildMemberParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", MyApplication.memberId);
		
		return params;
	}

	@OnClick(R.id.title_left)
	public void left() {
		finish();
	}

	@OnClick(R.id.nickname_relative)
	public void nickname_relative() {
		Intent intent = new Intent(this, NickNameSettingActivity.class);
		intent.putExtra("NAME", "nick_name");
		startActivityForResult(intent, 1);
	}

	@OnClick(R.id.gender_relative)
	public void gender_relative() {
		// showGenderPopup reads genderView and genderPopupWindow, so create must come first. Each
		// tap inflates a new popup.
		createGenderPopup();
		showGenderPopup();
	}

	/**
	 * The image itself is attached by postMultipart as part "file". These are only the
	 * accompanying form fields.
	 */
	public Map<String, String> buildHeadPictureParams(String imagePath) {
		Map<String, String> params = new HashMap<>();
		params.put("memberId", MyApplication.memberId);
		params.put("type", "headPicture");
		return params;
	}

	public Map<String, String> buildUserInfoParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", MyApplication.memberId);
		
		return params;
	}

	/**
	 * Loads the profile. The response must have result "1" and a memberMessage object. All four
	 * getString reads run before any setText, so a missing key throws before any view changes, and
	 * the exception is only printed.
	 */
	public final void loadUserInfo() {
		// The header lives in HttpUtil's shared state, which is why every request method resets it
		// from AuthHelper immediately before posting.
		HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
		HttpUtil.post(ApiUrls.USER_INFO_URL, buildUserInfoParams(), new ResponseCallback.StringResponseCallback() {
			@Override
			public void onFailure(Call call, Exception exception) {
				// Fall back to the locally saved head picture
				String head_picture_temp = BleBroadcastUtils.getStringPref(SettingActivity.this, "head_picture");
				// A missing or empty pref skips decoding. A null bitmap leaves the layout's
				// default image.
				if (head_picture_temp != null && !head_picture_temp.equals("")) {
					Bitmap headPictureBitmap = decodeSavedHeadPicture();
					if (headPictureBitmap != null) {
						headPortrait.setImageBitmap(headPictureBitmap);
					}
				}
			}
			
			@Override
			public void onSuccess(String result) {
				System.out.println("获取用户信息" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("result").equals("1")) {
						JSONObject memberMessageJsonObject = jsonObject.getJSONObject("memberMessage");
						String nickName = memberMessageJsonObject.getString("nickName");
						String headPicture = memberMessageJsonObject.getString("headPicture");
						String usersex = memberMessageJsonObject.getString("sex");
						String userPhone = memberMessageJsonObject.getString("phone");
						
						mNickName.setText(nickName);
						mSex.setText(usersex);
						phone_number.setText(userPhone);
						// "无" from the server means there is no picture. Otherwise Picasso loads
						// the URL into a square of headPortraitSize and shows not_login_head if
						// loading fails.
						if (!headPicture.equals("无")) {

							RequestCreator request = Picasso.get().load(headPicture).error(R
									.mipmap.not_login_head);
							request.resize(headPortraitSize, headPortraitSize).centerInside().into(headPortrait);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Compresses the chosen image to head.jpg in the cache directory, so each upload overwrites
	 * the same file. It then posts that file. On acceptance it shows the original local image and
	 * stores the server's fileName as the headPicture field.
	 */
	public void uploadHeadPicture(final String imagePath) {
		String headPicturePath = ImageUtils.compressAndSaveImage(imagePath, new File(getCacheDir(), "head.jpg").getPath(), 30);//压缩并保存图片，返回保存地址
		File headPicFile = new File(headPicturePath);
		HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
		HttpUtil.postMultipart(ApiUrls.UPLOAD_HEAD_PICTURE_URL, headPicFile, "file", "image", buildHeadPictureParams(imagePath), new ResponseCallback.StringResponseCallback() {
			@Override
			public void onFailure(Call call, Exception exception) {
				Toast.makeText(SettingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String result) {
				System.out.println("图片上传 ：" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only "0" counts as a refusal and shows the server's message. Any other value
					// is treated as success. A missing fileName throws JSONException, which is
					// caught before any view change.
					if (jsonObject.getString("result").equals("0")) {
						ToastUtil.show(SettingActivity.this, jsonObject.getString("message"));
					} else {
						String headPictureName = jsonObject.getString("fileName");
						
						// The preview comes from the local original path, not the uploaded copy,
						// so the avatar updates without downloading it again.
						RequestCreator request = Picasso.get().load("file://" + imagePath).error(R
								.mipmap.default_error);
						request.resize(headPortraitSize, headPortraitSize).centerInside().into(headPortrait);
						Log.i("得到的地址", "得到的地址" + imagePath);
						
						updateUserInfo("headPicture", headPictureName);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Saves one profile field as type=userKey, value=userVaule. Callers change the view first; a
	 * failure or a refusal only shows a toast and keeps the new text.
	 */
	public final void updateUserInfo(final String userKey, final String userVaule) {
		HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
		HttpUtil.post(ApiUrls.UPDATE_USER_INFO_URL, buildUpdateParams(userKey,userVaule), new ResponseCallback.StringResponseCallback() {
			@Override
			public void onFailure(Call call, Exception exception) {
				Toast.makeText(SettingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String result) {
				System.out.println("更新用户信息接口" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A result of "1" needs no further UI work. Any other result shows the
					// server's message field.
					if (jsonObject.getString("result").equals("1")) {
					} else {
						ToastUtil.show(SettingActivity.this, jsonObject.getString("message"));
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * For example, ("sex", "保密") produces memberId, type=sex and value=保密 in one map.
	 */
	public Map<String, String> buildUpdateParams(String userKey, String userVaule) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", MyApplication.memberId);
		params.put("type", userKey);
		params.put("value", userVaule);
		return params;
	}
	
	@OnClick(R.id.head_picture)
	public void user_hand_image() {
		checkPermissionsAndPickImage();
	
	}
	
	/**
	 * Collects missing permissions before opening the picker. CAMERA is always checked. On Android
	 * 11 and later, storage access means all-files access, which gets its own dialog and returns
	 * early. Earlier versions check READ and WRITE_EXTERNAL_STORAGE. The picker opens only when
	 * nothing is missing; otherwise this call just shows a dialog and returns.
	 */
	public final void checkPermissionsAndPickImage(){
		List<String>missingPermissions=new ArrayList<>();
		if(ContextCompat.checkSelfPermission(SettingActivity.this,"android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED){
			missingPermissions.add("android.permission.CAMERA");
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
			if(!Environment.isExternalStorageManager()){
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("APP被禁止访问所有文件，将不能正常使用相册后修改头像，如果需要使用，请授权访问所有文件权限");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AboutActivity.requestAllFilesAccess(SettingActivity.this);
					}
					
				});
				builder.show();
				// Returning here means a missing CAMERA permission is not requested until
				// all-files access is granted.
				return;
			}
			
		}else{
			if(ContextCompat.checkSelfPermission(SettingActivity.this,"android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
				missingPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
			}
			if(ContextCompat.checkSelfPermission(SettingActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
				missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
			}
		}
		if(!missingPermissions.isEmpty()){
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和相册后修改头像，如果需要使用，请授权相机和存储权限");
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Request code 2. missingPermissions is captured by the listener and is not
					// changed after the dialog is built.
					ActivityCompat.requestPermissions(SettingActivity.this,missingPermissions.toArray(new String[missingPermissions.size()]),2);
				}
			});
			builder.show();
			return;
		}
		
		
		// Single-image selection with the camera option shown.
		imageSelectIntent = new Intent(SettingActivity.this, MultiImageSelectorActivity.class);
// whether show camera
		imageSelectIntent.putExtra("show_camera", true);
// max select image amount
		imageSelectIntent.putExtra("max_select_count", 1);
// select mode
		imageSelectIntent.putExtra("select_count_mode", 0
		);
// default select images (support array list)
		if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
			imageSelectIntent.putExtra("default_list", selectedImagePaths);
		}
		
		// Request code 3 is handled by case 3 in onActivityResult, which uploads the pick.
		startActivityForResult(imageSelectIntent, 3);
	}
	
	@OnClick(R.id.account_cancellation)
	public void account_cancellation_relavive(){
		// A null or empty memberId means no login, so the user is sent to VerificationCodeActivity
		// instead of the confirmation dialog.
		String memberId = MyApplication.memberId;
		
		if (memberId == null || memberId.equals("")) {
			Intent intent = new Intent(SettingActivity.this, VerificationCodeActivity.class);
			
			
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("是否要注销账号");
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button reaches the server. The negative button just closes
					// the dialog.
					logout();
				}
				
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
				
			});
			builder.show();
			
			
		}
	}
	
	/**
	 * Posts the logout for memberId. Only result "1" clears the session and leaves the screen. Any
	 * other result, or a parse error, leaves everything unchanged with no message.
	 */
	public final void logout() {
		HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
		HttpUtil.post(ApiUrls.LOGOUT_URL, buildMemberParams(), new ResponseCallback.StringResponseCallback() {
			@Override
			public void onFailure(Call call, Exception exception) {
				Toast.makeText(SettingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String result) {
				System.out.println("注销账号" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("result").equals("1")) {
						// While broadcasting, the device at MyApplication.bluetoothAddress is
						// disconnected and unbonded before the saved address is cleared.
						if (BleBroadcastUtils.isSending) {
							BleProxy bleProxy = BleProxy.getInstance(appContext);
							bleProxy.disconnect();
							BluetoothAdapter bluetoothAdapter = MyApplication.getBluetoothAdapter();
							BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(MyApplication.bluetoothAddress);
							try {
								BluetoothBondHelper.removeBond(bluetoothDevice.getClass(), bluetoothDevice);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						// Cleared after the unbond step, which still reads
						// MyApplication.bluetoothAddress. Clearing it first would pass an empty
						// address to getRemoteDevice.
						BleBroadcastUtils.putStringPref(appContext, "memberId", "");
						BleBroadcastUtils.putStringPref(appContext, "sessionId", "");
						BleBroadcastUtils.putStringPref(appContext, "address", "");
						BleBroadcastUtils.putStringPref(appContext, "deviceName", "");
						BleBroadcastUtils.putStringPref(SettingActivity.this, "LOGO_URL_BITMAP", "");
						
						MyApplication.memberId = "";
						MyApplication.sessionId = "";
						MyApplication.bluetoothAddress = "";
						MyApplication.deviceName = "";
						
						
						Intent intent = new Intent(SettingActivity.this, LoginTypeActivity.class);
						// NEW_TASK with CLEAR_TASK removes every existing activity, so Back cannot
						// return to the logged-out settings screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Reassigned by createGenderPopup and showGenderPopup each time the gender row is tapped.
	 */
	public PopupWindow genderPopupWindow;
	public View genderView;
	public ListView listView;
	public GenderAdapter genderAdapter;
	
	/**
	 * The fixed choices shown in the popup. The list position maps directly to the tapped row.
	 */
	public List<GenderItem> genderItems = new ArrayList<GenderItem>();
	
	/**
	 * Reads the Base64 "head_picture" pref and decodes it as an image. Undecodable bytes give null
	 * from BitmapFactory, and a malformed Base64 string throws and is caught, also giving null.
	 */
	public final Bitmap decodeSavedHeadPicture() {
		Bitmap bitmap = null;
		try {
			String imastr = BleBroadcastUtils.getStringPref(this, "head_picture");
			byte[] bytes = Base64.decode(imastr, Base64.DEFAULT);
			ByteArrayInputStream isBm = new ByteArrayInputStream(bytes);
			bitmap = BitmapFactory.decodeStream(isBm);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public final void initGenderItems() {
		// Clearing first keeps the list at exactly three entries if this is called more than once.
		genderItems.clear();
		GenderItem item = new GenderItem();
		item.setName("男");
		genderItems.add(item);
		
		GenderItem item2 = new GenderItem();
		item2.setName("女");
		genderItems.add(item2);
		
		GenderItem item3 = new GenderItem();
		item3.setName("保密");
		genderItems.add(item3);
		
	}
	
	public final void createGenderPopup() {
		
		LayoutInflater layoutInflater = getLayoutInflater();
		genderView = layoutInflater.inflate(R.layout.list_gender_choice, null);
		
		// Full width and content height, so the popup fills the bottom edge when shown.
		genderPopupWindow = new PopupWindow(genderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		
		
	}
	
	public final void showGenderPopup() {
		//设置PopupWindow的背景
		genderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Dims the activity window to 0.4 while the popup is open. Both cancel and item selection
		// restore alpha to 1 on the same lp object.
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		
		listView = (ListView) genderView.findViewById(R.id.listview);
		TextView cancelText = (TextView) genderView.findViewById(R.id.cancel);
		TextView completeText = (TextView) genderView.findViewById(R.id.complete);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				genderPopupWindow.dismiss();
				
				
				lp.alpha = 1f; // 0.0-1.0
				getWindow().setAttributes(lp);
				
			}
		});
		genderAdapter = new GenderAdapter(this, genderItems);
		listView.setSelector(R.mipmap.a1);
		listView.setAdapter(genderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				GenderItem item = new GenderItem();
				
				
				// The adapter is built from genderItems, so the row position indexes that list
				// directly.
				item = genderItems.get(position);
				
				// The label is shown at once and its displayed name is sent as the sex value. A
				// failed save leaves the new label in place.
				mSex.setText(item.getName());
				updateUserInfo("sex", item.getName());
				System.out.println("得到的性别 " + item.getName());
				
				genderPopupWindow.dismiss();
				
				
				lp.alpha = 1f; // 0.0-1.0
				getWindow().setAttributes(lp);
				
			}
		});
		
		genderPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		
		//显示PopupWindow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			int[] location = new int[2];
			genderView.getLocationOnScreen(location);
			genderPopupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			genderPopupWindow.update();
		} else {
			genderPopupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.BOTTOM, 0, 0);
		}
		
		
	}
	
}
