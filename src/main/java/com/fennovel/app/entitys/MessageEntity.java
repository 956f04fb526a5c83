/*
 * Holds one device record message: identifying text (id, user, device, record type, file name,
 * size, key, download address), numeric type, status, duration and timestamp values, and UI state
 * for playback, sharing, edit-mode selection and the list row it is bound to. Every accessor reads
 * or writes a single field with no checks or conversions, so callers own any validation. Reference
 * fields other than avinfo start null until set.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.device.adapter.DeviceRecordAdapter;

public class MessageEntity {

    private String id;
    private String username;
    private String device;
    private String recordType;
    /**
     * Size is kept as text; nothing here parses or checks it.
     */
    private String fsize;
    private String key;
    private String fname;
    /**
     * 消息类型
     */
    private int stype = 0;

    /**
     * 时间戳
     */
    private long timestamps;

    /**
     * 备注信息
     */
    private String notes;

    /**
     * 任务状态
     */
    private int status = -1;

    /**
     * 视频时长
     */
    private int duration;

    /**
     * Starts as an empty string rather than null, so getAvinfo returns "" until setAvinfo stores
     * another value.
     */
    private String avinfo = "";

    // 显示分享
    public boolean isShowShareIcon = false;

    private boolean isPlaying = false;
    /**
     * Read and written only through getDownloadRUL and setDownloadRUL; no format check is applied.
     */
    private String downloadRUL;


    // 上一次是否播放过
    private boolean hasPlayed = true;

    // 是否可以播放下一条
    private boolean playNext = true;


    /**
     * Holds the adapter row holder passed to setHolder, tying this entity to a list view; it stays
     * null until set.
     */
    private DeviceRecordAdapter.ViewHoder holder;


    // 编辑状态下是否选中
    private boolean isChecked = false;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFsize() {
        return fsize;
    }

    public void setFsize(String fsize) {
        this.fsize = fsize;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * isHasPlayed and hasPlayed return the same field, which starts true, so both getters always
     * agree.
     */
    public boolean isHasPlayed() {
        return hasPlayed;
    }

    public DeviceRecordAdapter.ViewHoder getHolder() {
        return holder;
    }

    public void setHolder(DeviceRecordAdapter.ViewHoder holder) {
        this.holder = holder;
    }

    public void setHasPlayed(boolean hasPlayed) {
        this.hasPlayed = hasPlayed;
    }

    /**
     * Leaves every field at its declared default: stype 0, status -1, duration and timestamps 0,
     * avinfo "", hasPlayed and playNext true, the other flags false.
     */
    public MessageEntity() {

    }

    public boolean hasPlayed() {
        return hasPlayed;
    }

    public void setPlayNext(boolean playNext) {
        this.playNext = playNext;
    }

    public boolean isPlayNext() {
        return playNext;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDownloadRUL() {
        return downloadRUL;
    }

    public void setDownloadRUL(String downloadRUL) {
        this.downloadRUL = downloadRUL;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getAvinfo() {
        return avinfo;
    }

    public void setAvinfo(String avinfo) {
        this.avinfo = avinfo;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
