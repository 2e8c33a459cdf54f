/*
 * Static helpers gathered in one companion object: a shared toast that is also announced by
 * broadcast, play-type checks, HDMI state read from sysfs, second-to-clock formatting, recursive
 * cache file deletion, cause-chain unwinding, a fixed AES key and thumbnail text lookup. The only
 * shared state is the cached toast, which both showToast overloads reuse so that a new message
 * replaces the one on screen. The other methods keep no state and can be called in any order.
 */
package com.renmeren.rosedualservice.common

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.renmeren.remotecontrol.CurrentStateItem
import java.io.File
import java.security.MessageDigest
import java.util.Scanner
import javax.crypto.spec.SecretKeySpec

class UtilKt {

    companion object {

        /**
         * Toast
         */
        private var sToast: Toast? = null

        /**
         * Reuses the cached toast when there is one, then broadcasts the same message with an
         * empty type and pop type 0. Context must not be null, because the broadcast step
         * dereferences it.
         */
        fun showToast(context: Context?, message: String?) {
            if (sToast != null)
                sToast!!.setText(message)
            else
                sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            sToast!!.show()

            context!!.sendBroadcast(Intent()
                .setAction("com.renmeren.show.toast.noti")
                .putExtra("type", "")
                .putExtra("message", message)
                .putExtra("pop_type", 0))
        }

        /**
         * Same flow as the string overload, with the text first resolved from the resource id.
         */
        fun showToast(context: Context?, str_id: Int) {
            val str: String? = context?.getString(str_id)
            if (sToast != null)
                sToast!!.setText(str)
            else
                sToast = Toast.makeText(context, str, Toast.LENGTH_SHORT)
            sToast!!.show()

            context!!.sendBroadcast(Intent()
                .setAction("com.renmeren.show.toast.noti")
                .putExtra("type", "")
                .putExtra("message", str)
                .putExtra("pop_type", 0))
        }

        /**
         * True only for the seven listed play types; the match is exact and case-sensitive.
         */
        fun isVideoType(pPlayType: String): Boolean {
            when (pPlayType) {
                "VIDEO",
                "YOUTUBE",
                "SYMPHONY",
                "SYMPHONY_PREMIUM",
                "CONCERT_HALL_VIDEO",
                "TIDAL_VIDEO",
                "BUGS_MV" -> return true
            }
            return false
        }

        /**
         * hdmi 가 연결되어 있는지 리턴함
         */
        fun isHdmiSwitchSet(): Boolean {
            var hdmi = false
            // Tries the virtual switch path first and falls back to the class path when that file
            // does not exist.
            var f = File("/sys/devices/virtual/switch/hdmi/state")
            if (!f.exists())
                f = File("/sys/class/switch/hdmi/state")
            // Any read or parse failure leaves the result false, so a missing file counts as not
            // connected.
            try {
                val scanner = Scanner(f)
                val state = scanner.nextInt()
                scanner.close()
                if (state > 0)
                    hdmi = true
            } catch (e: Exception) {
            }

            return hdmi
        }

        /**
         * Zero or less gives 00:00, and under an hour gives mm:ss, so 125 gives 02:05. Otherwise
         * the result is hh:mm:ss: for 3725 the minute is 62, the hour 1, the remaining minutes 2
         * and the seconds 3725-3600-120=5, which gives 01:02:05.
         */
        fun secToTime(paramLong: Long): String {
            var retStr: String

            val second = paramLong.toInt()
            if (second > 0) {
                val minute = second / 60
                if (minute < 60) {
                    val strSecond = second % 60
                    retStr = unitFormat(minute) + ":" + unitFormat(strSecond)
                } else {
                    val hour = minute / 60
                    // More than 99 hours would not fit two digits, so the output is capped.
                    if (hour > 99)
                        return "99:59:59"

                    val strMinute = minute % 60
                    retStr = unitFormat(hour) + ":" + unitFormat(strMinute) + ":" + unitFormat(second - hour * 3600 - strMinute * 60)
                }
            } else {
                retStr = "00:00"
            }

            return retStr
        }

        fun unitFormat(i: Int): String {
            // Pads 0 to 9 with a leading zero; other values, negatives included, are printed
            // unchanged.
            return if (i in 0..9) "0$i" else "" + i
        }

        /**
         * Deletes every file under the directory, which defaults to the app cache dir, and
         * recurses into subdirectories; the directories themselves are kept.
         */
        @JvmStatic
        fun clearApplicationCache(context: Context, dir: File?) {
            var mDir = dir
            if (mDir == null)
                mDir = context.cacheDir
            if (mDir == null)
                return

            val children: Array<File> = mDir.listFiles()
            try {
                for (i in children.indices)
                {
                    if (children[i].isDirectory)
                        clearApplicationCache(context, children[i])
                    else
                        children[i].delete()
                }
            } catch (e: Exception) { }
        }

        fun findRootCause(t: Throwable): Throwable {
            var t = t
            // Stops at a throwable that has no cause or is its own cause.
            while (t.cause != null && t.cause != t) {
                t = t.cause!!
            }
            return t
        }

        // AES key derived from the SHA-256 hash of a fixed passphrase
        fun getDeviceKey(): SecretKeySpec {

            // SHA-256 yields 32 bytes, so copyOf(32) keeps the whole digest and the key is 256
            // bits; every call returns an equal key.
            return SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest("DEVICE_KEY_PASSPHRASE".toByteArray(Charsets.UTF_8)).copyOf(32), "AES")
        }

        /**
         * Returns the text after the first colon of the first thumbnail entry that contains value,
         * so "large:abc" with value "large" gives "abc". Without a colon, indexOf gives -1 and the
         * whole entry comes back. The result is null when the item is null, has no thumbnails or
         * nothing matches.
         */
        fun getThumbnailItemStr(pItem: CurrentStateItem?, value: String?) : String? {
            var retStr : String? = null
            if (pItem != null) {
                if (pItem.thumbnail != null && pItem.thumbnail.size > 0) {
                    for (item in pItem.thumbnail) {
                        if (item?.contains(value!!) == true) {
                            retStr = item.substring(item.indexOf(":")+1, item.length)
                            break
                        }
                    }
                }
            }
            return retStr
        }

        /**
         * Util관련 함수 끝
         */
    }
}
