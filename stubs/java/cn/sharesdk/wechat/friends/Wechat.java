// Stand-in for ShareSDK, which no registry serves: the name of a platform to share to.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
