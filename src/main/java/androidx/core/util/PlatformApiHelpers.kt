/*
 * Most functions here forward one call to an Android platform API, so callers reach colors,
 * notification channels, shortcuts, window-insets animations and content-info builders through
 * plain top-level functions. None of them holds state. Each result comes straight from the
 * platform object or static method it wraps, and exceptions from those calls reach the caller
 * unchanged. The color helpers use two encodings: an ARGB Int in sRGB, and a packed Long that
 * carries its own color space. The cast helpers turn an untyped value into a nullable platform
 * type.
 */
package androidx.core.util

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.Person
import android.content.ClipData
import android.content.IntentSender
import android.content.LocusId
import android.content.pm.PackageInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import android.graphics.Insets
import android.graphics.drawable.Icon
import android.location.LocationRequest
import android.os.OutcomeReceiver
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsetsAnimation
import android.view.animation.Interpolator

/**
 * The Long is a packed color, such as one from packArgb or convertArgb, not an ARGB Int.
 * Color.luminance throws for a color whose space does not use the RGB model.
 */
fun luminanceOf(l: Long) = Color.luminance(l)

fun componentOf(color: Color, i: Int) = color.getComponent(i)

fun packedToArgb(l: Long) = Color.toArgb(l)

fun disabledReasonOf(info: ShortcutInfo) = info.disabledReason

fun colorToArgb(color: Color) = color.toArgb()

/**
 * Packs an sRGB ARGB Int into a Long tagged with the sRGB color space. packedToArgb turns it back
 * into an Int, converting to sRGB first when the packed color is in another space.
 */
fun packArgb(i: Int) = Color.pack(i)

/**
 * Unlike packArgb, the result is expressed in the given color space, so its packed components can
 * differ from the input's.
 */
fun convertArgb(i: Int, space: ColorSpace) = Color.convert(i, space)

fun convertPacked(l: Long, space: ColorSpace) = Color.convert(l, space)

fun findNotificationChannel(manager: NotificationManager, channelId: String) = manager.getNotificationChannel(channelId)

/**
 * Asks for the channel specific to the given conversation id under channelId, rather than the
 * parent channel alone.
 */
fun findNotificationChannelInGroup(manager: NotificationManager, channelId: String, conversationId: String) = manager.getNotificationChannel(channelId, conversationId)

fun findNotificationChannelGroup(manager: NotificationManager, groupId: String) = manager.getNotificationChannelGroup(groupId)

fun createShortcutResultIntent(manager: ShortcutManager, info: ShortcutInfo) = manager.createShortcutResultIntent(info)

fun getLocusId(info: ShortcutInfo) = info.locusId

fun setLocusId(builder: ShortcutInfo.Builder, id: LocusId) = builder.setLocusId(id)

fun setLongLived(builder: ShortcutInfo.Builder, z: Boolean) = builder.setLongLived(z)

fun setPersons(builder: ShortcutInfo.Builder, persons: Array<Person>) = builder.setPersons(persons)

fun signingInfoOf(info: PackageInfo) = info.signingInfo

/**
 * The arguments are width, height, pixel config, whether the bitmap has alpha, and the color space
 * the bitmap is tagged with.
 */
fun createBitmap(i: Int, i1: Int, config: Bitmap.Config, z: Boolean, space: ColorSpace) = Bitmap.createBitmap(i, i1, config, z, space)

fun valueOfArgb(i: Int) = Color.valueOf(i)

fun valueOfPacked(l: Long) = Color.valueOf(l)

fun convertColor(color: Color, space: ColorSpace) = color.convert(space)

fun colorSpaceOf(l: Long) = Color.colorSpace(l)

/**
 * A null passes through as null, while a non-null value of another type throws ClassCastException.
 * asLocationRequest and asOutcomeReceiver work the same way.
 */
fun asHeaderDecodedListener(o: Any?) = o as ImageDecoder.OnHeaderDecodedListener?

