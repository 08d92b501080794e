/*
 * Shows one question's details and lets the answerer record, preview, convert and submit a voice
 * reply, or play back an answer that already exists. onCreate binds RecordService, whose binder
 * (ibinder) records and plays local audio, and initView wires the buttons and then calls
 * getDetailInfo. getDetailInfo loads the question and, when its state is "2", hides the recording
 * controls and downloads the answer audio through getMusic. The shared fields state, isRecording,
 * alreadyRecord, isPlaying and downloadSuccess decide what each tap does in play, record and the
 * reset button. Submitting runs changeToMP3, which uploads the recording for conversion and passes
 * the returned "mp3" URL to submitRecord; a success response closes the screen.
 */
package com.torsaza.mingyida.home.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.record.RecordService;
import com.torsaza.mingyida.home.record.OnVolumeListener;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.TimeUtils;
import com.torsaza.mingyida.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the seek bar listener itself so that dragging music_bar seeks the MediaPlayer used
 * for the downloaded answer; recordings played through the service never move the bar.
 */
public class MydDetailActivity extends SwipeBackActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "MydDetailActivity";

    /**
     * Always this activity; used as the context for toasts, dialogs, Glide loads and
     * OkHttp3Utils.getInstance.
     */
    private Context mContext = this;
    /**
     * 返回键
     */
    private ImageView mydDetail_back;
    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Kept as a field so onDestroy unbinds the same connection object that onCreate passed to
     * bindService.
     */
    private MyConn myConn;
    /**
     * True while playback started by play() is running, on either the MediaPlayer or the service;
     * SeekBarThread also reads it from its background thread as its loop condition.
     */
    boolean isPlaying = false;
    private ACache aCache;
    /**
     * One builder is reused for the error dialogs in getDetailInfo and submitRecord; it starts
     * non-cancelable and is switched to cancelable after the first show, so only later dialogs can
     * be dismissed with back.
     */
    private AlertDialog.Builder loginDialog;
    /**
     * Created while the activity is constructed on the main thread, so messages from SeekBarThread
     * are handled on the UI thread; msg.what carries the playback position in milliseconds, e.g.
     * 75000 sets the bar to 75000 and the label to 01:15.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("kadun", msg.toString());
            music_bar.setProgress(msg.what);// 设置进度条的进度值
            music_current.setText(formatTime(msg.what));
        }
    };
    /**
     * Created lazily on the first play of a downloaded answer, reused for later resumes, and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private SeekBar music_bar;
    private TextView music_current;
    private TextView music_length;

    /**
     * 头像
     */
    private RoundedImageView mydDetail_avatar;
    /**
     * 姓名
     */
    private TextView detail_name;
    /**
     * 日期
     */
    private TextView detail_date;
    /**
     * 问题详情
     */
    private TextView detail_detail;
    /**
     * 组图
     */
    SimpleDraweeView[] images;
    /**
     * 组图布局
     */
    LinearLayout ll_thums1;
    /**
     * 音频键
     */
    private ImageView detail_audio;
    /**
     * 录制音频时间
     */
    private TextView detail_time;
    /**
     * Writes elapsed recording time into detail_time; record(false) reads its count to enforce the
     * five-count minimum.
     */
    private TimeUtils timeutils;
    /**
     * 重置按钮
     */
    private Button detail_reset;
    /**
     * 提交按钮
     */
    private Button detail_submit;

    /**
     * 进度对话框
     */
    private ProgressDialog progressDialog;

    /**
     * isRecording is true between record(true) and record(false); alreadyRecord is true once a
     * recording of at least five counts has been kept, until the reset button discards it.
     */
    private boolean isRecording = false;
    private boolean alreadyRecord = false;
    /**
     * 0 means not downloaded or failed, 1 means downloading, 2 means done; play only opens the
     * downloaded file at 2.
     */
    private int downloadSuccess = 0;
    private Button detail_start;
    private TextView detail_record;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fresco has to be initialized before setContentView inflates the SimpleDraweeView
        // thumbnails.
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        // Stored so onDestroy can clear the keep-screen-on flag added on the next line.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 添加保持屏幕常亮的标志
        aCache = ACache.get(this);
        Fresco.initialize(this);
        this.setContentView(R.layout.activity_detail_myd);
        //设置手势滑动返回
        setSwipeBackEnable(true);
        //获取滑动返回布局
        mSwipeBackLayout = getSwipeBackLayout();
        //设置滑动方向，可设置EDGE_LEFT, EDGE_RIGHT, EDGE_ALL, EDGE_BOTTOM
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        //设置边缘活动范围
        mSwipeBackLayout.setEdgeSize(200);
        //初始化控件
        initView();
        // Runs after setContentView because it changes flags on the decor view.
        setStateBarTranslucent();
        myConn = new MyConn();

        // BIND_AUTO_CREATE creates the service if needed; ibinder is assigned only in
        // MyConn.onServiceConnected, which runs asynchronously after this call returns.
        Intent intent = new Intent(this, RecordService.class);
        bindService(intent, myConn, Service.BIND_AUTO_CREATE);
    }

    /**
     * 沉浸式状态栏
     */
    private void setStateBarTranslucent() {
        // On KitKat only the translucent status flag is available; from Lollipop it is cleared
        // again and replaced by a fully transparent status bar colour drawn by the window, with
        // layout flags that let content extend underneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        // The builder is created once here and filled in only when a server response reports an
        // error.
        loginDialog = new AlertDialog.Builder(mContext);
        loginDialog.setCancelable(false);
        music_current = (TextView) findViewById(R.id.listen_current_tv);
        music_length = (TextView) findViewById(R.id.listen_length_tv);
        music_bar = (SeekBar) findViewById(R.id.listen_jindutiao_sb);
        music_bar.setOnSeekBarChangeListener(this);

        mydDetail_avatar = (RoundedImageView) findViewById(R.id.mydDetail_avatar);
        detail_name = (TextView) findViewById(R.id.detail_name);
        detail_date = (TextView) findViewById(R.id.detail_date);
        detail_detail = (TextView) findViewById(R.id.detail_detail);
        detail_record = (TextView) findViewById(R.id.detail_record);

        // Exactly three thumbnail slots exist, so at most three images are shown; every slot and
        // the row stay hidden until getDetailInfo finds image URLs.
        images = new SimpleDraweeView[3];
        images[0] = (SimpleDraweeView) findViewById(R.id.image_detail_1);
        images[0].setVisibility(View.GONE);
        images[1] = (SimpleDraweeView) findViewById(R.id.image_detail_2);
        images[1].setVisibility(View.GONE);
        images[2] = (SimpleDraweeView) findViewById(R.id.image_detail_3);
        images[2].setVisibility(View.GONE);

        ll_thums1 = (LinearLayout) findViewById(R.id.ll_image);
        ll_thums1.setVisibility(View.GONE);

        detail_time = (TextView) findViewById(R.id.detail_time);
        // TimeUtils receives detail_time so it can update the label itself while the timer runs.
        timeutils = new TimeUtils(detail_time);

        detail_audio = (ImageView) findViewById(R.id.detail_audio);
        // For an answered question (state 2) a tap plays the answer; otherwise it toggles
        // recording, and once a recording is kept further taps do nothing until reset.
        detail_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) {
                    play();
                } else {
                    if (isRecording) {
                        record(false);
                    } else {
                        if (!alreadyRecord) {
                            record(true);
                        }
                    }
                }
            }
        });

        mydDetail_back = (ImageView) findViewById(R.id.iv_back3);
        mydDetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Toggles playback; play() switches this button's text between 停止 and 播放.
        detail_start = (Button) findViewById(R.id.detail_start);
        detail_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        detail_reset = (Button) findViewById(R.id.detail_reset);
        // The reset button has three roles shown by its label: start recording, finish recording,
        // and discard a kept recording.
        detail_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the kept recording through ibinder.reset and returns the timer, label
                // and buttons to the state before recording.
                if (alreadyRecord) {
                    ibinder.reset();
                    timeutils.stopTimer();
                    detail_time.setText("00:00");
                    detail_start.setVisibility(View.INVISIBLE);
                    detail_submit.setVisibility(View.INVISIBLE);
                    detail_reset.setText("开始录音");
                    alreadyRecord = false;
                    Toast.makeText(MydDetailActivity.this, "重置完成", Toast.LENGTH_SHORT).show();
                } else {
                    if (isRecording) {
                        record(false);
                    } else {
                        record(true);
                    }
                }

            }
        });
        detail_submit = (Button) findViewById(R.id.detail_submit);
        detail_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the conversion step; submitRecord runs only after the converter returns
                // an mp3 URL.
                changeToMP3();
            }
        });
        // Called last so every view referenced by the response callback has already been found.
        getDetailInfo();

    }

    /**
     * Either starts or stops playback depending on isPlaying; a remote answer URL takes precedence
     * over a local recording held by the service.
     */
    private void play() {
        Log.i(TAG, "点击播放按钮");
        // Refuses only when neither a remote answer URL nor a service recording path exists.
        if ((fileRemoteUrl == null || fileRemoteUrl.equals("")) && (ibinder.getVoiceFilePath() == null || ibinder.getVoiceFilePath().equals(""))) {
            Toast.makeText(mContext, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (!isPlaying) {
                if (fileRemoteUrl != null && !fileRemoteUrl.equals("")) {
                    // The downloaded file is opened only after getMusic reported success; while
                    // downloading or after a failure the user just sees the 下载中 toast.
                    if (downloadSuccess == 2) {
                        Toast.makeText(MydDetailActivity.this, "正在播放", Toast.LENGTH_SHORT).show();
                        isPlaying = true;
                        // First play creates and prepares the player asynchronously and onPrepared
                        // starts it; later plays reuse the prepared player, resume with start()
                        // and launch a new progress thread.
                        if (null == mediaPlayer) {
                            mediaPlayer = new MediaPlayer();
                            // Reads the fixed name fomen.mp3 inside the same "music" directory
                            // that getMusic downloads into.
                            mediaPlayer.setDataSource(getApplicationContext().getExternalFilesDir("music").toString() + "/fomen.mp3");
                            mediaPlayer.prepareAsync();
                        } else {
                            mediaPlayer.start();
                            detail_start.setText("停止");
                            new Thread(new SeekBarThread()).start();
                        }

                        // 准备完成后开始播放并更新进度条
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                detail_start.setText("停止");
                                music_length.setText(formatTime(mp.getDuration()));
                                new Thread(new SeekBarThread()).start();
                                music_bar.setMax(mp.getDuration());
                                mp.start();
                            }
                        });

                        // Resetting isPlaying on completion also ends the SeekBarThread loop.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                detail_start.setText("播放");
                                isPlaying = false;
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "下载中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a remote URL the recording held by the service is played, after
                    // checking that its path is set and the file exists on disk.
                    String path = ibinder.getVoiceFilePath();
                    Log.i(TAG, "path" + path);
                    if (path == null || path.equals("")) {
                        Toast.makeText(MydDetailActivity.this, "没有录音文件", Toast.LENGTH_SHORT).show();
                    } else {
                        if (new File(path).exists()) {
                            Toast.makeText(MydDetailActivity.this, "正在播放", Toast.LENGTH_SHORT).show();
                            isPlaying = true;
                            ibinder.play();
                            detail_start.setText("停止");
                            // The completion callback is handed to the service so the button text
                            // and isPlaying reset when its playback ends.
                            ibinder.onFinish(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    detail_start.setText("播放");
                                    isPlaying = false;
                                }
                            });
                        } else {
                            Toast.makeText(MydDetailActivity.this, "没有录音文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // For an answered question playback is paused, keeping the position so the next
                // play resumes; otherwise the service's playback is stopped.
                if (state == 2) {
                    mediaPlayer.pause();
                    detail_start.setText("播放");
                    isPlaying = false;
                } else {
                    ibinder.stopPlay();
                    detail_start.setText("播放");
                    isPlaying = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录制音频/停止录制
     */
    private void record(boolean startRecord) {
        // All three permissions are needed; if any is missing, all are requested with code 1002
        // and this call neither starts nor stops recording.
        String[] permiss = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO};
        int REQUEST_CODE = 1002;
        if (!checkMyPermission(permiss)) {
            ActivityCompat.requestPermissions(this, permiss, REQUEST_CODE);
        } else {
            // Starting sets the timer, the flag, the 完成录音 label and an animated icon before asking
            // the service to record.
            if (startRecord) {
                Log.i(TAG, "ACTION_DOWN");
                timeutils.startTimer();// 录音时计数
                isRecording = true;// 设置录音标记
                Log.i(TAG, "正在录音");
                detail_reset.setText("完成录音");
                Glide.with(mContext).asGif().load(R.mipmap.animation_audio).into(detail_audio);
                ibinder.start();// 调用服务中的开始录音功能
            } else {
                // The transcoding dialog is not cancelable; the service's stopRecord callback
                // registered in MyConn closes it.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("文件转码中...");
                progressDialog.show();
                progressDialog.setCancelable(false);

                Log.i(TAG, "ACTION_UP");
                isRecording = false;// 取消录音标记
                Glide.with(mContext).load(R.mipmap.init_record).into(detail_audio);
                // Stopping the service recorder and the timer runs on a background thread so the
                // UI thread can show the dialog meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ibinder.stop();// 停止录音
                        timeutils.stopTimer();
                        Log.i(TAG, "record: " + timeutils.getCount());
                    }
                }).start();
                // The count decides whether the recording is kept: e.g. 3 is below 5, so
                // alreadyRecord stays false and the label returns to 开始录音; 7 keeps it and shows
                // the preview and submit buttons.
                if (timeutils.getCount() < 5) {
                    ToastUtils.showToast(mContext, "录音少于5秒，请录音完成后再点击完成录音！");
                    alreadyRecord = false;
                    detail_reset.setText("开始录音");
                    detail_time.setText("00:00");
                } else {
                    alreadyRecord = true;
                    detail_reset.setText("重置");
                    detail_start.setVisibility(View.VISIBLE);
                    detail_submit.setVisibility(View.VISIBLE);
                }
            }
        }
        Log.i(TAG, "onTouch isRecording:" + isRecording);
    }

    /**
     * 格式化时间
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(int length) {
        // Treats length as milliseconds since the epoch and formats only minutes and seconds.
        Date date = new Date(length);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // UTC avoids shifting the value by the device time zone; e.g. 75000 gives "01:15", and
        // 3661000 gives "01:01" because hours are not printed.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(date);
        return time;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so progress set by SeekBarThread through the handler never seeks
        // back; progress is in milliseconds because the maximum is the duration.
        if (fromUser && null != mediaPlayer) {
            mediaPlayer.seekTo(progress);
            music_current.setText(formatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Null until details load, "" for an answered question without audio, otherwise the full
     * answer URL.
     */
    private String fileRemoteUrl;
    /**
     * Binder of RecordService; set when the service connects and used for recording, reset and
     * local playback.
     */
    private RecordService.MyIBinder ibinder;


    /**
     * 获取问题详情
     */
    private void getDetailInfo() {
        ConstansUtils.setLogI(TAG, "url: " + "https://api.clinic-host.example/");
        Map<String, String> map = new HashMap<>();
        // The question id comes from the "ID" intent extra; submitRecord sends the same extra as
        // question_id.
        map.put("questionId", getIntent().getStringExtra("ID"));
        map.put("service", ConstansUtils.QUESTION_SERVICE);

        OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(mContext);
        boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG, "isNetWorkConnected: " + isNetWorkConnected);
        // Being offline only shows a toast; the request is still sent.
        if (!isNetWorkConnected) {
            ToastUtils.toastL(mContext, "网络不给力，当前是离线状态");
        }

        try {
            okHttp3Utils.doPost("https://api.clinic-host.example/", null, map, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(final String result) {
                    // The response is handled inside runOnUiThread because it updates views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A "ret" of "200" means success; any other value shows the error
                                // dialog instead of the details.
                                if (jsonObject.getString("ret").equals("200")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (mContext != null) {
                                        Glide.with(mContext).load(data.getString("askerAvatar")).into(mydDetail_avatar);
                                    }
                                    detail_name.setText(data.getString("askerUserName"));
                                    detail_date.setText(data.getString("createTime"));
                                    detail_detail.setText(data.getString("content"));
                                    if (data.getString("state").equals("2")) {
                                        Log.i("state", data.getString("state"));
                                        state = 2;
                                        detail_reset.setVisibility(View.GONE);
                                        detail_submit.setVisibility(View.GONE);
                                        // Clears any touch listener; the click listener from
                                        // initView stays and now plays the answer because state is
                                        // 2.
                                        detail_audio.setOnTouchListener(null);
                                        detail_record.setVisibility(View.GONE);
                                        // getString throws when "answer" is missing; the catch
                                        // below then skips the remaining steps, including the
                                        // images.
                                        if (data.getString("answer") != null && !data.getString("answer").equals("")) {
                                            // An answer containing "http" is used as is; otherwise
                                            // it is appended to AUDIO_REMOTE, e.g. "a.mp3" becomes
                                            // AUDIO_REMOTE + "a.mp3".
                                            if (data.getString("answer").contains("http")) {
                                                fileRemoteUrl = data.getString("answer");
                                            } else {
                                                fileRemoteUrl = ConstansUtils.AUDIO_REMOTE + data.getString("answer");
                                            }

                                            // The download starts immediately; play keeps refusing
                                            // until downloadSuccess reaches 2.
                                            getMusic(fileRemoteUrl);
                                        } else {
                                            fileRemoteUrl = "";
                                        }
                                    } else {
                                        // Unanswered: only the start-recording button is shown,
                                        // and preview, submit and the progress views stay hidden
                                        // until a recording is kept.
                                        detail_reset.setVisibility(View.VISIBLE);
                                        detail_reset.setText("开始录音");
                                        detail_submit.setVisibility(View.INVISIBLE);
                                        detail_start.setVisibility(View.INVISIBLE);
                                        music_bar.setVisibility(View.INVISIBLE);
                                        music_current.setVisibility(View.INVISIBLE);
                                        music_length.setVisibility(View.INVISIBLE);
                                    }

                                    // getJSONArray throws if "imgList" is missing or not an array,
                                    // which ends this handler through the catch.
                                    final JSONArray imgList = data.getJSONArray("imgList");
                                    if (imgList != null && imgList.length() != 0) {
                                        String[] imgUrls = new String[imgList.length()];
                                        for (int i = 0; i < imgList.length(); i++) {
                                            try {
                                                // Every entry is turned into a full URL, even past
                                                // the third, so the big image viewer receives the
                                                // whole list.
                                                imgUrls[i] = "http://admin.clinic-host.example/public" + imgList.get(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        for (int i = 0; i < imgUrls.length; i++) {
                                            // Only the first three entries are displayed, matching
                                            // the size of the images array.
                                            if (i > 2)
                                                break;
                                            // Empty entries are skipped and their slot stays
                                            // hidden; the first non-empty entry also reveals the
                                            // row.
                                            if (null != imgList.get(i) && !imgList.get(i).toString().equals("")) {
                                                ll_thums1.setVisibility(View.VISIBLE);
                                                images[i].setVisibility(View.VISIBLE);
                                                images[i].setImageURI(Uri.parse(imgUrls[i]));
                                                // The listener carries the full URL array plus this
                                                // slot's index so the viewer opens on the tapped
                                                // image.
                                                images[i].setOnClickListener(new ImageDetailListener(imgUrls, i));
                                            }
                                        }
                                    }
                                } else {
                                    loginDialog.setTitle(getResources().getString(R.string.hint));
                                    loginDialog.setMessage(getResources().getString(R.string.parameters_analysis_wrong));
                                    loginDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    loginDialog.create().show();
                                    // Affects only dialogs created after this one, as described at
                                    // the builder field.
                                    loginDialog.setCancelable(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Only a progress dialog left open is closed; no error message is shown on
                    // this path.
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

    /**
     * 0 until getDetailInfo sets 2 for an answered question; the audio icon tap and play's stop
     * branch read it.
     */
    private int state = 0;

    /**
     * Downloads the answer into the app's external "music" directory and reports its status only
     * through downloadSuccess; a failure shows nothing until the user taps play.
     */
    private void getMusic(String names) {
        Log.i("url", names);
        OkHttp3Utils.getInstance(mContext).download(names, getExternalFilesDir("music").toString(), new OkHttp3Utils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.i("download", "ssuccess");
                downloadSuccess = 2;
            }

            @Override
            public void onDownloading(int progress) {
                downloadSuccess = 1;
            }

            @Override
            public void onDownloadFailed() {
                Log.i("download", "fail");
                downloadSuccess = 0;
            }
        });
    }

    private void changeToMP3() {
        // The upload dialog is shown first and cancelled on every exit path: no path, missing
        // file, network failure or a bad response.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("文件上传中，请稍候...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(mContext);
        boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG, "isNetWorkConnected: " + isNetWorkConnected);
        // As in getDetailInfo, being offline only warns; the upload is still attempted.
        if (!isNetWorkConnected) {
            ToastUtils.toastL(mContext, "网络不给力，当前是离线状态");
        }

        // Stops early when the service has no recording path.
        if ((ibinder.getVoiceFilePath() == null || ibinder.getVoiceFilePath().equals(""))) {
            progressDialog.cancel();
            Toast.makeText(mContext, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(ibinder.getVoiceFilePath());
        if (file.exists()) {
            // Uses a fresh OkHttpClient instead of OkHttp3Utils, so the converter call runs
            // outside that helper.
            OkHttpClient client = new OkHttpClient();
            Log.i("file", file.getName());
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // The recording is sent as the single form part "source" with its own file name and a
            // generic binary type.
            RequestBody mFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody requestBody = builder.setType(MultipartBody.FORM)
                    .addFormDataPart("source", file.getName(), mFile)
                    .build();

            Request request = new Request.Builder().url("http://tools.audio-convert.example/convert")
                    .post(requestBody)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Content-Type", "multipart/form-data")
                    .build();

            // enqueue runs the call asynchronously; both callbacks switch to the UI thread before
            // touching the dialog or showing toasts.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onFailure: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            Toast.makeText(mContext, "转mp3失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // the body is read here, off the UI thread
                    final String str = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // The converter's JSON must contain "mp3"; if it is missing, the
                                // JSONException path cancels the dialog and shows the failure
                                // toast. submitRecord is started before the dialog closes.
                                String url = jsonObject.getString("mp3");
                                submitRecord(url);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.cancel();
                                Toast.makeText(mContext, "转mp3失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            progressDialog.cancel();
            Toast.makeText(mContext, "录音文件不存在", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the converted audio URL as the answer for this question through the SUBMIT service,
     * then closes the screen on success.
     */
    private void submitRecord(String url) {
        String service = ConstansUtils.SUBMIT;
        Map<String, String> map = new HashMap<>();
        // The doctor id is read from the ACache entry "userId".
        map.put("doctor_id", aCache.getAsString("userId"));
        map.put("question_id", getIntent().getStringExtra("ID"));
        map.put("url", url);
        // Sends type "1" with every submission.
        map.put("type", "1");

        OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(mContext);
        boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG, "isNetWorkConnected: " + isNetWorkConnected);
        if (!isNetWorkConnected) {
            ToastUtils.toastL(mContext, "网络不给力，当前是离线状态");
        }

        try {
            okHttp3Utils.doPost(service, null, map, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Log.i("response", result);
                                // Success here is a "code" of "1", a different key and value from
                                // the "ret" check in getDetailInfo.
                                if (jsonObject.getString("code").equals("1")) {
                                    Toast.makeText(MydDetailActivity.this.mContext, "文件上传成功", Toast.LENGTH_SHORT).show();
                                    // Finishing after the toast returns to the previous screen
                                    // once the answer is stored.
                                    finish();
                                } else {
                                    loginDialog.setTitle(getResources().getString(R.string.hint));
                                    loginDialog.setMessage(getResources().getString(R.string.parameters_analysis_wrong));
                                    loginDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    loginDialog.create().show();
                                    loginDialog.setCancelable(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Only a progress dialog left open is closed; the user gets no failure
                    // message.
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

    /**
     * Returns a 14-digit timestamp, year through second, in the device's default time zone.
     */
    private String getFilesPath() {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timeStamp = myFmt.format(date);
        return timeStamp;
    }

    /**
     * 判断是否有权限
     */
    private boolean checkMyPermission(String[] permissions) {
        // A null or empty array counts as granted; otherwise the first permission not granted
        // returns false.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Polls the MediaPlayer every 100 ms and posts its position to the handler; it ends when
     * isPlaying turns false or the player is null, and each play or resume starts a new one.
     */
    class SeekBarThread implements Runnable {
        @Override
        public void run() {
            while (mediaPlayer != null && isPlaying) {
                // 将SeekBar位置设置到当前播放位置
                handler.sendEmptyMessage(mediaPlayer.getCurrentPosition());
                try {
                    // 每100毫秒更新一次位置
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigned in onCreate and used again in onDestroy.
     */
    Window window;

    /**
     * Playback does not continue once the screen is hidden: the downloaded answer is paused,
     * keeping its position, and the service's playback is stopped; clearing isPlaying also ends
     * the progress thread.
     */
    @Override
    protected void onStop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlaying = false;
            detail_start.setText("播放");
        }
        if (ibinder != null) {
            ibinder.stopPlay();
        }
        super.onStop();
    }

    private class MyConn implements ServiceConnection {

        /**
         * The cast only works for a local service in the same process; after connecting, the
         * volume and progress callbacks are only logged, and stopRecord closes the transcoding
         * dialog opened in record(false).
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //强制转型
            ibinder = (RecordService.MyIBinder) service;
            /**
             * 设置监听
             */
            ibinder.getService().setOnProgressListener(new OnVolumeListener() {

                @Override
                public void volume(int db) {
                    Log.i(TAG, "录音分贝: " + db);
                }

                @Override
                public void recordProgress(int db) {
                    Log.i(TAG, "录音进度: " + db);
                }

                @Override
                public void stopRecord() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            });

        }

        /**
         * Leaves ibinder as it was when the service goes away.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * Unbinds the service, stops and releases the player when one exists, and clears the
     * keep-screen-on flag through the stored window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(myConn);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        handler.removeCallbacks(new SeekBarThread());
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 清除保持屏幕常亮的标志
    }

    /**
     * Opens BigImageActivity with the URL array and the start index, launching through mContext.
     */
    class ImageListener implements View.OnClickListener {

        String[] imageUrls;
        int page;

        public ImageListener(String[] imageUrls, int page) {
            this.imageUrls = imageUrls;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, BigImageActivity.class);//跳转到查看大图Activity中
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("page", page);//把当前页面传到查看大图Activity中，便于获取
            mContext.startActivity(intent);
        }
    }

    /**
     * Used by the thumbnails in getDetailInfo; sends the same extras, "imageUrls" and "page", as
     * ImageListener, launching from this activity.
     */
    class ImageDetailListener implements View.OnClickListener {

        String[] imageUrls;
        int page;

        public ImageDetailListener(String[] imageUrls, int page) {
            this.imageUrls = imageUrls;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MydDetailActivity.this, BigImageActivity.class);//跳转到查看大图Activity中
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("page", page);//把当前页面传到查看大图Activity中，便于获取
            MydDetailActivity.this.startActivity(intent);
        }
    }
}
