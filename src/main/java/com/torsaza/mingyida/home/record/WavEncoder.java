/*
 * Wraps a raw PCM file in a 44-byte WAV header built from the sample rate and channel count that
 * init stored. The output file is new each time, named by init from the current time in
 * milliseconds. encode returns without output if the source is missing, if the header cannot be
 * built or has the wrong size, or if any read or write fails.
 */
package com.torsaza.mingyida.home.record;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WavEncoder extends AudioEncoder {
    @Override
    public void init(int sampleRate, int channelCount, int bitRate) {
        super.init(sampleRate, channelCount, bitRate);
        destinationFile = AudioFileUtils.getWavFileAbsolutePath(System.currentTimeMillis() + "");
    }

    @Override
    public void encode(String sourFile) {
        File sourf = new File(sourFile);
        if (!sourf.exists()) {
            return;
        }
        int sourLength = (int) sourf.length();
        //生成wav格式的文件头
        WaveHeader mHeader = new WaveHeader();
        // This is the size after the header's first eight bytes: 36 more header bytes plus the
        // data. For example, 32000 bytes of PCM gives 32036.
        mHeader.fileLength = sourLength + 36;
        mHeader.FmtHdrLeth = 16;
        mHeader.BitsPerSample = 16;        //由于使用16位量化，所以这里是16
        mHeader.Channels = (short) CHANNEL_COUNT;
        mHeader.FormatTag = 0x0001;
        mHeader.SamplesPerSec = SAMPLE_RATE;
        // Bytes per sample frame and per second. For example, mono 16-bit audio at 16000 Hz gives
        // a BlockAlign of 2 and an AvgBytesPerSec of 32000.
        mHeader.BlockAlign = (short) (mHeader.Channels * mHeader.BitsPerSample / 8);
        mHeader.AvgBytesPerSec = mHeader.BlockAlign * mHeader.SamplesPerSec;
        mHeader.DataHdrLeth = sourLength;
        byte[] h = null;
        try {
            h = mHeader.getHeader();
        } catch (IOException e1) {
            Log.e("WavEncoder", e1.getMessage());
            return;
        }

        if (h.length != 44) {
            return;
        }

        //将已有的wav音频文件进行删除
        File desfile = new File(destinationFile);
        if (desfile.exists()) {
            desfile.delete();
        }

        try {
            byte[] buffer = new byte[4 * 1024];            //每次读取4096字节
            OutputStream ouputst = new BufferedOutputStream(new FileOutputStream(destinationFile));
            ouputst.write(h, 0, h.length);
            InputStream in = new BufferedInputStream(new FileInputStream(sourFile));
            // The PCM bytes are appended unchanged right after the header.
            for (int i = in.read(buffer); i != -1; i = in.read(buffer)) {
                ouputst.write(buffer, 0, i);
            }
            in.close();
            ouputst.close();
        } catch (FileNotFoundException e) {
            Log.e("WavEncoder", e.getMessage());
            return;
        } catch (IOException e) {
            Log.e("WavEncoder", e.getMessage());
            return;
        }

        Log.i("WavEncoder", "makePCMFileToWAVFile  success!"
                + new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date()));
    }
}
