/*
 * Shows a weekly check-in board with three fixed daily goals (drinking, weighing, walking), a
 * daily distance target and a list of user-defined goals with one circle per day. onCreateView
 * reads the account from shared preferences, wires the buttons, and asks the server for each day
 * of the current week so far to fill the fixed-goal circles. onStart then requests the custom
 * goals and their finish records for the last seven days and for today. Each answer posts message
 * 1 to the handler, which redraws the list rows from the shared id lists. Those lists are cleared
 * in onPause so the next onStart refills them rather than appending duplicates.
 */
package com.quaneno.watchapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.SlideView;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialog_target;
import com.quaneno.watchapp.Utils.widget.ListViewForScrollview;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.NetManagerUtil;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTarget extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SlideView.OnSlideListener {

	View view;
	/**
	 * Circle view ids for the drinking row, index 0 for Monday through 6 for Sunday; ViewHolder
	 * reuses these ids to find the circles inside each custom-goal row.
	 */
	public int[] imgviewId = {R.id.target_cx_1, R.id.target_cx_2, R.id.target_cx_3, R.id.target_cx_4, R.id.target_cx_5, R.id.target_cx_6, R.id.target_cx_7};
	private int[] imgviewWeightId = {R.id.target_cx_8, R.id.target_cx_9, R.id.target_cx_10, R.id.target_cx_11, R.id.target_cx_12, R.id.target_cx_13, R.id.target_cx_14};
	private int[] imgviewRunId = {R.id.target_cx_15, R.id.target_cx_16, R.id.target_cx_17, R.id.target_cx_18, R.id.target_cx_19, R.id.target_cx_20, R.id.target_cx_21};
	private ImageView[] imageViews;
	private ImageView[] imageviewWeight;
	private ImageView[] imgviewRun;
	/**
	 * Check-in flags for the three fixed goals, where 1 means checked; getGoals overwrites them
	 * with each day's server values, and the tap listeners set them to 1 before posting.
	 */
	public int drinking = 0;
	public int weighting = 0;
	public int walking = 0;
	Button mBtnTarget, leftBtn;
	Button water_img, weight_img, run_img;
	LinearLayout linearLayout_hz;
	private ListViewForScrollview listView;
	TextView target_yidaka1, target_yidaka2, target_yidaka3;
	int day_of_week, days, weekday;
	Goals goals;
	String walking_get, meter_get, meter, drinking_get, weighting_get;
	TextView add_target_project;
	LinearLayout target_add, meter_ll;
	/**
	 * yes5 is six days before zoneTime, so onStart's getSelfGoalsState(yes5, zoneTime) covers a
	 * seven-day window ending today.
	 */
	long yes2, yes5;

	/**
	 * Captured when the fragment object is built and only used for logging.
	 */
	long nowTime = System.currentTimeMillis();

	String username, target;

	/**
	 * goals_list, freqlist and idlist are kept parallel: index i of each describes the same list
	 * row, and the adapter, the handler and onItemClick all rely on that alignment.
	 */
	private List<Goals> goals_list = new ArrayList<Goals>();
	private List<String> freqlist = new ArrayList<String>();
	private List<String> idlist = new ArrayList<String>();
	/**
	 * Ids from every finish record in the seven-day window, one entry per record, so an id repeats
	 * once for each day it was finished.
	 */
	private List<String> selfgoals_id = new ArrayList<String>();
	String goal_name;
	/**
	 * Copied into every Goals created or bound here; no code in this class assigns it, so it stays
	 * 0 unless it is set from outside.
	 */
	public int finish;
	SelfgoalsAdapter adapter;
	private ScrollView scrollView;
	/**
	 * The row most recently reported open by onSlide, kept so it can be shrunk when another row
	 * slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_target, container, false);

		Log.e("onCreat==", "onCreat");

		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		scrollView.smoothScrollTo(0, 0);

		// An empty username is the logged-out state; initCheckbox checks it once to choose which
		// click listeners to install.
		username = SharedPreferenceUtil.getStringValue(getActivity(), SharedPreferenceUtil.USERNAME, "");

		target = SharedPreferenceUtil.getStringValue(getActivity(), SharedPreferenceUtil.EVERDAYTARGET, "");

		listView = (ListViewForScrollview) view.findViewById(R.id.listview_target);
		listView.setOnItemClickListener(this);

		linearLayout_hz = (LinearLayout) view.findViewById(R.id.target_heizhang);
		linearLayout_hz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HzAcitivity.class);
				startActivity(intent);
			}
		});

		add_target_project = (TextView) view.findViewById(R.id.add_target_project);

		target_add = (LinearLayout) view.findViewById(R.id.target_add);

		// With no stored target the label shows a zero daily distance instead of an empty string.
		if ("".equals(target)) {
			add_target_project.setText("每天0米");
		} else {
			add_target_project.setText(target);
		}

		mBtnTarget = (Button) view.findViewById(R.id.target_top_bar_right);
		mBtnTarget.setOnClickListener(this);
		leftBtn = (Button) view.findViewById(R.id.target_top_bar_left);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getActivity(), PersonalActivity.class);
				startActivity(intent);
			}
		});

		// Giving the root a click listener makes it clickable, so taps on empty areas are consumed
		// by this view instead of passing to views behind the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// initTime writes into weekday; getWeekGoals below calls it again with the date helper's
		// day number, and that later value is the one the tap listeners read.
		initTime(day_of_week);

		initCheckbox();

		// Runs before onCreateView returns, so weekday and zoneTime are set before any tap
		// listener can fire.
		getWeekGoals();

		target_yidaka3 = (TextView) view.findViewById(R.id.target_yidaka3);
		target_yidaka2 = (TextView) view.findViewById(R.id.target_yidaka2);
		target_yidaka1 = (TextView) view.findViewById(R.id.target_yidaka1);

		meter_ll = (LinearLayout) view.findViewById(R.id.meter_ll);

		meter_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label changes as soon as the dialog reports a value; setGoals_meter then
				// sends it, and a failed send only shows a toast without restoring the label.
				final CustomDialog_target dialog_target = new CustomDialog_target(getContext(),
						new CustomDialog_target.ICustomDialogEventListener() {
							@Override
							public void customDialogEvent(String id) {
								add_target_project.setText("每天" + id + "米");
								setGoals_meter(id);
							}
						}, R.style.Dialog);
				dialog_target.show();
			}
		});

		Log.e("1471363200===", "" + nowTime);

		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.e("resume", "resume");

		// The three requests run in parallel and their answers can arrive in any order; each one
		// triggers a handler redraw that works from whatever lists are filled at that moment.
		getSelfGoals();

		getSelfGoalsState(yes5, zoneTime);

		getCurrentState(zoneTime, zoneTime);

	}

	@Override
	public void onPause() {
		super.onPause();

		Log.e("pause==", "pause");

		// getSelfGoals and both state requests append to these lists, so clearing them here keeps
		// rows and counts from doubling when onStart runs again.
		goals_list.clear();

		freqlist.clear();

		idlist.clear();

		selfgoals_id.clear();

		selfzone_id.clear();

		self_finish.clear();

	}

	/**
	 * 初始化打卡复选框
	 */
	private void initCheckbox() {
		// Arrays are sized from the id arrays, but the loop below fills exactly seven entries, so
		// the id arrays must keep seven elements.
		imageViews = new ImageView[imgviewId.length];
		imageviewWeight = new ImageView[imgviewWeightId.length];
		imgviewRun = new ImageView[imgviewRunId.length];
		// 获得Calendar实例
		Calendar calendar = Calendar.getInstance();
		// 获取当前是星期几
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		// 设置默认地区
		Locale.setDefault(Locale.CHINA);
		// for循环查找七天的打卡视图

		for (int i = 0; i < 7; i++) {
			// The three buttons are looked up and their listeners installed on every pass; each
			// pass replaces the previous listener, so the result equals doing it once.
			water_img = (Button) view.findViewById(R.id.water_btn);
			weight_img = (Button) view.findViewById(R.id.weight_btn);
			run_img = (Button) view.findViewById(R.id.run_btn);
			imageViews[i] = (ImageView) view.findViewById(imgviewId[i]);
			imageviewWeight[i] = (ImageView) view.findViewById(imgviewWeightId[i]);
			imgviewRun[i] = (ImageView) view.findViewById(imgviewRunId[i]);
			// This choice is made only when the view is created, so logging in later takes effect
			// only after the view is rebuilt.
			if (username.equals("")) {
				water_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						XToast.show("您还没有登录！");
					}
				});

				weight_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						XToast.show("您还没有登录！");
					}
				});
				run_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						XToast.show("您还没有登录！");
					}
				});
			} else {
				water_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Today's circle is filled locally before the server replies, at weekday -
						// 1, so Monday fills index 0 and Sunday index 6.
						drinking = 1;
						imageViews[weekday - 1].setBackgroundResource(R.drawable.target_circle);
						setGoals();
					}
				});

				weight_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						weighting = 1;
						imageviewWeight[weekday - 1].setBackgroundResource(R.drawable.target_circle);
						setGoals_weight();
					}
				});
				run_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						walking = 1;
						imgviewRun[weekday - 1].setBackgroundResource(R.drawable.target_circle);
						setGoals_walk();
					}
				});
			}

			// Opens the screen for adding a custom goal; the new goal appears after onStart
			// requests the list again.
			target_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ProjectAddActivity.class);
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Turns the last fetched day's strings into the three flags and fills today's circles for any
	 * flag equal to 1. If a string is null, parseInt throws NumberFormatException, which is
	 * caught, and the flags keep their current values.
	 */
	private void showTodayCheckIns() {

		try {
			drinking = Integer.parseInt(drinking_get);
			weighting = Integer.parseInt(weighting_get);
			walking = Integer.parseInt(walking_get);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (drinking == 1) {

			Log.e("drinking", "" + drinking);
			imageViews[weekday - 1].setBackgroundResource(R.drawable.target_circle);
		}
		if (weighting == 1) {
			Log.e("weihting===", "" + weighting);

			imageviewWeight[weekday - 1].setBackgroundResource(R.drawable.target_circle);
		}
		if (walking == 1) {
			Log.e("walking===", "" + walking);

			imgviewRun[weekday - 1].setBackgroundResource(R.drawable.target_circle);
		}
	}

	/**
	 * 星期转换（星期一为1，星期日为7）
	 */

	private int initTime(int day_of_week) {
		// Shifts a Sunday-first day number so Monday is 1 and Sunday is 7: input 2 gives 1, input
		// 1 gives 0, which becomes 7.
		weekday = day_of_week - 1;
		if (weekday == 0) {
			weekday = 7;
		}
		return weekday;
	}

	long zoneTime;

	private void getWeekGoals() {

		String current_date = DateUtils.getCurrentDate();
		// Seconds value of today's midnight from DateUtils; parseInt requires it to fit in an int.
		// Every fixed-goal and state request uses it as the day key.
		zoneTime = Integer.parseInt((DateUtils.getStringToSeconds(current_date + "0时0分0秒")));
		getMeter(zoneTime);
		// Each step goes back one day of 86400 seconds, so yes is yesterday and yes5 is six days
		// back.
		long yes = zoneTime - 86400;
		long yes1 = yes - 86400;
		yes2 = yes1 - 86400;
		long yes3 = yes2 - 86400;
		long yes4 = yes3 - 86400;
		yes5 = yes4 - 86400;

		int now_week = initTime(DateUtils.changeweekNum(String.valueOf(zoneTime)));

		// Requests today and each earlier day of the week, passing the circle index for that day.
		// On Wednesday (3), today goes to index 2, yes to 1 and yes1 to 0. Because each call
		// carries its own index, the answers can arrive in any order.
		switch (now_week) {
		case 1:
			getGoals(zoneTime, 0);
			break;

		case 2:
			getGoals(zoneTime, 1);
			getGoals(yes, 0);
			break;
		case 3:
			getGoals(zoneTime, 2);

			getGoals(yes, 1);

			getGoals(yes1, 0);
			break;
		case 4:
			getGoals(zoneTime, 3);

			getGoals(yes, 2);

			getGoals(yes1, 1);

			getGoals(yes2, 0);
			break;
		case 5:
			getGoals(zoneTime, 4);
			Log.e("5", "5555");
			getGoals(yes, 3);
			Log.e("4", "4444");
			getGoals(yes1, 2);
			Log.e("333", "3333");
			getGoals(yes2, 1);
			Log.e("222", "22222");
			getGoals(yes3, 0);
			Log.e("1", "11111");

			break;
		case 6:
			getGoals(zoneTime, 5);
			getGoals(yes, 4);
			getGoals(yes1, 3);
			getGoals(yes2, 2);
			getGoals(yes3, 1);
			getGoals(yes4, 0);
			break;
		case 7:
			getGoals(zoneTime, 6);
			getGoals(yes, 5);
			getGoals(yes1, 4);
			getGoals(yes2, 3);
			getGoals(yes3, 2);
			getGoals(yes4, 1);
			getGoals(yes5, 0);
			break;

		}
	}

	/**
	 * 设置饮水数据
	 */
	public void setGoals() {
		// The first post carries no body; the JSON body is sent only from its success callback, so
		// a failure of the first request means nothing is saved.
		XHttpClient.post(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody", "responseBody>>>set" + responseBody);
				JSONObject OBJ = new JSONObject();
				try {
					OBJ.put("drinking", drinking);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				final JSONObject obj = new JSONObject();
				try {
					obj.put("user_account", username);
					obj.put("date", String.valueOf(zoneTime));
					obj.put("goals", OBJ);
					Log.e("", "OBJ>>>>>>set" + obj);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// Sends the account, today's midnight key and a goals object holding only the
				// drinking flag to the same signed URL.
				XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("obj", "" + obj.toString());

						Log.e("responseBody", "set" + responseBody);

						try {
							String errcode = new JSONObject(responseBody).optString("errcode");
							// Code 0 marks today as checked and 4007 shows an already-added toast;
							// any other code gives no message.
							if (errcode.equals("0")) {
								XToast.show("目标添加成功！");
								target_yidaka1.setText("已打卡");
							} else if (errcode.equals("4007")) {
								XToast.show("已添加！");
							}
						} catch (JSONException e4) {
							e4.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 设置称重
	 */
	public void setGoals_weight() {
		XHttpClient.post(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody", "responseBody>>>set" + responseBody);
				JSONObject OBJ = new JSONObject();
				try {
					OBJ.put("weighting", weighting);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				final JSONObject obj = new JSONObject();
				try {
					obj.put("user_account", username);
					obj.put("date", String.valueOf(zoneTime));
					obj.put("goals", OBJ);
					Log.e("", "OBJ>>>>>>set" + obj);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("obj", "" + obj.toString());

						Log.e("responseBody", "set" + responseBody);

						try {
							// Unlike setGoals, every nonzero code here shows the failure toast.
							String errcode = new JSONObject(responseBody).optString("errcode");
							if (errcode.equals("0")) {
								XToast.show("目标添加成功！");
								target_yidaka2.setText("已打卡");
							} else {
								XToast.show("目标添加失败！");

							}
						} catch (JSONException e4) {
							e4.printStackTrace();
						}

					}
				});
			}
		});
	}

	/**
	 * 设置散步
	 */
	public void setGoals_walk() {
		XHttpClient.post(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody", "responseBody>>>set" + responseBody);
				JSONObject OBJ = new JSONObject();
				try {
					OBJ.put("walking", walking);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				final JSONObject obj = new JSONObject();
				try {
					obj.put("user_account", username);
					obj.put("date", String.valueOf(zoneTime));
					obj.put("goals", OBJ);
					Log.e("", "OBJ>>>>>>set" + obj);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("obj", "" + obj.toString());

						Log.e("responseBody", "set" + responseBody);

						try {
							String errcode = new JSONObject(responseBody).optString("errcode");
							if (errcode.equals("0")) {
								XToast.show("目标添加成功！");
								target_yidaka3.setText("已打卡");
							} else {
								XToast.show("目标添加失败！");

							}
						} catch (JSONException e4) {
							e4.printStackTrace();
						}

					}
				});
			}
		});
	}

	/**
	 * 设置里程
	 * 
	 * @param id
	 */

	public void setGoals_meter(final String id) {
		XHttpClient.post(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody", "responseBody>>>set" + responseBody);
				JSONObject OBJ = new JSONObject();
				try {
					OBJ.put("meter", id);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				final JSONObject obj = new JSONObject();
				try {
					obj.put("user_account", username);
					// The date is computed again at send time instead of reading zoneTime, so a
					// fragment left open past midnight stores the target under the new day.
					obj.put("date", String.valueOf(Integer.parseInt((DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒")))));
					obj.put("goals", OBJ);
					Log.e("", "OBJ>>>>>>set" + obj);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(username + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("obj", "" + obj.toString());

						Log.e("responseBody", "set" + responseBody);

						try {
							String errcode = new JSONObject(responseBody).optString("errcode");
							if (errcode.equals("0")) {
								XToast.show("目标添加成功！");
							} else {
								XToast.show("目标添加失败！");

							}
						} catch (JSONException e4) {
							e4.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 获取数据
	 * 
	 * @param time
	 */

	public void getGoals(final long time, final int number) {
		// Fetches one day's fixed goals and applies them to the circles at index number;
		// getWeekGoals calls it once per day of the week so far.
		XHttpClient.get(UrlConfig.getGoals + username + "&date1=" + String.valueOf(time) + "&sign=" + UrlConfig.md5(username + UrlConfig.sign),
				new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("response", ">>>>>>>get" + responseBody);

						try {
							String errcode = new JSONObject(responseBody).optString("errcode");
							if (errcode.equals("0")) {
								XToast.show("目标获得成功！");
							} else {
								XToast.show("目标获得失败！");

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {
							// If the response has no goals object, optJSONObject returns null and
							// the NullPointerException is caught, so nothing is drawn for that
							// day.
							JSONObject goals = new JSONObject(responseBody).optJSONObject("goals");
							// A missing key defaults to "0", so a day without a record counts as
							// unchecked.
							weighting_get = goals.optString("weighting", "0");
							drinking_get = goals.optString("drinking", "0");
							walking_get = goals.optString("walking", "0");
							Log.e("goals====", goals.toString());
							// These shared flags are overwritten by whichever day's answer arrives
							// last, not necessarily today's.
							walking = Integer.parseInt(walking_get);
							weighting = Integer.parseInt(weighting_get);
							drinking = Integer.parseInt(drinking_get);

							if (weighting_get.equals("1")) {
								imageviewWeight[number].setBackgroundResource(R.drawable.target_circle);
							}
							if (drinking_get.equals("1")) {
								imageViews[number].setBackgroundResource(R.drawable.target_circle);
							}
							if (walking_get.equals("1")) {
								imgviewRun[number].setBackgroundResource(R.drawable.target_circle);
							}
							// Only the answer for today's key sets the three status labels, to
							// checked or unchecked.
							if (time == zoneTime) {
								if (weighting_get.equals("1")) {
									target_yidaka2.setText("已打卡");
								} else {
									target_yidaka2.setText("未打卡");
								}
								if (drinking_get.equals("1")) {
									target_yidaka1.setText("已打卡");
								} else {
									target_yidaka1.setText("未打卡");
								}
								if (walking_get.equals("1")) {
									target_yidaka3.setText("已打卡");
								} else {
									target_yidaka3.setText("未打卡");
								}
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取里程
	 * 
	 * @param time
	 */

	private void getMeter(long time) {
		XHttpClient.get(UrlConfig.getGoals + username + "&date1=" + String.valueOf(time) + "&sign=" + UrlConfig.md5(username + UrlConfig.sign),
				new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("response", ">>>>>>>get" + responseBody);

						try {
							JSONObject goals = new JSONObject(responseBody).optJSONObject("goals");
							// optString returns an empty string when meter is missing, and the
							// label then shows no number between its prefix and suffix.
							meter_get = goals.optString("meter");
							meter = meter_get;
							if (!meter.equals("") && meter.equals("0")) {

							}

							add_target_project.setText("每天" + meter + "米");

						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取自定义目标
	 */
	private void getSelfGoals() {

		// Loads the custom goals; when errcode is 0, each valid entry becomes one row and a
		// handler redraw follows.
		XHttpClient.get(UrlConfig.getSelfGoals + username + "&sign=" + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody===", "" + responseBody);

				try {
					JSONObject obj = new JSONObject(responseBody);
					String errcode = obj.optString("errcode");
					Log.e("errcode", "" + errcode);
					if (errcode.equals("0")) {
						JSONArray selfgoals = obj.optJSONArray("selfgoals");

						for (int i = 0; i < selfgoals.length(); i++) {
							JSONObject jsonObject = selfgoals.optJSONObject(i);
							goal_name = jsonObject.optString("goal_name");
							Log.e("goal_name", goal_name);
							String id = jsonObject.optString("id");
							String freq = jsonObject.optString("freq");

							// Entries with an empty name or freq "0" are skipped, so idlist and
							// freqlist line up with the rows actually shown.
							if (!goal_name.equals("")) {
								if (!freq.equals("0")) {
									goals = new Goals(goal_name, R.drawable.check_normal, finish);
									goals_list.add(goals);
									freqlist.add(freq);
									Log.e("freqlist", "" + String.valueOf(freqlist));
									idlist.add(id);

									Log.e("idlist====", "" + String.valueOf(idlist));

									// A new adapter is built and set for each added entry; it
									// holds the fragment's own list objects, so the last one sees
									// all rows.
									adapter = new SelfgoalsAdapter(getContext(), goals_list, freqlist);
									adapter.notifyDataSetChanged();
									Log.e("goals_list==", "" + String.valueOf(goals_list));
									// 绑定适配器
									listView.setAdapter(adapter);

								}

							}
							Log.e("goal_name", goal_name);

							Log.e("freg", freq + "有没有！！！");

						}
						// States that answered before the rows were laid out are drawn now.
						handler.sendEmptyMessage(1);
					} else {
						XToast.show("目标获得失败！");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});

	}

	List<String> selfzone_id = new ArrayList<String>();

	/**
	 * 设置自定义目标状态
	 * 
	 * @param finish
	 * @param selfgoal_id
	 */
	private void setSelfGoalsState(final String selfgoal_id, String finish, final String date) {
		// Sends the finish value with the goal id, date key and account; this is what a row tap in
		// the adapter calls with finish "1".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("date", date);
			jsonObject.put("selfgoal_id", selfgoal_id);
			jsonObject.put("finish", finish);
			jsonObject.put("user_account", username);

			Log.e("obj===", "" + jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		XHttpClient.apiPost(UrlConfig.setSelfGoalsState + UrlConfig.md5(username + UrlConfig.sign), jsonObject.toString(), new XHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.e("responseBody====", "" + responseBody);

				try {
					String errcode = new JSONObject(responseBody).optString("errcode");
					Log.e("errcode", "" + errcode);
					if (errcode.equals("0")) {

						// On success the rows are redrawn. Circle 0 is today's mark. Circles 1..k,
						// up to the last circle, are filled, where k counts the tapped id in the
						// past-week list selfgoals_id. If the id appears twice, circles 1 and 2 are
						// filled as well as 0.
						for (int z = 0; z < freqlist.size(); z++) {
							ViewHolder viewHolder;
							int k = 0;
							// The row is taken from the list's child at z and a fresh ViewHolder
							// is built over it, which also reapplies the freq rule that hides
							// extra circles.
							View view = listView.getChildAt(z);
							viewHolder = new ViewHolder(view, Integer.parseInt(freqlist.get(z)));
							if (selfgoal_id.equals(idlist.get(z))) {
								viewHolder.goals_btn.setImageResource(R.drawable.checked);
								viewHolder.check_text.setText("已打卡");
								viewHolder.imageViews[0].setImageResource(R.drawable.target_circle);
							}
							for (int j = 0; j < selfgoals_id.size(); j++) {
								if (selfgoal_id.equals(selfgoals_id.get(j)) && selfgoal_id.equals(idlist.get(z))) {
									k = k + 1;
									Log.e("kkkkkkk===set", "" + k);
									for (int h = 0; h < k && h + 1 < viewHolder.imageViews.length; h++) {
										viewHolder.imageViews[h + 1].setImageResource(R.drawable.target_circle);
									}

								}
							}
						}

					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取自定义目标状态
	 */
	private void getSelfGoalsState(long time1, long time2) {
		// Asks for finish records between time1 and time2 and appends each record's id and finish
		// value to the shared lists.
		XHttpClient.get(UrlConfig.getSelfGoalsState + username + "&date1=" + String.valueOf(time1) + "&date2=" + String.valueOf(time2) + "&sign="
				+ UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("responseBodyaaaa===", "" + responseBody);
						try {
							JSONObject object = new JSONObject(responseBody);
							String errcode = object.optString("errcode");

							Log.e("errcode", "" + errcode);
							if (errcode.equals("0")) {
								JSONArray goals = object.optJSONArray("goals");
								Log.e("goals====", "" + goals);
								if (goals != null) {
									for (int i = 0; i < goals.length(); i++) {
										JSONObject jsonObject = goals.optJSONObject(i);
										String date = jsonObject.optString("date");

										String selfgoal_id = jsonObject.optString("selfgoal_id");

										// Appended once per record, so one goal finished on three
										// days adds its id three times; the handler turns that
										// count into filled circles.
										selfgoals_id.add(selfgoal_id);

										Log.e("selfgoals_id", "" + String.valueOf(selfgoals_id));

										String finish = jsonObject.optString("finish");

										self_finish.add(finish);

										Log.e("self_finish", "" + String.valueOf(self_finish));
										Log.e("date", date);

										// A redraw is posted for each record, not once per answer,
										// so the rows are redrawn as many times as there are
										// records.
										handler.sendEmptyMessage(1);
									}
								} else {
									Log.e("ssss", "" + goals);
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取完成状态
	 *
	 * @param time1
	 * @param time2
	 */
	private void getCurrentState(final long time1, final long time2) {
		// Called with both bounds set to today's key, so selfzone_id collects only the ids
		// finished today.
		XHttpClient.get(UrlConfig.getSelfGoalsState + username + "&date1=" + String.valueOf(time1) + "&date2=" + String.valueOf(time2) + "&sign="
				+ UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Log.e("responseBodyaaaa===", "" + responseBody);
						try {
							JSONObject object = new JSONObject(responseBody);
							String errcode = object.optString("errcode");
							Log.e("errcode", "" + errcode);
							if (errcode.equals("0")) {
								JSONArray goals = object.optJSONArray("goals");
								Log.e("goals====", "" + goals);
								if (goals != null) {
									for (int i = 0; i < goals.length(); i++) {
										JSONObject jsonObject = goals.optJSONObject(i);
										String selfgoal_id = jsonObject.optString("selfgoal_id");
										selfzone_id.add(selfgoal_id);
										Log.e("selfgoals_id", "" + selfzone_id);
										String finish = jsonObject.optString("finish");
										Log.e("self_finish", "" + finish);

									}
									// Posted once after the loop, and only when the goals array is
									// present.
									handler.sendEmptyMessage(1);
								} else {
									Log.e("ssss", "" + goals);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});

	}

	// 判断当前完成状态
	private void showCurrentState() {

		// Marks a row as checked for today when its id appears in selfzone_id; the holder is
		// rebuilt for each pair, and exceptions from a missing row are swallowed.
		for (int i = 0; i < freqlist.size(); i++) {

			for (int j = 0; j < selfzone_id.size(); j++) {
				View view = listView.getChildAt(i);
				ViewHolder viewHolder = new ViewHolder(view, Integer.parseInt(freqlist.get(i)));

				Log.e("idlist", "" + idlist);
				Log.e("self_goalsid==", "" + selfzone_id);
				if (idlist.get(i).equals(selfzone_id.get(j))) {
					try {
						viewHolder.goals_btn.setImageResource(R.drawable.checked);
						viewHolder.check_text.setText("已打卡");
					} catch (Exception e) {

					}

				}

			}
		}

	}

	private List<String> self_finish = new ArrayList<String>();

	/**
	 * Built with the default constructor, so it handles messages on the Looper of the thread that
	 * creates the fragment. Message 1 is the only case handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 星期一状态
				if (DateUtils.changeweek(String.valueOf(zoneTime)).equals("MON")) {
					// On Monday, the six earlier days in the seven-day window all fall before this
					// week's first circle, so only today's ids in selfzone_id are counted, and
					// only circle 0 is filled.
					for (int z = 0; z < freqlist.size(); z++) {
						ViewHolder viewHolder;
						int k = 0;
						for (int j = 0; j < selfzone_id.size(); j++) {
							View view = listView.getChildAt(z);
							viewHolder = new ViewHolder(view, Integer.parseInt(freqlist.get(z)));

							if (idlist.get(z).equals(selfzone_id.get(j))) {

								k = k + 1;

								// Each pass sets circle 0 again, so the count k changes nothing
								// beyond filling that one circle.
								for (int h = 0; h < k; h++) {
									try {
										viewHolder.imageViews[0].setImageResource(R.drawable.target_circle);
									} catch (Exception e) {

									}
								}
							}
						}
					}

					// CurrentState reads selfzone_id, which getCurrentState fills from a separate
					// request. If that answer has not arrived yet, it redraws when it does.
					showCurrentState();
				} else {
					// On other days, k counts how often the row's id occurs in selfgoals_id, and
					// circles 0 to k-1 are filled. An id seen three times fills circles 0, 1 and
					// 2.
					for (int z = 0; z < freqlist.size(); z++) {
						ViewHolder viewHolder;
						int k = 0;
						for (int j = 0; j < selfgoals_id.size(); j++) {

							View view = listView.getChildAt(z);

							viewHolder = new ViewHolder(view, Integer.parseInt(freqlist.get(z)));
							if (idlist.get(z).equals(selfgoals_id.get(j))) {
								k = k + 1;

								// A count above seven would index past the seven circles; the
								// exception is caught and the extra passes draw nothing.
								for (int h = 0; h < k; h++) {

									try {

										viewHolder.imageViews[h].setImageResource(R.drawable.target_circle);
									} catch (Exception e) {

									}

								}
							}

						}
					}
					showCurrentState();
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Only warns when offline; no request is retried here.
		boolean isOnLine = NetManagerUtil.isNetworkAvailable(getActivity());
		if (!isOnLine) {
			XToast.showLongTime("网络已断开!");
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The lists are cleared before showTodayCheckIns, which uses only the three string fields
		// and the circle arrays.
		goals_list.clear();

		freqlist.clear();

		selfgoals_id.clear();

		showTodayCheckIns();

	}

	@Override
	public void onClick(View view) {
		// Only the top-bar right button is handled; clicks from other views sharing this listener,
		// such as the row delete holders set in the adapter, fall through with no effect.
		switch (view.getId()) {
		case R.id.target_top_bar_right:
			MainActivity.toggleDrawer();
			break;
		}
	}

	public int position_i;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// The name, id and freq come from the three parallel lists at the tapped index, so the
		// lists must match the adapter's order.
		position_i = i;

		Log.e("position_i", "" + position_i);

		Intent intent = new Intent(getActivity(), UpdateSelfGoals.class);
		intent.putExtra("goal_name", goals_list.get(i).getGoals_text());
		intent.putExtra("id", idlist.get(i));
		intent.putExtra("freq", freqlist.get(i));

		startActivity(intent);
	}

	@Override
	public void onSlide(View view, int status) {
		// Keeps at most one row slid open: when a different row reports a slide, the row recorded
		// before is shrunk, and status 2 records the new one.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {

			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 *
	 * 自定义目标适配器
	 *
	 */
	class SelfgoalsAdapter extends BaseAdapter {
		private Context context;
		private List<Goals> goals_list = new ArrayList<>();
		private List<String> freq;

		SelfgoalsAdapter(Context context, List<Goals> goals_list, List<String> freqlist) {
			// The lists are stored as given, not copied, so clearing or appending to the
			// fragment's lists changes what this adapter reports.
			this.context = context;
			this.goals_list = goals_list;
			this.freq = freqlist;
		}

		@Override
		public int getCount() {
			return goals_list.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for an empty list; with a non-empty list, an index out of range still
			// throws from get.
			return goals_list.size() == 0 ? null : goals_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows come back as SlideView with their ViewHolder in the tag; circle
			// visibility is set only when a holder is built, from the freq of the position being
			// created.
			SlideView slideView = (SlideView) convertView;
			ViewHolder viewHolder;
			if (slideView == null) {
				View itemView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
				slideView = new SlideView(context);
				slideView.setContentView(itemView);
				viewHolder = new ViewHolder(slideView, Integer.parseInt(freq.get(position)));

				slideView.setOnSlideListener(FragmentTarget.this);
				slideView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) slideView.getTag();
			}

			final Goals goals = goals_list.get(position);
			// The Goals item keeps a reference to its current row and circles, and each bind
			// closes any slid-open state.
			goals.slideView = slideView;
			goals.slideView.shrink();
			goals.finish = finish;
			goals.imageViews = viewHolder.imageViews;
			viewHolder.goals_btn.setImageResource(goals.getImageid());

			viewHolder.list_water_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Tapping the row's check area records the goal as finished for today's
					// midnight key; the rows redraw when the server answers.
					setSelfGoalsState(idlist.get(position), "1", String.valueOf(zoneTime));

				}
			});

			viewHolder.goals_tv.setText(goals.getGoals_text());
			// The delete holder reports to the fragment's onClick, whose switch handles only the
			// top-bar button.
			viewHolder.deleteHolder.setOnClickListener(FragmentTarget.this);

			return slideView;
		}
	}

	class ViewHolder {

		ImageView goals_btn;
		TextView goals_tv;
		TextView check_text;
		public ImageView[] imageViews;
		ViewGroup deleteHolder;
		LinearLayout list_water_ll, list_item_line;

		/**
		 * Finds the row's views and hides circles beyond freq; a NullPointerException, such as
		 * from a null view, is caught and leaves the remaining fields null.
		 */
		ViewHolder(View view, int freq) {
			try {
				this.goals_btn = (ImageView) view.findViewById(R.id.list_water_btn);
				this.list_water_ll = (LinearLayout) view.findViewById(R.id.list_water_ll);
				this.check_text = (TextView) view.findViewById(R.id.check_text);
				this.list_item_line = (LinearLayout) view.findViewById(R.id.list_item_line);
				this.goals_tv = (TextView) view.findViewById(R.id.goals_tv);
				this.deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
				// Circles are found with the fragment's drinking-row ids, searched inside this
				// row's view, so each row has its own seven circles.
				imageViews = new ImageView[imgviewId.length];

				for (int i = 0; i < 7; i++) {

					imageViews[i] = (ImageView) view.findViewById(imgviewId[i]);
					imageViews[i].setTag("TAG");
				}

				// freq is how many circles stay visible: freq 3 hides indices 3 to 6, freq 7 hides
				// none, freq 0 hides all, and a freq above 7 skips the loop, leaving all visible.
				if (freq != 0) {
					for (int j = 0; j < 7 - freq; j++) {
						imageViews[freq + j].setVisibility(View.GONE);
					}
				} else {
					for (int j = 0; j < 7; j++) {
						imageViews[j].setVisibility(View.GONE);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();

			}
		}
	}

}
