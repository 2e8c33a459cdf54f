/*
 * A Media3 DataSource.Factory whose sources choose a reader from the file name. Names containing
 * "init", and any other name not ending in ".m4s", go to a plain FileDataSource. Names ending in
 * ".m4s" are redirected to the matching ".enc" file in dashDir and decrypted by
 * DashHybridAesDataSource with the factory key. Each source keeps the reader it opened as
 * upstream, forwards read, close and getUri to it, and reports its own transfer events.
 */
package com.renmeren.rosedualservice.common

import android.net.Uri
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import java.io.File
import java.io.FileNotFoundException
import javax.crypto.spec.SecretKeySpec

/**
 *
 *         ===============================================================================
 *
 *         Description :  Hybrid 복호화 단계 데이터 소스 생성 클래스
 *
 *         ===============================================================================
 *
 */

class DashHybridAesDataSourceFactory(
    private val key: SecretKeySpec,
    private val dashDir: File

) : DataSource.Factory {

    /**
     * Each call returns a fresh instance. Being inner, it uses this factory's key and dashDir.
     */
    override fun createDataSource(): DataSource {
        return HybridAesDataSource()
    }

    inner class HybridAesDataSource : BaseDataSource(/* isNetwork= */ false) {

        /**
         * Set by open() and cleared by close().
         */
        private var upstream: DataSource? = null

        override fun open(dataSpec: DataSpec): Long {
            // Only the file name is kept, so for ".m4s" segments the URI's directory is ignored in
            // favour of dashDir. A null path yields an empty name, which falls to the plain
            // branch.
            val rawName = File(dataSpec.uri.path.orEmpty()).name

            // The "init" test comes first, so a file such as "init.m4s" is read plainly and never
            // decrypted.
            return when {
                // init : 평문으로 재생
                rawName.contains("init") -> {
                    upstream = FileDataSource()
                    transferInitializing(dataSpec)
                    val size = upstream!!.open(dataSpec)
                    transferStarted(dataSpec)
                    size
                }

                // .m4s to .enc : 복호화하여 재생
                rawName.endsWith(".m4s") -> {

                    // 파일명 변경
                    val encName = rawName.replace(".m4s", ".enc")

                    // 변경된 파일명에 맞는 파일 생성
                    val encFile = File(dashDir, encName)
                    // For "seg-3.m4s" this looks for dashDir/seg-3.enc. A missing file fails here,
                    // before any upstream is created.
                    if (!encFile.exists()) {
                        throw FileDataSource.FileDataSourceException(
                            FileNotFoundException("Encrypted segment not found: $encFile")
                        )
                    }

                    // 생성된 파일에 맞게 dataSpec 변경
                    val encDataSpec = dataSpec.withUri(Uri.fromFile(encFile))

                    // DashHybridAesDataSource 생성(암호화 해제를 포함하고 있는 상태)
                    upstream = DashHybridAesDataSource(key)

                    // 파일 open
                    transferInitializing(encDataSpec)
                    // The length returned counts plaintext bytes, because ciphertext and plaintext
                    // lengths match after the header.
                    val len = upstream!!.open(encDataSpec)
                    transferStarted(encDataSpec)
                    len
                }

                // dataSpec 그대로 사용
                else -> {

                    upstream = FileDataSource()
                    transferInitializing(dataSpec)
                    val len = upstream!!.open(dataSpec)
                    transferStarted(dataSpec)
                    len
                }
            }
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            val bytesRead = upstream!!.read(buffer, offset, length)
            // Only positive counts are reported; end of input and 0 are returned unchanged.
            if (bytesRead > 0) {
                bytesTransferred(bytesRead)
            }
            return bytesRead
        }

        override fun close() {
            // The finally block clears upstream and ends the transfer even when the upstream close
            // throws.
            try {
                upstream?.close()
            } finally {
                upstream = null
                transferEnded()
            }
        }

        /**
         * For a ".m4s" request this is the ".enc" file URI. It is null after close.
         */
        override fun getUri(): Uri? = upstream?.uri
    }
}
