// Stand-in for ShareSDK, which no registry serves: the name of a platform to share to.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
