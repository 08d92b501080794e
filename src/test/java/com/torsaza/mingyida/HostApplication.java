package com.torsaza.mingyida;

import android.content.ComponentName;

import com.facebook.soloader.SoLoader;
import com.torsaza.mingyida.home.record.RecordService;
import com.torsaza.mingyida.utils.SysApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, not the app's (robolectric.properties names it for the tests and the start):
 * what Android does and Robolectric doesn't, then the app's own SysApplication.
 */
public class HostApplication extends SysApplication {

    @Override
    public void onCreate() {
        // No native library folder under Robolectric: Fresco.initialize would throw in SoLoader.
        SoLoader.setInTestMode();
        // MediaPlayer refuses a data source it has no media info for: every file plays for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The microphone gives silence at its own pace, 16000 bytes a second (8000 Hz, 16 bit).
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                pace(sizeInBytes);
                return sizeInBytes;
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                pace(sizeInShorts * 2);
                return sizeInShorts;
            }
        });
        try {
            BackendServer.ensureRunning();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // Binding a service hands the activity a null binder unless the real service's binder is registered.
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, RecordService.class), service.onBind(null));
    }

    private static void pace(int bytes) {
        try {
            Thread.sleep(bytes / 16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
