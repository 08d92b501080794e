/*
 * Runs the login screen. It prefills the last cached username, posts the typed credentials, and on
 * a good reply caches the user profile and opens MainActivity. loginCommon validates input and
 * sends the request. The callback hops to the UI thread into loginSuccess, which checks ret and
 * passes the raw reply to skipActivity for parsing. Server and parse errors all go through
 * commonMsg, which reuses one dialog builder. A global layout listener scrolls the root up while
 * the soft keyboard covers the login button.
 */
package com.torsaza.mingyida.login.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.SysApplication;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 登录界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private LinearLayout spinner_ll;
	private String cacheName;
	private String cachePassword;
	/** 上下文对象 */
	private Context context = this;

	/** 用户登录的输入框 */
	private EditText etLoginUsername, etLoginPassword;
	/** 登录按钮 */
	private Button btLogin;
	private Spinner spinnerTenant;
	private LinearLayout ll_outside;
	private int scrollToPosition = 0;

	private AlertDialog.Builder loginDialog;// 登陆信息校验失败后的dialog
	private ACache mCache;// 缓存对象
	private ProgressDialog progressDialog;// 网络请求数据时显示
	private ImageView ivLoginUsernameClear, ivLoginPasswordClear;// 删除用户,删除密码的按钮
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, since window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		// mCache must exist before initView, which reads the cached username from it.
		mCache = ACache.get(this);

		// initView assigns the views that setListener and autoScrollView use, so this order
		// matters.
		initView();
		setListener();
		//自适应根布局控件,当按钮被遮挡在键盘下面时，让根布局向上自适应滑动
		autoScrollView(ll_outside, btLogin);
	}

	/** 界面布局控件的初始化 */
	private void initView() {
		loginDialog = new AlertDialog.Builder(context);
		loginDialog.setCancelable(false);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("请稍后...");
		// Cancelable, so the user can dismiss the wait dialog with back while the request is
		// pending.
		progressDialog.setCancelable(true);

		ivLoginUsernameClear = (ImageView) findViewById(R.id.iv_login_username_clear);
		ivLoginPasswordClear = (ImageView) findViewById(R.id.iv_login_password_clear);
		etLoginUsername = (EditText) findViewById(R.id.et_login_username);
		etLoginPassword = (EditText) findViewById(R.id.et_login_password);
		btLogin = (Button) findViewById(R.id.btn_login);

		//从本地缓存读取上次登录的username
		cacheName = mCache.getAsString("username");
		// Both a null and an empty cached name leave the field unchanged.
		if(cacheName != null && !cacheName.equals("")){
			etLoginUsername.setText(cacheName);
		}

		ll_outside = (LinearLayout) findViewById(R.id.ll_outside);
		etLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ConstansUtils.setLogI(TAG,actionId+","+event);
				// Only the keyboard's Go action triggers login. Returning false lets the editor
				// also run its default handling.
				if(actionId == EditorInfo.IME_ACTION_GO){
					loginCommon();
				}
				return false;
			}
		});

	}

	/** 设置EditText控件的监听事件 */
	private void setListener() {
		btLogin.setOnClickListener(this);
		setOnClearListener(etLoginUsername, ivLoginUsernameClear, 0);
		setOnClearListener(etLoginPassword, ivLoginPasswordClear, 0);
	}

	/**
	 * 功能：
	 *     点击EditText控件后面的删除按钮的相关操作
	 * 参数介绍：
	 *     EditText输入框 ：edtTxt
	 *     删除按钮 : imgViewDelete
	 *     type : 清除类型
	 */
	private void setOnClearListener(final EditText edtTxt,
			final ImageView imgViewDelete, final int type) {

		edtTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				Log.d(TAG,"addTextChangedListener");
				// The clear button tracks the text: it is shown and enabled when the text is
				// non-empty, and hidden and disabled when it is empty.
				if (edtTxt.getText().toString().length() > 0) {
					imgViewDelete.setVisibility(View.VISIBLE);
					imgViewDelete.setEnabled(true);
				} else {
					imgViewDelete.setVisibility(View.GONE);
					imgViewDelete.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtTxt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG,"setOnTouchListener");
				if (edtTxt.getText().toString().length() > 0) {
					imgViewDelete.setVisibility(View.VISIBLE);
					imgViewDelete.setEnabled(true);
				} else {
					imgViewDelete.setVisibility(View.GONE);
					imgViewDelete.setEnabled(false);
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work as usual.
				return false;
			}
		});

		edtTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Needs a non-null hint in the layout, since getHint().toString() is called on
				// focus. Losing focus reads the tag that gaining focus stored.
				EditText editText = (EditText) v;
				Log.d(TAG,"setOnFocusChangeListener");
				//如果获得焦点
				if (hasFocus) {
					if (edtTxt.getText().toString().length() > 0) {
						imgViewDelete.setVisibility(View.VISIBLE);
						imgViewDelete.setEnabled(true);
					} else {
						imgViewDelete.setVisibility(View.GONE);
						imgViewDelete.setEnabled(false);
					}
					//获取焦点时将hint文字状态设置为空，并将原有的hint设置到tag中，便于失去焦点后恢复原hint信息
					editText.setTag(editText.getHint().toString());
					editText.setHint("");
				} else {
					imgViewDelete.setVisibility(View.GONE);
					imgViewDelete.setEnabled(false);
					//失去焦点时从tag中恢复原有hint信息
					editText.setHint(editText.getTag().toString());
				}
			}
		});

		imgViewDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets a two-cycle, 300 ms shake on the field before clearing it.
				edtTxt.setAnimation(shakeAnimation(2,300));
				if (type == 0) {
					edtTxt.setText("");
				} else {
					edtTxt.setText("");
				}
			}
		});
	}

	/**
	 * @description: 输入出错时控件抖动动画
	 * @return
	 */
	private Animation shakeAnimation(int count,long duration) {
		// Moves the view from 0 to 10 pixels down. CycleInterpolator turns that into count
		// back-and-forth swings over duration, e.g. 2 swings in 300 ms.
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, 10);

		Interpolator interpolator = new CycleInterpolator(count);// 设定插值器
		translateAnimation.setInterpolator(interpolator);
		translateAnimation.setDuration(duration);

		return translateAnimation;
	}

	private void autoScrollView(final View root, final View scrollToView){
		root.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, including when the keyboard opens or closes.
				Rect rect = new Rect();
				//获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				//获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				ConstansUtils.setLogI(TAG,"rootInvisibleHeight:" + rootInvisibleHeight);
				//若不可视区域高度大于200，则键盘显示
				if (rootInvisibleHeight > 200) {
					// Example: a root view height of 1920 and a visible bottom of 1100 leave 820
					// hidden, so the keyboard counts as shown. A button at y 1000 with height 150
					// ends at 1150, which gives a scrollHeight of 50.
					int[] location = new int[2];
					//获取scrollToView在窗体的坐标
					scrollToView.getLocationInWindow(location);
					//计算root滚动高度，使scrollToView在可见区域的底部
					int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					if(scrollHeight > 0){
						// The offset builds up across passes and grows only while the button still
						// ends below the visible bottom. A non-positive result leaves it
						// unchanged.
						scrollToPosition = scrollToPosition+scrollHeight;
					}
					ConstansUtils.setLogI(TAG,"scrollHeight:" + scrollHeight);
					ConstansUtils.setLogI(TAG,"scrollToPosition:" + scrollToPosition);
				}else{
					// With the keyboard hidden the offset resets, so the root scrolls back to the
					// top.
					scrollToPosition = 0;
				}
				root.scrollTo(0, scrollToPosition);
			}
		}));
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_login:
			loginCommon();
			break;

		default:
			break;
		}
	}

	public void loginCommon() {

		// Shown before validation, so each early return below must dismiss it.
		progressDialog.show();//登录时显示网络请求提示框
		username = etLoginUsername.getText().toString();
		password = etLoginPassword.getText().toString();

		ConstansUtils.setLogI("username","username: "+username);
		// An empty username or password shows a toast and stops before any network work.
		if (!(username != null && !username.equals(""))) {
			ToastUtils.showToast(context, getResources().getString(R.string.username_notnull));
			progressDialog.dismiss();
			return;
		}

		if (!(password != null && !password.equals(""))) {
			ToastUtils.showToast(context, getResources().getString(R.string.password_notnull));
			progressDialog.dismiss();
			return;
		}

		String url = "https://api.app.example/";
		ConstansUtils.setLogI(TAG,"url: "+url);

		Map<String, String> params = new HashMap<>();//准备参数
		params.put("username",username);
		params.put("password",password);
		params.put("service", ConstansUtils.LOGIN_SERVICE);

		OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(context);//获取OkHttpUtil对象实例
		okHttp3Utils.clearCookies();//请求登录前先清除cookies
		//先判断当前网络是否可以连接
		if(!okHttp3Utils.isNetworkConnected()){
			// The offline check only warns, and the request below is still sent.
			ToastUtils.toastL(context,"网络不给力，当前是离线状态");
		}
		try {
			okHttp3Utils.doPost(url, null, params,
					new OkHttpRequestInterface() {
						@Override
						public void onResponse(final String result) {
							// Posted to the UI thread because loginSuccess dismisses dialogs and
							// may start an activity.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loginSuccess(result);
								}
							});
						}

						@Override
						public void onResponse(final Response result) {

						}

						@Override
						public void onFailure() {
							// 请求失败时关闭进度框
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/** 登录返回数据成功时 */
	public void loginSuccess(String sb) {

		try {
			// Dismissed first so it does not cover the result dialog or the next screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			JSONObject json_sb = new JSONObject(sb);

			// ret is compared as a string. "200" passes the raw reply on to skipActivity, and any
			// other value shows the server's msg. A missing ret or msg raises JSONException and
			// shows the generic parameter message.
			if (json_sb.getString("ret").equals("200")) {
				skipActivity(sb);
			} else {
				ConstansUtils.setLogI(TAG, "wrong username or password");
				commonMsg(json_sb.getString("msg"));
			}

		} catch (JSONException e) {
			ConstansUtils.setLogI(TAG,"+++++++++++++++++++");
			jsonExceptionMsg(e);
		}

	}

	/** 解析登录返回数据，缓存用户信息后跳转到主界面 */
	public void skipActivity(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("data")) {
				// An empty data array is treated as wrong credentials.
				if (obj.getString("data").equals("[]")) {
					commonMsg("用户名或密码错误！");
				} else {
					/** 对数据进行缓存 */
					mCache.put("username", username);
					mCache.put("password", password);
					// getJSONObject fails if data is not an object, and each getString fails on a
					// missing key. Either way the catch shows the parse error and skips
					// navigation, but whatever was cached before the failure stays stored,
					// including the username and password.
					JSONObject data = obj.getJSONObject("data");
					mCache.put("userName", data.getString("userName"));
					mCache.put("userId", data.getString("userId"));
					mCache.put("avatar", data.getString("avatar"));
					mCache.put("wgQrcode", data.getString("wgQrcode"));
					mCache.put("title", data.getString("title"));
					mCache.put("position", data.getString("position"));
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
					// finish removes the login screen, so going back from MainActivity does not
					// return here.
					finish();
				}

			} else {
				commonMsg(obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			commonMsg(getResources().getString(R.string.json_parse_err));
		}
	}

	// 用户登录失败时
	public void loginFailMsg() {
		commonMsg(getResources().getString(R.string.error_username_password));
		ConstansUtils.setLogI(TAG,"loginFailMsg: ");
	}

	public void commonMsg(String msg) {
		loginDialog.setTitle(getResources().getString(R.string.hint));
		loginDialog.setMessage(msg);
		// The positive button only dismisses. The builder keeps its last title, message and button
		// between calls.
		loginDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		loginDialog.create().show();
		// Set after create(), so the first dialog stays non-cancelable as set in initView, and
		// every later dialog built from this builder is cancelable.
		loginDialog.setCancelable(true);

	}

	public void jsonExceptionMsg(JSONException e) {
		commonMsg(getResources().getString(R.string.parameters_analysis_wrong));
		ConstansUtils.setLogI(TAG,"eeeeeee: " + e.getMessage());
	}
}