fun createAdaptiveIcon(bitmap: Bitmap) = Icon.createWithAdaptiveBitmap(bitmap)

fun asLocationRequest(o: Any?) = o as LocationRequest?

fun asOutcomeReceiver(o: Any?) = o as OutcomeReceiver<*, *>?

fun newParamsBuilder(paint: TextPaint) = PrecomputedText.Params.Builder(paint)

/**
 * The Int is the content source handed to the builder along with the clip data.
 */
fun newContentInfoBuilder(data: ClipData, i: Int) = ContentInfo.Builder(data, i)

/**
 * Starts a builder filled from an existing ContentInfo, so a copy can differ in single fields.
 */
fun copyContentInfoBuilder(info: ContentInfo) = ContentInfo.Builder(info)

/**
 * The first Insets is the lower bound of the animation and the second is the upper bound.
 */
fun newBounds(insets: Insets, insets1: Insets) = WindowInsetsAnimation.Bounds(insets, insets1)

/**
 * The Int is a mask of inset types and the Long is the duration in milliseconds. A null
 * interpolator is passed through as is.
 */
fun newAnimation(i: Int, interpolator: Interpolator?, l: Long) = WindowInsetsAnimation(i, interpolator, l)

fun fontVariationSettingsOf(paint: TextPaint) = paint.fontVariationSettings

fun listChannelGroups(manager: NotificationManager) = manager.notificationChannelGroups

/**
 * The Int is a mask of match flags that selects which kinds of shortcuts the manager returns.
 */
fun listShortcuts(manager: ShortcutManager, i: Int) = manager.getShortcuts(i)

fun noOp() {}

fun createChannel(manager: NotificationManager, channel: NotificationChannel) = manager.createNotificationChannel(channel)

fun createChannelGroup(manager: NotificationManager, group: NotificationChannelGroup) = manager.createNotificationChannelGroup(group)

fun deleteChannel(manager: NotificationManager, channelId: String) = manager.deleteNotificationChannel(channelId)

fun createChannels(manager: NotificationManager, list: List<NotificationChannel>) = manager.createNotificationChannels(list)

fun pushDynamicShortcut(manager: ShortcutManager, info: ShortcutInfo) = manager.pushDynamicShortcut(info)

fun removeLongLivedShortcuts(manager: ShortcutManager, list: List<String>) = manager.removeLongLivedShortcuts(list)

/**
 * Passing null clears any callback set earlier on the view.
 */
fun setAnimationCallback(view: View, callback: WindowInsetsAnimation.Callback?) = view.setWindowInsetsAnimationCallback(callback)

fun isSrgb(l: Long) = Color.isSrgb(l)

fun isCached(info: ShortcutInfo) = info.isCached

fun isPinShortcutSupported(manager: ShortcutManager) = manager.isRequestPinShortcutSupported

/**
 * When the sender is not null, it is notified after the pin request succeeds.
 */
fun requestPinShortcut(manager: ShortcutManager, info: ShortcutInfo, sender: IntentSender?) = manager.requestPinShortcut(info, sender)

fun alphaOf(l: Long) = Color.alpha(l)

fun listChannels(manager: NotificationManager) = manager.getNotificationChannels()

fun noOpAlt() {}

fun deleteChannelGroup(manager: NotificationManager, groupId: String) = manager.deleteNotificationChannelGroup(groupId)

fun createChannelGroups(manager: NotificationManager, list: List<NotificationChannelGroup>) = manager.createNotificationChannelGroups(list)

/**
 * Reads the color space stored in the packed Long. The red, green and blue helpers below likewise
 * read components from a packed Long.
 */
fun isWideGamut(l: Long) = Color.isWideGamut(l)

fun redOf(l: Long) = Color.red(l)

fun greenOf(l: Long) = Color.green(l)

fun blueOf(l: Long) = Color.blue(l)
