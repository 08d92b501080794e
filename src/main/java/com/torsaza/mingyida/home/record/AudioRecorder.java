/*
 * Records microphone audio on a background thread that appends raw PCM to a file for as long as
 * status stays STATUS_START. That thread reports volume and elapsed milliseconds through CallBack.
 * pauseRecord ends the thread but keeps the file, so a later startRecord continues it. stop ends
 * capture if needed, runs the encoder on the PCM file and keeps the encoder's output path. status
 * is the flag shared between the caller's thread and the capture thread, which is why it is
 * volatile. release resets the state without encoding, and clearFiles deletes both files.
 */
package com.torsaza.mingyida.home.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 从麦克风录 8000 Hz 单声道 16 位 PCM 到临时文件，停止后交给编码器（AMR-NB 12200 bit/s）
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL_COUNT = 1;
    private static final int BIT_RATE = 12200;

    public enum Status {
        STATUS_NO_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    public interface CallBack {
        void recordProgress(int progress);

        void volume(int volume);
    }

    private CallBack callBack;
    private AudioEncoder encoder;
    /**
     * Normal flow is NO_READY, then START and PAUSE in turn, then STOP. Starting from any state
     * other than PAUSE begins a new PCM file.
     */
    private volatile Status status = Status.STATUS_NO_READY;
    private AudioRecord audioRecord;
    private Thread thread;
    private String pcmPath;
    /**
     * Counts the bytes written to the current PCM file. It is reset only when a new file starts,
     * so progress keeps counting after a resume.
     */
    private long pcmLength;
    private String voiceFilePath = "";

    public AudioRecorder(CallBack callBack, AudioEncoder encoder) {
        this.callBack = callBack;
        this.encoder = encoder;
    }

    /** 开始录音；暂停后再调用则接着录到同一个 PCM 文件 */
    public void startRecord() {
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        if (status != Status.STATUS_PAUSE) {
            // Named after the current time in milliseconds, so each new take gets its own file.
            pcmPath = AudioFileUtils.getWavFileAbsolutePath(System.currentTimeMillis() + ".pcm");
            pcmLength = 0;
        }
        // A new AudioRecord is built on every start, including a resume, because endCapture
        // released the previous one.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        // Set before the thread starts, so the loop's first check sees START.
        status = Status.STATUS_START;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                writePcm(bufferSize);
            }
        });
        thread.start();
    }

    private void writePcm(int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        // Opened in append mode, so a resumed take adds to the bytes already in the file.
        try (OutputStream out = new FileOutputStream(pcmPath, true)) {
            while (status == Status.STATUS_START) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A read of zero, or a negative error code, writes nothing and the loop reads
                // again.
                if (read > 0) {
                    out.write(buffer, 0, read);
                    // With 16000 bytes per second, a total of 24000 bytes reports 24000*1000/16000
                    // = 1500 ms.
                    pcmLength += read;
                    callBack.volume(volume(buffer, read));
                    // 已录时长（毫秒）：每秒 SAMPLE_RATE 个 2 字节的采样
                    callBack.recordProgress((int) (pcmLength * 1000 / (SAMPLE_RATE * 2)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 这段 16 位小端采样的音量（分贝，静音为 0） */
    private static int volume(byte[] buffer, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked to 0..255 and the high byte stays signed, which rebuilds a
            // sample from -32768 to 32767. For example, the bytes 0x10 and 0xFF give -240.
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * sample;
        }
        // The mean square is taken over the sample count. A constant amplitude of 100 gives a mean
        // of 10000, which reports 40 dB; a mean of 1 or less reports 0.
        double mean = sum / (length / 2);
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }

    /** 结束录音线程并释放 AudioRecord */
    private void endCapture(Status newStatus) {
        status = newStatus;
        try {
            // Waits for the loop to see the new status and close the file, so the thread has
            // finished reading before the AudioRecord is stopped and released.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    public void pauseRecord() {
        endCapture(Status.STATUS_PAUSE);
    }

    /** 停止录音，把 PCM 编码成录音文件 */
    public void stop() {
        if (status == Status.STATUS_START) {
            endCapture(Status.STATUS_STOP);
        } else if (status == Status.STATUS_PAUSE) {
            // pauseRecord already released the recorder for a paused take, so only the status
            // changes before encoding.
            status = Status.STATUS_STOP;
        } else {
            // From NO_READY or STOP there is no take to encode.
            return;
        }
        encoder.init(SAMPLE_RATE, CHANNEL_COUNT, BIT_RATE);
        encoder.encode(pcmPath);
        // encode runs on the calling thread, and the path is taken after it returns.
        voiceFilePath = encoder.destinationFile;
    }

    public void release() {
        if (status == Status.STATUS_START) {
            endCapture(Status.STATUS_NO_READY);
        }
        // A paused take has no live AudioRecord, so only its status is reset here. The PCM file
        // remains until clearFiles.
        status = Status.STATUS_NO_READY;
    }

    /** 删除录音文件 */
    public void clearFiles() {
        if (pcmPath != null) {
            new File(pcmPath).delete();
        }
        // An empty path means no encoded file has been produced since the last clear.
        if (voiceFilePath.length() > 0) {
            new File(voiceFilePath).delete();
        }
        voiceFilePath = "";
    }

    public Status getStatus() {
        return status;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }
}
