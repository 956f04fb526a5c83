// Stand-in for ShareSDK, which no registry serves: the name of a platform to share to.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
