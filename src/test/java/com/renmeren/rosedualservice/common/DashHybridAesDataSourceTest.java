/*
 * Tests a data source for DASH URIs ending in .m4s. For segments it reads the sibling .enc file,
 * refuses content whose stored expiry has passed, and decrypts the rest with AES-CTR under the
 * device key. Init segments are read as they are stored. writeEnc builds an encrypted file in the
 * same layout the source reads, and read opens a new source at a given byte position and reads to
 * the end.
 */
package com.renmeren.rosedualservice.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.FileDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class DashHybridAesDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled with the same pseudo-random bytes by each writeEnc call, since the seed is fixed;
     * tests compare decrypted output against it.
     */
    private final byte[] plain = new byte[1000];

    /** Writes name.enc as the local DRM download does: IV, expiry, AES-CTR ciphertext. */
    private void writeEnc(String name, long expiryMs) throws Exception {
        new Random(7).nextBytes(plain);
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0xFF); // the counter carries across all 16 bytes
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, UtilKt.Companion.getDeviceKey(), new IvParameterSpec(iv));
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            out.write(iv);
            // After the 16-byte IV comes an 8-byte big-endian expiry time, so the ciphertext
            // starts at byte 24.
            out.write(ByteBuffer.allocate(8).putLong(expiryMs).array());
            out.write(cipher.doFinal(plain));
        }
    }

    private byte[] read(String name, long position) throws IOException {
        // A new source per read, so each position is opened from scratch, without state left over
        // from an earlier read.
        DataSource source = new DashHybridAesDataSourceFactory(UtilKt.Companion.getDeviceKey(), folder.getRoot())
                .createDataSource();
        try {
            source.open(new DataSpec.Builder()
                    .setUri(Uri.fromFile(new File(folder.getRoot(), name))).setPosition(position).build());
            return DataSourceUtil.readToEnd(source);
        } finally {
            // Closed in finally so the file is released even when open throws for an expired or
            // absent file.
            source.close();
        }
    }

    @Test
    public void segmentReadsTheDecryptedBytesOfItsEncFileFromAnyPosition() throws Exception {
        writeEnc("chunk-1.enc", System.currentTimeMillis() + 60_000);
        // The requested .m4s name has no file of its own; the data comes from chunk-1.enc beside
        // it.
        assertArrayEquals(plain, read("chunk-1.m4s", 0));
        // Position 37 is byte 5 of the third 16-byte block, so the counter has to be advanced to
        // block 2 and the keystream offset inside it.
        assertArrayEquals(Arrays.copyOfRange(plain, 37, plain.length), read("chunk-1.m4s", 37));
        // 992 is 62 × 16, a block boundary, leaving the last 8 bytes of the 1000.
        assertArrayEquals(Arrays.copyOfRange(plain, 992, plain.length), read("chunk-1.m4s", 992));
    }

    @Test
    public void initSegmentIsReadPlain() throws Exception {
        // An init segment is read from the .m4s file itself, with no header or decryption.
        byte[] init = "ftyp-moov".getBytes();
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "init-0.m4s"))) {
            out.write(init);
        }
        assertArrayEquals(init, read("init-0.m4s", 0));
    }

    @Test
    public void expiredOrMissingSegmentIsRefused() throws Exception {
        // An expiry 1 ms in the past is enough to be refused.
        writeEnc("old.enc", System.currentTimeMillis() - 1);
        IOException expired = assertThrows(IOException.class, () -> read("old.m4s", 0));
        assertEquals("Content expired", expired.getMessage());
        // No absent.enc exists, so opening fails in the underlying file source.
        assertThrows(FileDataSource.FileDataSourceException.class, () -> read("absent.m4s", 0));
    }
}
