/*
 * Serializes WAV header fields to bytes: four ASCII tags, with the public fields written in
 * between, in order, as little-endian 16- or 32-bit values. getHeader computes nothing itself, so
 * the caller must fill every field first.
 */
package com.torsaza.mingyida.home.record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 44 字节的 RIFF/WAVE 文件头（小端）
 */
public class WaveHeader {
    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes("US-ASCII"));
        writeInt(out, fileLength);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        out.write("data".getBytes("US-ASCII"));
        writeInt(out, DataHdrLeth);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int s) {
        // Low byte first, so 0x1234 is written as 0x34 then 0x12.
        out.write(s & 0xff);
        out.write((s >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int n) {
        // Low half, then high half, so 0x00012345 becomes the bytes 45 23 01 00.
        writeShort(out, n);
        writeShort(out, n >> 16);
    }
}
