// Stand-in for ShareSDK, which no registry serves: the name of a platform to share to.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
