/*
 * Bound Android service that owns one audio recorder and one media player and exposes them to
 * clients through the binder returned by onBind. Each RecordInterface call on the binder forwards
 * to a service method, which drives the recorder (built with an AmrEncoder) or the player.
 * Recorder progress and volume callbacks reach the client only after setOnProgressListener has
 * supplied a listener. onCreate builds the binder, recorder and player. onDestroy releases the
 * player and then the recorder.
 */
package com.torsaza.mingyida.home.record;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.torsaza.mingyida.utils.ConstansUtils;

public class RecordService extends Service {
    private int mVolume;
    private MyIBinder myIBinder;
    private String currentPlayPath;
    private MediaPlayer mediaPlayer;
    private AudioRecorder audioRecorder;

    /**
     * Binder handed to clients, whose calls run directly on the service. getService gives a client
     * the service itself, which it needs for setOnProgressListener because the interface does not
     * declare that method.
     */
    public class MyIBinder extends Binder implements RecordInterface {

        public RecordService getService() {
            return RecordService.this; // 返回RecordService对象，这样就可以在客户端调用Service的一些接口方法
        }

        @Override
        public void start() {
            startRecord();
        }

        @Override
        public AudioRecorder.Status pause() {
           return pauseRecord();
        }

        @Override
        public void play() {
            playRecord();
        }

        @Override
        public void reset() {
            resetRecord();
        }

        @Override
        public String getVoiceFilePath() {
            return RecordService.this.getVoiceFilePath();
        }

        @Override
        public void onFinish(MediaPlayer.OnCompletionListener completionListener) {
            RecordService.this.onFinish(completionListener);
        }

        @Override
        public void cancel() {
            cancelRecord();
        }

        @Override
        public void stop() {
            stopRecord();
        }

        @Override
        public int getVolume() {
            return mVolume;
        }

        @Override
        public void setPath(String path) {
            setRootPath(path);
        }

        @Override
        public void stopPlay() {
            stopPlayRecord();
        }
    }
    
    public interface RecordInterface {

        public void start();

        public AudioRecorder.Status pause();

        public void reset();
        public void stop();

        public void play();

        public String getVoiceFilePath();

        public void onFinish(MediaPlayer.OnCompletionListener completionListener);

        public void cancel();

        public int getVolume();

        public void setPath(String path);

        public void stopPlay();
    }

    /**
     * The listener may be null, and every site that forwards to it checks for that, so events
     * raised before this call are dropped.
     */
    public void setOnProgressListener(OnVolumeListener listener) {
        this.listener = listener;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return myIBinder;
    }

    private OnVolumeListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        myIBinder = new MyIBinder();
        initRecorder();
        initPlayer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayRecord();
        cancelRecord();

    }


    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * The completion listener belongs to the current player. stopPlayRecord discards that player
     * and playRecord then builds a new one without the listener, so this must be called again
     * after that.
     */
    private void onFinish(MediaPlayer.OnCompletionListener completionListener) {
        if (mediaPlayer == null) {
            initPlayer();
        }
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    private void initRecorder() {
        audioRecorder = new AudioRecorder(new AudioRecorder.CallBack() {
            @Override
            public void recordProgress(int volume) {
                if (listener != null) {
                    listener.recordProgress(volume);
                }
            }

            @Override
            public void volume(int volume) {
                if (listener != null) {
                    listener.volume(volume);
                }
            }
        }, new AmrEncoder());
    }


    public void startRecord() {
        audioRecorder.startRecord();
    }

    public void cancelRecord() {
        audioRecorder.release();
    }

    public void resetRecord() {
        audioRecorder.clearFiles();
    }

    /**
     * Toggles recording: when the status is STATUS_START it pauses, and for any other status it
     * starts. The return sits in finally, so the current status is returned even after an
     * IllegalStateException, and any other exception thrown above is discarded as well.
     */
    public AudioRecorder.Status pauseRecord() {
        try {
            try {
                if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                    audioRecorder.pauseRecord();
                } else {
                    audioRecorder.startRecord();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } finally {
            return audioRecorder.getStatus();
        }
    }

    public void stopRecord() {
        audioRecorder.stop();
        if (listener != null) {
            listener.stopRecord();
        }
    }

    public void setRootPath(String rootpath) {
        AudioFileUtils.setRootPath(rootpath);
    }

    public void playRecord() {
        String playPath;
        try {
            if (mediaPlayer == null) {
                initPlayer();
            }
            // With encryption on, the stored file goes through AESUtils.Decrypt and the path that
            // call returns is played instead.
            if (ConstansUtils.isEncrypt) {
                playPath = AESUtils.Decrypt(audioRecorder.getVoiceFilePath(), AESUtils.installKey());
            } else {
                playPath = audioRecorder.getVoiceFilePath();
            }

            // A null or empty path ends the call silently and leaves the player as it was.
            if (TextUtils.isEmpty(playPath)) {
                return;
            }
            // reset puts a used player back into its idle state so that setDataSource is accepted
            // again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playPath);
            currentPlayPath = playPath;
            // This is a synchronous prepare; playback itself begins in the prepared listener
            // installed by initPlayer. Any failure is only printed.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the released player lets playRecord and onFinish rebuild it on their next use.
     */
    public void stopPlayRecord() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public String getVoiceFilePath() {
        return audioRecorder.getVoiceFilePath();
    }
}
