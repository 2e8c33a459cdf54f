/*
 * Reads local DASH segment files for Media3, decrypting ".enc" files with AES in CTR mode and
 * passing other files through unchanged. open() maps a ".m4s" path to its sibling ".enc" file. For
 * ".enc" files it reads a 24-byte header (a 16-byte IV, then an 8-byte expiry in milliseconds),
 * rejects expired content and sets up a cipher stream starting at DataSpec.position. read() pulls
 * from that stream when it exists, or from the file otherwise, and counts down bytesRemaining.
 * close() releases both, so calls run open, then read repeatedly, then close.
 */
package com.renmeren.rosedualservice.common

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 *
 *         ===============================================================================
 *
 *         Description :  복호화 단계 클래스
 *
 *         ===============================================================================
 *
 */
class DashHybridAesDataSource(
    private val key: SecretKeySpec
) : BaseDataSource(/* isNetwork= */ false) {

    /**
     * The ciphertext starts at byte 24 of an ".enc" file. CTR mode keeps plaintext and ciphertext
     * offsets equal after the header.
     */
    companion object {
        private const val IV_SIZE    = 16
        private const val EXP_SIZE   = 8
        private const val HEADER_SIZE = IV_SIZE + EXP_SIZE
        private const val BLOCK_SIZE = 16
    }

    /**
     * Both modes share raf. cipherInput stays null for plain files, and read() uses that null to
     * choose the plain path.
     */
    private var raf: RandomAccessFile? = null
    private var cipherInput: CipherInputStream? = null
    private var uri: Uri? = null
    /**
     * Starts at -1 (unknown). close() sets it to 0 so that later reads report end of input.
     */
    private var bytesRemaining = -1L
    /**
     * Set only after transferStarted, so close() calls transferEnded only for a transfer that
     * actually started.
     */
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        transferInitializing(dataSpec)

        val rawPath = uri!!.path ?: throw FileNotFoundException("Uri path null")
        // For example, ".../seg-3.m4s" resolves to ".../seg-3.enc", which must exist. A path
        // already ending in ".enc" takes the else branch but is still decrypted, because the check
        // below tests the resolved file name.
        val src: File = if (rawPath.endsWith(".m4s")) {
            val fileName = rawPath.substringAfterLast("/")
            val encName = fileName.replace(".m4s", ".enc")
            val fixedPath = rawPath.replace(fileName, encName)
            File(fixedPath).takeIf { it.exists() }
                ?: throw FileNotFoundException("Encrypted segment not found: $fixedPath")
        } else {
            File(rawPath).takeIf { it.exists() }
                ?: throw FileNotFoundException("Plain segment not found: $rawPath")
        }

        raf = RandomAccessFile(src, "r")

        return if (src.name.endsWith(".enc")) {
            // 헤더 읽기
            val iv = ByteArray(IV_SIZE).also { raf!!.readFully(it) }
            val expBuf = ByteArray(EXP_SIZE).also { raf!!.readFully(it) }
            // ByteBuffer reads big-endian by default. The value is compared with epoch
            // milliseconds, so content past its expiry fails here, before any key use.
            val expMs = ByteBuffer.wrap(expBuf).long
            if (System.currentTimeMillis() > expMs) {
                throw IOException("Content expired")
            }

            // 복호화 셋업: the CTR counter starts at the block that holds DataSpec.position
            val counter = BigInteger(1, iv).add(BigInteger.valueOf(dataSpec.position / BLOCK_SIZE)).toByteArray()
            // toByteArray can return 17 bytes (a sign byte) or fewer than 16. Keeping the last 16
            // bytes and left-filling with zeros always yields 16, and a sum past 2^128 wraps
            // around.
            val blockIv = ByteArray(IV_SIZE) { i -> counter.getOrElse(counter.size - IV_SIZE + i) { 0 } }
            val cipher = Cipher.getInstance("AES/CTR/NoPadding").apply {
                init(Cipher.DECRYPT_MODE, key, IvParameterSpec(blockIv))
            }

            // DataSpec.position 만큼 암호문 단에서 스킵
            val encDataStart = HEADER_SIZE + dataSpec.position
            // A position equal to the ciphertext length is allowed and leaves nothing to read. A
            // position beyond it is rejected.
            if (encDataStart > src.length()) {
                throw IOException("DataSpec.position out of range")
            }
            // Seeks back to the start of the counter's block: position 37 gives 61 - 5 = 56, which
            // is 24 + 2*16.
            raf!!.seek(encDataStart - dataSpec.position % BLOCK_SIZE)

            // CipherInputStream 감싸기
            cipherInput = CipherInputStream(
                object : InputStream() {
                    override fun read(): Int = raf!!.read()
                    override fun read(b: ByteArray, off: Int, len: Int): Int = raf!!.read(b, off, len)
                },
                cipher
            )
            // Decrypts and discards the bytes between the block start and the position (5 bytes
            // for position 37), so the first byte returned is plaintext byte 37.
            repeat((dataSpec.position % BLOCK_SIZE).toInt()) { cipherInput!!.read() }

            // With the length unset, this counts from the position to the end of the file. A given
            // length is used as is, without checking it against the file size.
            bytesRemaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
                src.length() - encDataStart
            } else {
                dataSpec.length
            }
            transferStarted(dataSpec)
            opened = true
            bytesRemaining
        } else {
            // 평문 재생 로직
            raf!!.seek(dataSpec.position)
            cipherInput = null
            bytesRemaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
                src.length() - dataSpec.position
            } else {
                dataSpec.length
            }
            transferStarted(dataSpec)
            opened = true
            bytesRemaining
        }
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        if (length == 0) return 0

        // When the length is unknown, the caller's length is the only limit. Otherwise reads stop
        // at bytesRemaining.
        val maxRead = if (bytesRemaining == C.LENGTH_UNSET.toLong()) {
            length.toLong()
        } else {
            minOf(length.toLong(), bytesRemaining)
        }.toInt()

        // Plain files have no cipher stream and are read straight from the file
        val bytesRead = cipherInput?.read(target, offset, maxRead)
            ?: raf?.read(target, offset, maxRead)
            ?: C.RESULT_END_OF_INPUT
        if (bytesRead == C.RESULT_END_OF_INPUT) return C.RESULT_END_OF_INPUT

        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= bytesRead
        bytesTransferred(bytesRead)
        return bytesRead
    }

    override fun close() {
        // Errors on close are ignored so that the file is always released; only an opened
        // transfer is ended.
        try { cipherInput?.close() } catch (_: IOException) {}
        try { raf?.close()         } catch (_: IOException) {}
        cipherInput = null
        raf = null
        bytesRemaining = 0L
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    /**
     * Returns the URI as passed to open (the ".m4s" one, not the resolved ".enc" path). close()
     * does not clear it.
     */
    override fun getUri(): Uri? = uri
}
