/*
 * Shows a vehicle's track records for one day and lets the user move between days. onCreate starts
 * at today and builds the date picker and list adapter. It queries when an imei is set and the
 * role is "1", and the picker and the previous-day and next-day buttons repeat that check after
 * changing selectedDate. queryTracks posts the day and imei, refills the shared tracks list from
 * the JSON reply and refreshes the adapter, and each reply path closes the loading dialog. Tapping
 * a record opens HistoricalActivity with that record's fields.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BleBroadcastUtils;
import app.util.LoadingManager;
import app.util.ToastUtil;

import app.http.HttpUtil;
import app.http.ResponseCallback.StringResponseCallback;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.adapter.TrackListAdapter;
import com.renmetor.myapplication2.appliction.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConstants;
import model.TrackRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiUrls;
import api.AuthHelper;

import picker.DatePicker;

import okhttp3.Call;

/**
 * @file     TrackListActivity.java
 * @class    com.renmetor.myapplication2.activity.TrackListActivity
 */
public class TrackListActivity extends BaseActivity {

	/**
	 * Filled by the view binder in onCreate and nulled by its unbind.
	 */
	@Bind(R.id.title) TextView mTitle;
	@Bind(R.id.listview) ListView mListview;
	@Bind(R.id.now_time) TextView now_time;

	// 定义适配器
	public TrackListAdapter adapter;
	/**
	 * Parses and formats selectedDate as year-month-day, so every day step goes through this one
	 * text form.
	 */
	public SimpleDateFormat dayFormat;
	// 当前选择的日期
	public String selectedDate;
	/**
	 * Holds the day a button step computed, in either direction, before it is accepted into
	 * selectedDate.
	 */
	public String previousDate;
	/**
	 * Today's date as text, set on each Afteroneday call.
	 */
	public String currentDate;
	public DateFormat dateTimeFormat;
	public DateFormat dateFormat;
	/**
	 * queryTracks clears and refills this same list in place rather than replacing it; it is the
	 * list handed to the adapter.
	 */
	public List<TrackRecord> tracks = null;
	/**
	 * Set to the selected day's bounds before each query, though the request itself carries only
	 * selectedDate.
	 */
	public String startTime;
	public String endTime;

