// Stand-in for ShareSDK, which no registry serves: the name of a platform to share to.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
