/*
 * Carries one play-state snapshot between processes as a Parcelable. The sender fills it through
 * the setters, writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a copy by
 * reading them back in that same order through the Parcel constructor. The two String lists are
 * never null: their initializers and setters always leave a list in place, so a receiver can
 * iterate them without checks.
 */
package com.renmeren.remotecontrol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The play state that the device's apps and this service exchange: the "currentState" extra of
 * ACTION_DISPLAY_CURRENT_STATE_CHANGE and ACTION_ROSE_PLAY_TYPE_CHANGE, the "play.state" extra
 * and the IRemoteCallback argument. Duration and position are numbers held as Strings.
 */
public class CurrentStateItem implements Parcelable {
    private String playType;
    private String titleName;
    private String artistName;
    private String albumName;
    private String trackInfo;
    private String duration;
    private String curPosition;
    private int buf;
    private int ui_state;
    private boolean playing;
    private boolean hdmiOn;
    private boolean server;
    /**
     * Initialized here so that the Parcel constructor has a list to read into and the getters
     * never return null.
     */
    private ArrayList<String> thumbnail = new ArrayList<>();
    private ArrayList<String> tempArr = new ArrayList<>();

    public CurrentStateItem() {
    }

    /**
     * Reads fields by position, so this order must mirror writeToParcel exactly. Moving or adding
     * a field on one side only shifts every later value; for example, buf would be read from
     * ui_state's slot.
     */
    protected CurrentStateItem(Parcel in) {
        playType = in.readString();
        titleName = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        trackInfo = in.readString();
        duration = in.readString();
        curPosition = in.readString();
        buf = in.readInt();
        ui_state = in.readInt();
        // Booleans travel as ints: any nonzero value reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        playing = in.readInt() != 0;
        hdmiOn = in.readInt() != 0;
        server = in.readInt() != 0;
        // Fills the list created by the field initializer rather than assigning a new one.
        in.readStringList(thumbnail);
        in.readStringList(tempArr);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a String field that was never set arrives as null on the
        // other side.
        dest.writeString(playType);
        dest.writeString(titleName);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(trackInfo);
        dest.writeString(duration);
        dest.writeString(curPosition);
        dest.writeInt(buf);
        dest.writeInt(ui_state);
        dest.writeInt(playing ? 1 : 0);
        dest.writeInt(hdmiOn ? 1 : 0);
        dest.writeInt(server ? 1 : 0);
        dest.writeStringList(thumbnail);
        dest.writeStringList(tempArr);
    }

    @Override
    public int describeContents() {
        // 0 because the item carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this through the field named CREATOR when unparceling, for example from an
     * Intent extra, so renaming it breaks every receiver.
     */
    public static final Creator<CurrentStateItem> CREATOR = new Creator<CurrentStateItem>() {
        @Override
        public CurrentStateItem createFromParcel(Parcel in) {
            return new CurrentStateItem(in);
        }

        @Override
        public CurrentStateItem[] newArray(int size) {
            return new CurrentStateItem[size];
        }
    };

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(String curPosition) {
        this.curPosition = curPosition;
    }

    public int getBuf() {
        return buf;
    }

    public void setBuf(int buf) {
        this.buf = buf;
    }

    public int getUi_state() {
        return ui_state;
    }

    public void setUi_state(int ui_state) {
        this.ui_state = ui_state;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setHdmiOn(boolean hdmiOn) {
        this.hdmiOn = hdmiOn;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this item.
     */
    public ArrayList<String> getThumbnail() {
        return thumbnail;
    }

    /**
     * A null argument becomes an empty list, keeping the non-null rule that the parcel code relies
     * on.
     */
    public void setThumbnail(ArrayList<String> thumbnail) {
        this.thumbnail = thumbnail != null ? thumbnail : new ArrayList<>();
    }

    public ArrayList<String> getTempArr() {
        return tempArr;
    }

    public void setTempArr(ArrayList<String> tempArr) {
        this.tempArr = tempArr != null ? tempArr : new ArrayList<>();
    }
}
