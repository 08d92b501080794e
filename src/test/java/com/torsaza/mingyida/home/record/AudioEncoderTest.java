/*
 * Robolectric tests of the two recording encoders: each writes synthetic PCM to the app cache
 * folder, calls init then encode on that path and reads the file named by destinationFile. They
 * check the WAV header byte by byte, the AMR magic and removal of the PCM source, and that an
 * encrypted recording decrypts with the install key.
 */
package com.torsaza.mingyida.home.record;

import com.torsaza.mingyida.utils.ConstansUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {

    @Test
    public void wavEncoderPutsA44ByteHeaderBeforeThePcm() throws Exception {
        byte[] pcm = pcm(1000);
        File source = write(pcm);
        WavEncoder encoder = new WavEncoder();
        encoder.init(8000, 1, 12200);
        encoder.encode(source.getPath());

        byte[] wav = Files.readAllBytes(new File(encoder.destinationFile).toPath());
        // 1000 PCM bytes plus the 44-byte header give 1044.
        assertEquals(1044, wav.length);
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Expected header, little-endian as WAV requires: RIFF size 1036 is the file length minus
        // 8, byte rate 16000 is 8000 Hz × 1 channel × 2 bytes, block align 2, 16 bits per sample,
        // data size 1000.
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(1036).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(1000);
        assertArrayEquals(h.array(), Arrays.copyOf(wav, 44));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void amrEncoderStartsTheFileWithTheAmrHeaderAndDropsThePcm() throws Exception {
        // 3200 bytes are 1600 16-bit samples, 0.2 s at 8000 Hz.
        File source = write(pcm(3200));
        AmrEncoder encoder = new AmrEncoder();
        encoder.init(8000, 1, 12200);
        encoder.encode(source.getPath());

        byte[] amr = Files.readAllBytes(new File(encoder.destinationFile).toPath());
        // #!AMR followed by a newline is the six-byte magic that opens an AMR file.
        assertEquals("#!AMR\n", new String(amr, 0, 6, StandardCharsets.US_ASCII));
        assertFalse(source.exists());
    }

    @Test
    public void anEncryptedRecordingOpensWithThisInstallsKeyAlone() throws Exception {
        File source = write(pcm(3200));
        AmrEncoder encoder = new AmrEncoder();
        encoder.init(8000, 1, 12200);
        // Reset in finally, so a throwing encode cannot leave the static switch on for later
        // tests.
        ConstansUtils.isEncrypt = true;
        try {
            encoder.encode(source.getPath());
        } finally {
            ConstansUtils.isEncrypt = false;
        }
        String amr = encoder.destinationFile;
        byte[] plain = Files.readAllBytes(new File(AESUtils.Decrypt(amr, AESUtils.installKey())).toPath());
        assertEquals("#!AMR\n", new String(plain, 0, 6, StandardCharsets.US_ASCII));
        // Either outcome passes: decryption throws GeneralSecurityException, or it yields
        // different first six bytes.
        try {   // a key written in the code does not open it
            byte[] other = Files.readAllBytes(new File(AESUtils.Decrypt(amr, "key")).toPath());
            assertFalse(Arrays.equals(Arrays.copyOf(plain, 6), Arrays.copyOf(other, 6)));
        } catch (GeneralSecurityException expected) {
        }
    }

    private static byte[] pcm(int length) {
        byte[] pcm = new byte[length];
        for (int i = 0; i < length; i++) {
            // i * 7 wraps modulo 256, for example i = 37 gives 259 and byte 3, so bytes vary and a
            // shifted copy would not match.
            pcm[i] = (byte) (i * 7);
        }
        return pcm;
    }

    private static File write(byte[] bytes) throws Exception {
        // Same name on every call, so each test overwrites the previous input.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.pcm");
        Files.write(file.toPath(), bytes);
        return file;
    }
}
