/*
 * Base for PCM encoders. AudioRecorder calls init, then encode, then reads destinationFile, so
 * encode must set that field.
 */
package com.torsaza.mingyida.home.record;

/**
 * 把录好的 PCM 文件编码到 destinationFile
 */
public abstract class AudioEncoder {
    protected int SAMPLE_RATE;
    protected int CHANNEL_COUNT;
    protected int BIT_RATE;
    protected String destinationFile;

    public void init(int sampleRate, int channelCount, int bitRate) {
        SAMPLE_RATE = sampleRate;
        CHANNEL_COUNT = channelCount;
        BIT_RATE = bitRate;
    }

    public abstract void encode(String pcmPath);
}
