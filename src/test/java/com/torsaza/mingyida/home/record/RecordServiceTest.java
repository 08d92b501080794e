/*
 * Exercises RecordService under Robolectric by reading its private mediaPlayer and audioRecorder
 * fields through reflection. One test checks that destroying the service while it records ends the
 * player and leaves the recorder not ready. The other checks that a completion listener set
 * through the binder after stopPlay still leaves the service holding a player.
 */
package com.torsaza.mingyida.home.record;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    @Test
    public void destroyLetsGoOfThePlayerAndTheMicrophone() {
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class).create();
        RecordService service = controller.get();
        // Both fields are read right after create, so the assertions inspect the instances that
        // existed when recording began.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        AudioRecorder recorder = ReflectionHelpers.getField(service, "audioRecorder");
        // Recording is started first, so destroy has to stop a recorder that is running rather
        // than one that never ran.
        service.startRecord();
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(AudioRecorder.Status.STATUS_NO_READY, recorder.getStatus());
    }

    @Test
    public void aCompletionListenerAfterStopPlayGoesToANewPlayer() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        RecordService.MyIBinder binder = (RecordService.MyIBinder) service.onBind(new Intent());
        binder.stopPlay();
        // An empty listener is enough, because only the presence of a player afterwards is
        // asserted.
        binder.onFinish(mp -> { });
        assertNotNull(ReflectionHelpers.getField(service, "mediaPlayer"));
    }
}