	public DatePicker datePicker;
	/**
	 * Midnight of the current day, because it is parsed back from the formatted date; dayDiff
	 * measures picked and stepped dates against it.
	 */
	public Date today;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_list);
		// Must run before mTitle and now_time are used below.
		ButterKnife.bind(this);
		mTitle.setText("车辆轨迹");
		// Created before the first query because its reply handler clears and fills this list.
		tracks = new ArrayList<TrackRecord>();

		// 显示当前日期
		dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateTimeFormat = new SimpleDateFormat("yyyy-mm-dd");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		selectedDate = dayFormat.format(new java.util.Date());
		now_time.setText(selectedDate);

		// 请求数据
		LoadingManager.showLoading("正在加载", this);
		// Tracks are queried only when an imei is set and userType is "1"; other user types get a
		// toast instead. Without a query the loading dialog is dismissed.
		if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
			if (MyApplication.role.equals("1")) {
				startTime = selectedDate + " 00:00:00";
				endTime = selectedDate + " 23:59:00";
				queryTracks(selectedDate, selectedDate);
			} else {
				ToastUtil.show(appContext, "用车人无法查看GPS轨迹");
				LoadingManager.dismissLoading();
			}
		} else {
			LoadingManager.dismissLoading();
		}

		// If this parse fails, today stays null and dayDiff will fail on later date checks.
		try {
			today = dayFormat.parse(selectedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 日期选择对话框
		datePicker = new DatePicker(this, DatePicker.Type.YEAR_MONTH_DAY);
		datePicker.setOnDateSelectListener(new DatePicker.DateSelectListener() {
			@Override
			public void onDateSelected(Date date) {
				System.out.println("计算两个的时间 " + dayDiff(date, today));
				// 只支持查询15天以内的轨迹
				if (dayDiff(date, today) > 15) {
					ToastUtil.show(TrackListActivity.this, "暂不支持15天以前的轨迹查询");
				} else if (dayDiff(date, today) < 0) {
					ToastUtil.show(TrackListActivity.this, "选择时间不能超过当前时间");
				} else {
					// Only accepted dates change selectedDate and the label.
					selectedDate = dayFormat.format(date);
					now_time.setText(selectedDate);

					LoadingManager.showLoading("正在加载", TrackListActivity.this);
					if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
						if (MyApplication.role.equals("1")) {
							startTime = selectedDate + " 00:00:00";
							endTime = selectedDate + " 23:59:00";
							queryTracks(selectedDate, selectedDate);
						} else {
							ToastUtil.show(appContext, "用车人无法查看GPS轨迹");
							LoadingManager.dismissLoading();
						}
					} else {
						LoadingManager.dismissLoading();
					}
				}
			}

		});

		adapter = new TrackListAdapter(getApplicationContext(),tracks);
		mListview.setAdapter(adapter);
		// The adapter supplies the time and speed strings; the distance has "km" appended here.
		adapter.setListener(new TrackListAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(TrackRecord track, String time, String speed) {
				Intent intent = new Intent(TrackListActivity.this,HistoricalActivity.class);
				intent.putExtra("startTime", track.getStartTime());
				intent.putExtra("endTime", track.getEndTime());
				intent.putExtra("startLocation", track.getStartLocation());
				intent.putExtra("endLocation", track.getEndLocation());
				intent.putExtra("distance", track.getDistance()+"km");
				intent.putExtra("time",time);
				intent.putExtra("speed",speed);
				startActivity(intent);
			}
		});
	}

	/**
	 * 查询轨迹记录
	 * @param startTime
	 * @param endTime
	 */
	public final void queryTracks(String startTime, String endTime) {
		// Sets the authorization header from the current token before each post.
		HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
		// Both arguments are selectedDate, and buildQueryParams sends only the first as checkDate.
		HttpUtil.post(ApiUrls.TRACK_LIST, buildQueryParams(startTime, endTime),
				new StringResponseCallback() {

					@Override
					public void onSuccess(String responseString) {
						System.out.println("GPS历史轨迹:" + responseString);
						try {
							// Cleared before the result code is checked, so any reply other than
							// "1" leaves the list empty.
							tracks.clear();
							JSONObject jb = new JSONObject(responseString);
							// Result "1" fills the list, "-1" broadcasts a token-expired state,
							// and any other value shows the reply's errorMessage.
							if (jb.getString("result").equals("1")) {
								if (jb.getString("result").equals("1")) {
									JSONArray ja = jb.getJSONArray("data");
									// getString throws when a key is missing, which jumps to the
									// catch below.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jok = ja.getJSONObject(i);
										String startTime = jok.getString("startTime"); // 轨迹开始时间
										String endTime = jok.getString("endTime"); // 轨迹结束时间
										String distance = jok.getString("distance"); // 轨迹距离（km）
										String time = jok.getString("time");// 轨迹时间
										String startLocation = jok.getString("startLocation"); // 起点位置名称
										String endLocation = jok.getString("endLocation"); // 终点位置名称
										System.out.println("时间"+startTime+"  "+time);
										TrackRecord record = new TrackRecord();
										record.setStartTime(startTime);
										record.setDistance(distance);
										record.setEndTime(endTime);
										record.setStartLocation(startLocation);
										record.setEndLocation(endLocation);
										record.setTime(time);
										tracks.add(record);
									}
									adapter.notifyDataSetChanged();
								}
							} else if (jb.getString("result").equals("-1")) {
								adapter.notifyDataSetChanged();
								BleBroadcastUtils
										.broadcastState(
												AppConstants.TOKEN_EXPIRED, 1, BaseActivity.appContext);

							} else {
								adapter.notifyDataSetChanged();
								Toast.makeText(
										TrackListActivity.this, jb.getString("errorMessage"), Toast.LENGTH_SHORT)
										.show();
							}
							// Reached after each of the three result branches, so the dialog
							// closes on every parsed reply.
							LoadingManager.dismissLoading();

						} catch (Exception e) {
							e.printStackTrace();
							// The list keeps what was read before the fault, and the dialog closes.
							adapter.notifyDataSetChanged();
							LoadingManager.dismissLoading();
						}

					}

					@Override
					public void onFailure(Call response,
										  Exception throwable) {
						// A network failure leaves tracks and the adapter unchanged and only
						// closes the dialog.
						LoadingManager.dismissLoading();
						Toast.makeText(
								TrackListActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT)
								.show();
					}

				});

	}

	/**
	 * endTime is not sent; the imei comes from MyApplication at call time.
	 */
	public Map<String, String> buildQueryParams(String startTime,
			String endTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("checkDate", startTime);
		params.put("imei", MyApplication.imei);
		return params;
	}

	/**
	 * 计算相差的天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	public long dayDiff(Date date1,Date date2){
		// Returns whole days from date1 to date2, truncated toward zero. For example, date1 two
		// and a half days before date2 gives 216000 seconds, and 216000 / 86400 is 2.
		long d1 = date1.getTime();
		long d2 = date2.getTime();
		long diff = d2 - d1;
		diff = diff / 1000;//得到秒数
		long days = diff / (60 * 60 * 24);//得到天数
		return days;
	}

	/**
	 * 计算两个日期相差天数
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static long daysBetween(String str1, String str2) {
		// Returns the absolute day gap, so it cannot tell which date is later; a parse failure
		// returns 0.
		long betweenDays = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		java.util.Date date1;
		try {
			date1 = sdf.parse(str1);
			java.util.Date date2 = sdf.parse(str2);
			long time1 = date1.getTime();
			long time2 = date2.getTime();
			long diff;
			if (time1 < time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			// 1000*60*60*24 is 86,400,000 and fits in an int. Dates three days apart give
			// 259,200,000 / 86,400,000 = 3.
			betweenDays = diff / (1000 * 60 * 60 * 24);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return betweenDays;
	}

	/**
	 * 选择查询日期
	 */
	@OnClick(R.id.now_time)
	public void now_time() {
		// The chosen date arrives through the listener set in onCreate.
		datePicker.show();
	}

	/**
	 * 前一天
	 */
	@OnClick(R.id.Thedaybefore)
	public void Thedaybefore() {
		try {
			Calendar c = Calendar.getInstance();
			// Starts from the selectedDate text, so the step lands at midnight of the previous
			// day.
			c.setTime(dayFormat.parse(selectedDate));
			c.add(Calendar.DATE, -1);
			Date date = c.getTime();
			previousDate = dayFormat.format(date);

			// 只支持查询15天以内的轨迹
			if (dayDiff(dayFormat.parse(previousDate), today) > 15) {
				ToastUtil.show(TrackListActivity.this, "暂不支持15天以前的轨迹查询");
			} else {
				selectedDate = previousDate;
				now_time.setText(selectedDate);
				LoadingManager.showLoading("正在加载", this);
				if(MyApplication.imei != null && !MyApplication.imei.equals("")){
					if(MyApplication.role.equals("1")){
						startTime = selectedDate + " 00:00:00";
						endTime = selectedDate + " 23:59:00";
						queryTracks(selectedDate, selectedDate);
					}else {
						ToastUtil.show(appContext, "用车人无法查看GPS轨迹");
						LoadingManager.dismissLoading();
					}
				} else {
					LoadingManager.dismissLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 后一天
	 */
	@OnClick(R.id.Afteroneday)
	public void Afteroneday() {
		// Today's date text, compared below with selectedDate.
		currentDate = dateFormat.format(new java.util.Date(System
				.currentTimeMillis()));

		try {
			Date parse = dayFormat.parse(selectedDate);
			dateTimeFormat.parse(currentDate);
			daysBetween(selectedDate, currentDate);
			System.out.println("时间相差：" + "今天:" + currentDate
					+ " 测试：" + selectedDate + " 相差： "
					+ daysBetween(selectedDate, currentDate));
			// Because daysBetween is absolute, this refuses the step only when selectedDate is
			// today, or when a parse fails and 0 comes back.
			if (daysBetween(selectedDate, currentDate) <= 0) {
				ToastUtil.show(this, "选择时间不能超过当前时间");
			} else {
				Calendar c = new GregorianCalendar();
				c.setTime(parse);
				// Calendar.add rolls over month and year, so the last day of a month steps to the
				// first of the next.
				c.add(Calendar.DAY_OF_MONTH, 1);
				Date date2 = c.getTime();
				String format2 = dayFormat.format(date2); // 添加1天后的日期
				previousDate = format2;
				selectedDate = previousDate;
				now_time.setText(selectedDate);

				LoadingManager.showLoading("正在加载", this);
				if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
					if (MyApplication.role.equals("1")) {
						startTime = selectedDate + " 00:00:00";
						endTime = selectedDate + " 23:59:00";
						queryTracks(selectedDate, selectedDate);
					} else {
						ToastUtil.show(appContext, "用车人无法查看GPS轨迹");
						LoadingManager.dismissLoading();
					}
				} else {
					LoadingManager.dismissLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回上一个页面
	 */
	@OnClick(R.id.title_left)
	public void left() {
		// Closes this activity and returns to the previous screen.
		finish();
	}

}
