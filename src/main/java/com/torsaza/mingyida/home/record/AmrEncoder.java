/*
 * Compresses a raw PCM file into AMR narrowband with the platform MediaCodec encoder. init has to
 * run first: it stores the sample rate, channel count and bit rate through the parent class, and
 * it picks the output path. encode builds the codec format from those stored values. It then
 * alternates between feeding PCM into the codec's input buffers and draining encoded frames, which
 * it writes after a fixed header. On success it deletes the PCM source and, when the encryption
 * flag is set, passes the output path to AESUtils.Encrypt.
 */
package com.torsaza.mingyida.home.record;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.torsaza.mingyida.utils.ConstansUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AmrEncoder extends AudioEncoder {
    /**
     * Six fixed bytes written once at the start of the output file, before any codec output.
     */
    private static byte[] header = new byte[]{0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};

    @Override
    public void init(int sampleRate, int channelCount, int bitRate) {
        super.init(sampleRate, channelCount, bitRate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = simpleDateFormat.format(new Date());
        // The name comes from a timestamp with one-second resolution. Two init calls within the
        // same second give the same path, and the later encode overwrites the earlier file.
        destinationFile = AudioFileUtils.getWavFileAbsolutePath(date);
    }

    @Override
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void encode(String pcmPath) {
        MediaCodec mediaCodec = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            File file = new File(pcmPath);
            inputStream = new FileInputStream(file);
            File desFile = new File(destinationFile);
            outputStream = new FileOutputStream(desFile);
            outputStream.write(header);

            mediaCodec.start();
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            byte[] temp = new byte[100 * 882];
            boolean encoding = true;
            double presentationTimeUs = 0;
            int totalReadLength = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            do {
                int ic = 0;
                // This fill step does not block. dequeueInputBuffer(0) returns -1 as soon as no
                // input buffer is free, which ends the pass so that pending output can be drained.
                // Once end-of-stream has been queued, encoding stays false and no more input is
                // requested.
                while (ic != -1 && encoding) {
                    ic = mediaCodec.dequeueInputBuffer(0);
                    if (ic >= 0) {
                        ByteBuffer buffer = inputBuffers[ic];
                        buffer.clear();
                        int read = inputStream.read(temp, 0, buffer.limit());
                        if (read == -1) {
                            // An empty buffer flagged end-of-stream tells the codec that no more
                            // PCM follows, so it can emit its last frames.
                            mediaCodec.queueInputBuffer(ic, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            encoding = false;
                        } else {
                            totalReadLength += read;
                            buffer.put(temp, 0, read);
                            mediaCodec.queueInputBuffer(ic, 0, read, (long) presentationTimeUs, 0);
                            // The timestamp for the next buffer comes from the bytes read so far,
                            // taking two bytes per sample. For example, 32000 bytes at a
                            // SAMPLE_RATE of 8000 is 16000 samples, and 1000000 * 16000 / 8000 =
                            // 2,000,000 microseconds. The first buffer is stamped 0.
                            presentationTimeUs = 1000000l * (totalReadLength / 2) / SAMPLE_RATE;
                        }
                    }
                }
                int t = 0;
                byte[] outData = null;
                // Drains the ready output buffers without waiting, stopping when -1 reports that
                // none is ready. Other negative codes write nothing and the loop goes on.
                while (t != -1) {
                    t = mediaCodec.dequeueOutputBuffer(info, 0);
                    if (t == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // After this notice the old array is stale, so later indices must be
                        // looked up in the fresh one.
                        outputBuffers = mediaCodec.getOutputBuffers();
                    }
                    if (t >= 0) {
                        final ByteBuffer buffer = outputBuffers[t];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        outData = new byte[info.size];
                        buffer.get(outData, 0, outData.length);
                        outputStream.write(outData, 0, outData.length);
                        mediaCodec.releaseOutputBuffer(t, false);
                    }
                }

                // The outer loop ends only when the last BufferInfo filled by the codec carries
                // end-of-stream.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } while (true);

            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            // The PCM source is deleted only on this success path. If any earlier step throws, the
            // source is kept and encryption is skipped.
            final File rawFile = new File(pcmPath);
            if (rawFile.exists()) {
                rawFile.delete();
            }
            if (ConstansUtils.isEncrypt) {
                AESUtils.Encrypt(destinationFile, AESUtils.installKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The codec and both files are let go on every path, failed or not.
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
