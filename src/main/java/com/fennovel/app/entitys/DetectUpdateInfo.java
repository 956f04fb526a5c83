package com.fennovel.app.entitys;

/** A released version of the app: its numbers, date, notes, download and whether the update is forced ("1"). */
public class DetectUpdateInfo {
    public String versionCode;
    public String versionNo;
    public String creationDate;
    public String newContent;
    public String upgradeIdentity;
    public String downUrl;
    public String fileName;
}
