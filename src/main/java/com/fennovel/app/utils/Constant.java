/*
 * Holds server hosts, web paths, app identifiers and feature switches as static fields shared
 * across the app. Most remote endpoints come as a release and test pair. The relative paths such
 * as the agreement paths carry no host, so callers must join them to a host before use. The
 * entries that end with an open query parameter also need a value appended.
 */
package com.fennovel.app.utils;

//常量
public class Constant {
  //服务器
  public static String API_HOST = "http://app.tracker.example/";//外网
  /**
   * Test counterpart of the release API host. Fields without final, like this one, can be
   * reassigned at runtime, so readers see whatever value was last stored.
   */
  public static String TEST_HOST = "http://tujunsat.devcloud.example/";
  public static String TAKE_HOST = "http://203.0.113.20:8180/";
  public static String ICON_HOST = "http://o7ofi5uz3.bkt.clouddn.com/";//属性图标路径
  public static String GOODS_DEVICEPATH = "http://app.simshop.example/app/tqIndex?userinfo=";// 商品跳转
  public static String GOODS_DEVICEPATH_TEST = "http://appsat.simshop.example/sim-web-app/app/tqIndex?userinfo=";//商品测试
  public static String GOODS_NEW_DEVICEPATH = "http://newapp.simshop.example";// 商品跳转
  public static String GOODS_NEW_DEVICEPATH_TEST = "http://wechatsat.i.devcloud.example";// 商品跳转测试
  public static String GOODS_LIST_PATH = "http://shop.devcloud.example";// 商品列表跳转
  /**
   * Unlike most hosts here this one is final, so it is a compile-time constant that callers cannot
   * switch at runtime.
   */
  public static final String GOODS_LIST_PATH_TEST = "http://mallsat.devcloud.example";//test
  public static final String APP_TYPE = "";
  public static final String EDITION_TYPE = "15";//不同版本添加
  public static final String APP_NAME = "tuqiang";
  public static  String MAP_TYPE="baidu";
  public static String MEATHD_NAME="trackDevice";
  /**
   * Base for update downloads; UPDATE_PATH_TEST below is its final test counterpart.
   */
  public static String UPDATE_PATH = "http://down.devcloud.example/";
  //测试
  public static final String UPDATE_PATH_TEST = "http://downloadsat.devcloud.example/";
  public static final String UMENG_KEY = "";
  public static String IMG_HOST = "http://statics.tracker.example/";//外网
  public static String IMG_HOST_TEST = "http://staticssat.devcloud.example/";//测试
  public static String SHARE_TRACK_URL = "http://share.tracker.example";//外网


  /*******************微信支付 AppId begin*********************/
  public static final String WEIXIN_PAY_APPID = "YOUR_WEIXIN_PAY_APPID"; //用于支付参数
  /*******************微信支付 AppId end*********************/

  /*******************广告 AppId begin*********************/
  public static final String AD_APPID = "YOUR_AD_APPID";
  public static final String AD_ADUNITID = "YOUR_AD_UNIT_ID";
  public static final String AD_APPNAME = "tuqiang";
  /*******************广告 AppId end*********************/


  public static String SHARE_URL = "http://download.devcloud.example/webDown/tuqiang";
  //  隐私协议接口
  public static final String PRIVACY_AGREEMENT_PATH = "api/share?ver=2&method=userConceal&edition=";

  /**
   * Relative path ending in an open edition parameter, so callers must prepend a host and append
   * the edition value before requesting it.
   */
  public static final String TQ_AGREEMENT_PATH = "api/share?ver=2&method=traceAgreement&custom=1&edition=";
  //  系统通知
  public static final String SYSTEM_NOTICE_RLEASE = "http://203.0.113.10:9080/download/notice?action=GET";
  public static final String SYSTEM_NOTICE_TEST = "http://172.16.0.116:8691/download/notice?action=GET";
  /**
   * Same share method as TQ_AGREEMENT_PATH, but without the custom and edition parameters.
   */
  public static final String AGREEMENT_PATH = "api/share?ver=2&method=traceAgreement";


  public static final String BAI_DU_TTS_APP_ID = "YOUR_BAIDU_TTS_APP_ID";
  //语言提示
  public static final String LANGUAGE_PATH = "http://down.devcloud.example/";
  public static final String LANGUAGE_PATH_TEST = "http://download.devcloud.example/";

  //广告
  //正式环境
  public static String ADVERTISEMENT_PATH = "http://ads.tracker.example/ad/list?account=";
  //测试环境
  public static final String ADVERTISEMENT_PATH_TEST = "http://ads.tracker.example/ad/list?account=";

  //  AppId
  public static final String TTSAppID = "YOUR_TTS_APP_ID";
  //默认语言
  public static final String DEFAUL_LANGUAGE = "zh_ALL";
  //  是否显示广告
  public static final boolean SHOW_ADVERTISEMENT = false;
}
