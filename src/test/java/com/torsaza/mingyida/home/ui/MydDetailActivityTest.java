/*
 * Covers MydDetailActivity for single questions served by the stub backend. The tests show a
 * question with its pictures, record, play back and submit an answer, refuse a recording under
 * five seconds, and download and play an existing answer. setUp caches user "1" and grants the
 * audio and storage permissions before any activity is built. open starts the activity with the
 * question id and waits for the detail text. The submit test confirms the upload by asking the
 * backend for the question with post and fetching the stored answer file.
 */
package com.torsaza.mingyida.home.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.utils.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MydDetailActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("userId", "1");
        // The permissions are granted up front, so recording and file writes run without any
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheQuestionAndItsPicturesThatOpenTheViewer() {
        // Question 103 has three pictures, so all three image views must be visible.
        MydDetailActivity activity = open("103");
        assertEquals("陈女士", text(activity, R.id.detail_name));
        assertEquals("2024-05-12 14:30", text(activity, R.id.detail_date));
        for (int id : new int[]{R.id.image_detail_1, R.id.image_detail_2, R.id.image_detail_3}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Tapping the second picture must pass all three URLs and page 1, so the viewer opens on
        // the picture that was tapped.
        activity.findViewById(R.id.image_detail_2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), next.getComponent().getClassName());
        String base = "http://admin.clinic-host.example/public/img/";
        assertArrayEquals(new String[]{base + "case1.png", base + "case2.png", base + "case3.png"},
                next.getStringArrayExtra("imageUrls"));
        // A default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, next.getIntExtra("page", -1));
    }

    @Test
    public void recordsPlaysBackAndSubmitsTheAnswer() throws Exception {
        // This test submits question 102, which is why MydActivityTest allows 102 to be missing
        // from the pending list.
        MydDetailActivity activity = open("102");
        Button record = (Button) activity.findViewById(R.id.detail_reset);
        Button play = (Button) activity.findViewById(R.id.detail_start);
        record.performClick();
        assertEquals("完成录音", record.getText().toString());
        // 计时器与录音线程一起走满 5 秒
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("00:05", text(activity, R.id.detail_time));
        record.performClick();
        // A dialog shows while the recording is encoded, and it closing marks the end of encoding.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());    // 编码完成
        assertEquals("重置", record.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_submit).getVisibility());

        play.performClick();
        assertEquals("正在播放", ShadowToast.getTextOfLatestToast());
        assertEquals("停止", play.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("播放", play.getText().toString());

        BackendServer.down = true;   // the converter can't be reached: the upload dialog lets go
        try {
            activity.findViewById(R.id.detail_submit).performClick();
            waitFor(() -> "转mp3失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.down = false;
        }
        // The failed upload must close its dialog before the same recording can be submitted
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the backend back up, the same recording submits and the activity finishes.
        activity.findViewById(R.id.detail_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());

        // The question is read back from the backend to check its new state and to fetch the
        // answer file it now points to.
        JSONObject question = new JSONObject(post("App.DoctorApp.Question", "questionId", "102")).getJSONObject("data");
        assertEquals("2", question.getString("state"));
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(question.getString("answer")).build())
                .execute().body().bytes();
        assertTrue(uploaded.length > 6);
        // The first six bytes are the AMR file header, so the stored answer is AMR audio.
        assertEquals("#!AMR\n", new String(uploaded, 0, 6, StandardCharsets.US_ASCII));
    }

    @Test
    public void refusesARecordingUnderFiveSeconds() {
        MydDetailActivity activity = open("101");
        Button record = (Button) activity.findViewById(R.id.detail_reset);
        record.performClick();
        // Only four seconds pass, one short of the minimum, so the second click is refused and the
        // screen resets.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        record.performClick();
        assertEquals("录音少于5秒，请录音完成后再点击完成录音！", ShadowToast.getTextOfLatestToast());
        assertEquals("开始录音", record.getText().toString());
        assertEquals("00:00", text(activity, R.id.detail_time));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.detail_submit).getVisibility());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answeredQuestionDownloadsAndPlaysItsAnswer() throws Exception {
        MydDetailActivity activity = open("104");
        // For an answered question the record and submit controls are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.detail_reset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_submit).getVisibility());
        // "answer1.wav" 不是网址：从 AUDIO_REMOTE 下载
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/public/audio/answer1.wav"));
        // The download is saved as fomen.mp3 in the app's external music directory, whatever
        // format the server sends.
        File local = new File(app.getExternalFilesDir("music"), "fomen.mp3");
        Button play = (Button) activity.findViewById(R.id.detail_start);
        // 下载完成前点播放只提示"下载中，请稍后"
        waitFor(() -> {
            play.performClick();
            return "正在播放".equals(ShadowToast.getTextOfLatestToast());
        });
        assertArrayEquals(served, Files.readAllBytes(local.toPath()));

        shadowOf(getMainLooper()).idle();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.listen_jindutiao_sb);
        assertEquals("停止", play.getText().toString());
        // The seek bar counts milliseconds, so a three-second answer gives a max of 3000 and a
        // length label of 00:03.
        assertEquals(3000, bar.getMax());
        assertEquals("00:03", text(activity, R.id.listen_length_tv));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At a progress of 2000 ms the current-time label reads 00:02.
        waitFor(() -> bar.getProgress() >= 2000);    // 进度条跟着播放位置走
        assertEquals("00:02", text(activity, R.id.listen_current_tv));
        // Two more seconds take playback past its three-second end, so the button returns to play.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("播放", play.getText().toString());
    }

    private static MydDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MydDetailActivity.class).putExtra("ID", id);
        MydDetailActivity activity = Robolectric.buildActivity(MydDetailActivity.class, intent).setup().get();
        // Waiting for the detail text ensures the question reply is bound before any test reads
        // the views.
        waitFor(() -> text(activity, R.id.detail_detail).length() > 0);
        return activity;
    }

    private static String text(MydDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * form[0] is the service name and the rest are name/value pairs, so the array must have odd
     * length; post("App.DoctorApp.Question", "questionId", "102") sends service and
     * questionId=102.
     */
    private static String post(String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder().add("service", form[0]);
        for (int i = 1; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url("https://api.clinic-host.example/").post(body.build()).build();
        // The call is synchronous and runs on the test thread, returning the raw reply body.
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
