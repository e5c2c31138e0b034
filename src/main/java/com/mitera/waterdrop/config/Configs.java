/*
 * Holds the app's server endpoint URLs, each made by appending a path to BASE_URL, which is read
 * once from a system property when the class loads. It also holds protocol type codes, messaging
 * host settings, debug flags and device identity state. The static block runs once at class load,
 * after every URL constant above it has its value, and fills noneTokenList with full endpoint
 * URLs. Init must run with an Activity before uniqid or version is read. It works out a device
 * identifier, saves it in the app's shared preferences when it changed, then calls initVersion to
 * save the app version. Until then both fields stay null.
 */
package com.mitera.waterdrop.config;

import android.app.Activity;
import android.text.TextUtils;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量配置
 *
 */
public class Configs {


    //运营服-正式 (a setting: the system property waterdrop.base_url points it elsewhere)
    public static final String BASE_URL = System.getProperty("waterdrop.base_url", "https://api.service.example");

    public static final String APP_ID      = "YOUR_APP_ID";
    public static final String Secret_Key  = "YOUR_SECRET_KEY";

    /**
     * Public and not final, so any code can reassign this value at run time.
     */
    public static String Non_Token_Value                    = "non_Token_Value";
    /**
     * Starts null and is filled by the static block below; being public and not final, other code
     * may replace or change it.
     */
    public static List<String> noneTokenList                = null;

    //发送验证码
    public static final String WD_REQ_SEND_CODE = BASE_URL + "/api/activecode/send";

    //注册账号
    public static final String WD_REQ_REGISTER = BASE_URL + "/api/user/register";

    //登录
    public static final String WD_REQ_LOGIN = BASE_URL + "/api/user/login";

    //第三方登录
    public static final String WD_REQ_THIRD_LOGIN = BASE_URL + "/api/user/thirdLogin";

    //修改密码
    public static final String WD_REQ_CHANGE_PWD = BASE_URL + "/api/user/changePassword";

    //忘记密码
    public static final String WD_REQ_FORGET_PWD = BASE_URL + "/api/user/forgetPassword";

    //绑定手机号
    public static final String WD_REQ_BIDN = BASE_URL + "/api/user/bind";


    //更新行业
    public static final String WD_REQ_UP_INDUSTRY = BASE_URL + "/api/user/updateIndustry";

    //更新公司名字
    public static final String WD_REQ_UP_COMP_NAEM = BASE_URL + "/api/user/updateCompany";

    //更新行业, 公司
    public static final String WD_REQ_UP_INDUSTRY_COMPANY = BASE_URL + "/api/user/updateIndustryCompany";


    //注销
    public static final String WD_REQ_LOGOUT = BASE_URL + "/api/user/logout";

    //配置
    public static final String WD_REQ_CONFIG = BASE_URL + "/api/config/get";

    //获取配置
    public static final String WD_REQ_CONFIG_GET = BASE_URL + "/api/config/get";

    //获取列表广告
    public static final String WD_REQ_AD_BANNER = BASE_URL + "/api/ad/getBannerList";


    //检查更新
    public static final String WD_REQ_UPGRADE_GET = BASE_URL + "/api/upgrade/get";

    //上传文件
    public static final String WD_REQ_FILE_UPLOAD = BASE_URL + "/api/file/upload";

    //填写公司名称
    public static final String WD_REQ_COMPANY_GETNAMELIST = BASE_URL + "/api/company/getNameList";

    //关注公司
    public static final String WD_REQ_COMPANY_FOLLOW = BASE_URL + "/api/company/follow";

    //取消关注公司
    public static final String WD_REQ_COMPANY_UNFOLLOW = BASE_URL + "/api/company/unfollow";

    //关注列表
    public static final String WD_REQ_COMPANY_FOLLOWLIST = BASE_URL + "/api/company/followList";


    //下边是具体的接口变量定义

    //---------------------------- 帖子接口 -------------------------------------------
    //添加帖子
    public static final String WD_REQ_POST_ADD = BASE_URL + "/api/post/add";

    //删除帖子
    public static final String WD_REQ_POST_DELETE = BASE_URL + "/api/post/delete";

    //获取帖子列表
    public static final String WD_REQ_POST_LIST = BASE_URL + "/api/post/list";

    //已关注公司帖子列表
    public static final String WD_REQ_POSTLIST_COMPANY = BASE_URL + "/api/post/listByCompany";

    //行业帖子列表
    public static final String WD_REQ_POSTLIST_INDUSTRY = BASE_URL + "/api/post/listByIndustry";

    //话题帖子列表
    public static final String WD_REQ_POSTLIST_TOPIC = BASE_URL + "/api/post/listByTopic";

    //热门帖子
    public static final String WD_REQ_POST_HOTLIST = BASE_URL + "/api/post/hotlist";

    //帖子详情
    public static final String WD_REQ_POST_DETAIL = BASE_URL + "/api/post/detail";

    //帖子点赞
    public static final String WD_REQ_POST_FAVOUR = BASE_URL + "/api/post/favour";


    //帖子取消点赞
    public static final String WD_REQ_POST_UNFAVOUR = BASE_URL + "/api/post/unfavour";

    //帖子添加评论
    public static final String WD_REQ_ADD_COMMENT = BASE_URL + "/api/post/addComment";

    //评论列表
    public static final String WD_REQ_COMMENT_LIST = BASE_URL + "/api/post/commentList";

    //评论删除接口
    public static final String WD_REQ_POST_COMMENT_DELETE = BASE_URL + "/api/post/commentDelete";

    //评论打赏
    public static final String WD_REQ_CARD_BARRAGE = BASE_URL + "/api/post/cardBarrage";

    //帖子投票
    public static final String WD_REQ_POST_VOTE = BASE_URL + "/api/post/vote";

    //投票统计
    public static final String WD_REQ_POST_VOTE_STATISTICS = BASE_URL + "/api/post/voteStatistics";

    //打卡接口
    public static final String WD_REQ_POST_PUNCH_CARD = BASE_URL + "/api/post/punchCard";

    //是否有新内容
    public static final String WD_REQ_POST_HAS_NEW = BASE_URL + "/api/post/hasNew";

    //与我相关的帖子
    public static final String WD_REQ_POST_ABOUT_ME_LIST = BASE_URL + "/api/post/listAboutMe";

    //获取和我相关的节点的帖子
    public static final String WD_REQ_LIST_OF_ME_BY_TOPIC = BASE_URL + "/api/post/listOfMeByTopic";

    //--------------------------话题接口-------------------------------------

    //创建话题
    public static final String WD_REQ_TOPIC_ADD = BASE_URL + "/api/topic/add";

    //关注接口
    public static final String WD_REQ_TOPIC_FOLLOW = BASE_URL + "/api/topic/follow";

    //取消关注
    public static final String WD_REQ_TOPIC_UNFOLLOW = BASE_URL + "/api/topic/unfollow";

    //推荐话题列表
    public static final String WD_REQ_TOPIC_RECOMMENDLIST = BASE_URL + "/api/topic/recommendList";

    //获取全部最新话题列表
    public static final String WD_REQ_TOPIC_LATESTLIST = BASE_URL + "/api/topic/latestList";

    //热门话题列表
    public static final String WD_REQ_TOPIC_HOTLIST = BASE_URL + "/api/topic/hotList";

    //获取创建的话题列表
    public static final String WD_REQ_TOPIC_CREATELIST = BASE_URL + "/api/topic/createList";

    //话题关注列表
    public static final String WD_REQ_TOPIC_FOLLOWLIST = BASE_URL + "/api/topic/followList";

    //话题更新介绍接口
    public static final String WD_REQ_TOPIC_DESC_UPDATE = BASE_URL + "/api/topic/descUpdate";

    //查看话题列表
    public static final String WD_REQ_TOPIC_VIEW_LIST = BASE_URL + "/api/topic/viewList";

    //话题查询列表
    public static final String WD_REQ_TOPIC_SEARCH = BASE_URL + "/api/topic/search";


    //话题参与删除
    public static final String WD_REQ_TOPIC_REMOVE_PARTAKE = BASE_URL + "/api/topic/removePartake";

    //话题统计
    public static final String WD_REQ_TOPIC_STATISTICS = BASE_URL + "/api/topic/statistics";

    //----------------------通知接口-----------------------------

    //通知列表
    public static final String WD_REQ_NOTIFY_LIST = BASE_URL + "/api/notify/list";

    //标为已读
    public static final String WD_REQ_NOTIFY_READ = BASE_URL + "/api/notify/read";

    //--------------------------Xinge接口-----------------------------
    //更新Token
    public static final String WD_REQ_XINGE_TOKEN = BASE_URL + "/api/xinge/updateToken";

    //--------------------------登录批处理接口-------------------------

    //登录批处理
    public static final String WD_REQ_LOGIN_BATCH_RUN = BASE_URL + "/api/batch/loginBatchRun";

    //第三方登录获取登录数据接口
    public static final String WD_REQ_THIRD_OSSLOGIN = BASE_URL + "/api/user/thirdOssLogin";


    //---------------公用的转发接口---------------------------
    //公用的转发接口
    public static final String WD_REQ_BATCH_RUN = BASE_URL + "/api/batch/batchRun";

    //--------------统计接口---------------
    //统计分享
    public static final String WD_REQ_STATISTICS_SHARE = BASE_URL + "/api/statistics/share";

    //---------------常规接口--------------------------
    //测试删除用户数据
    public static final String WD_TEST_DELETE_USER = BASE_URL + "/api/test/deleteUser";


    //不需要token的接口
    static{
        // The field initialiser above runs first in textual order, so on class load the list is
        // still null here and this branch builds it.
        if(null == noneTokenList){
            noneTokenList = new ArrayList<String>();
            // Entries are complete URL strings, so a contains check matches only the same base and
            // path. WD_REQ_CONFIG also matches through WD_REQ_CONFIG_GET, since the two strings
            // are equal.
            noneTokenList.add(WD_REQ_SEND_CODE);
            noneTokenList.add(WD_REQ_REGISTER);
            noneTokenList.add(WD_REQ_LOGIN);
            noneTokenList.add(WD_REQ_THIRD_LOGIN);
            noneTokenList.add(WD_REQ_FORGET_PWD);
            noneTokenList.add(WD_REQ_UPGRADE_GET);
            noneTokenList.add(WD_REQ_COMPANY_GETNAMELIST);
            noneTokenList.add(WD_REQ_CONFIG_GET);
            noneTokenList.add(WD_REQ_THIRD_OSSLOGIN);
            noneTokenList.add(WD_REQ_FILE_UPLOAD);
            // Only the shared batch endpoint is listed; WD_REQ_LOGIN_BATCH_RUN, on a different
            // path, is not in the list.
            noneTokenList.add(WD_REQ_BATCH_RUN);


        }
    }


    //----------------------Int 常量定义区域-------------------------

    public static final String PROTOCOL_VERSION = "1.2";

    /**
     * Protocol type codes run from 1 to 5, one distinct value per constant, so each code maps back
     * to exactly one name.
     */
    public static final int PROTOCOL_MESSAGE = 1;  //消息协议
    public static final int PROTOCOL_PRESENCE = 2; //状态协议
    public static final int PROTOCOL_IQ = 3;       //IQ
    public static final int PROTOCOL_IQRESPONSE = 4;
    public static final int PROTOCOL_SYNC = 5;      //同步协议


    //--------------------------------------------系统参数定义完毕-----------------------------------------------------//

    public static final String MQTT_HOST = "chat.messaging.example";
    public static final int    MQTT_BROKER_PORT = 2345;
    /**
     * A separate mutable flag, false by default and not derived from DEBUG.
     */
    public static boolean UMengDebug = false;

    /**
     * Protected, so only subclasses and classes in this package can switch it; code elsewhere
     * reads it through isDebug.
     */
    protected static boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }


    /**
     * Null until Init runs; after that it holds the IMEI, a stored identifier, or a time-based
     * one.
     */
    public static String uniqid;
    /**
     * Null until initVersion runs, either directly or through Init.
     */
    public static String version;

    public static void initVersion(Activity act){
        // Takes the version from SystemUtils and copies it to the preference key "version" so it
        // can be read without an Activity.
        version = SystemUtils.getVersion(act);
        // commit writes synchronously on the calling thread and its boolean result is ignored, so
        // the stored value is in place when this returns unless the write failed.
        App.getSharePref().edit().putString("version", version).commit();
    }

    /**
     * 初始化参数配置
     */
    public static void Init(Activity act) {
        // When no IMEI is available, the stored uniqid is reused; the current time in milliseconds
        // is used only when nothing is stored yet, so the identifier stays the same across launches.
        uniqid = SystemUtils.getIMEI(act);
        // Worked case: with no IMEI and a stored uniqid of "42", uniqid becomes "42". On a first
        // launch with no IMEI and nothing stored, it becomes the current millisecond count as
        // text.
        if (TextUtils.isEmpty(uniqid)) {
            uniqid = App.getSharePref().getString("uniqid", String.valueOf(System.currentTimeMillis()));
        }

        // Reads the stored value again with an empty default, so a new time-based id differs from
        // it and is saved, while a reused stored id matches and is not rewritten.
        String spUid = App.getSharePref().getString("uniqid", "");
        // An IMEI that appears for the first time or differs from the stored one replaces the
        // saved value, so the stored id follows the IMEI whenever one is available.
        if (!spUid.equals(uniqid)) {
            //设备标识变化时保存新的值
            App.getSharePref().edit().putString("uniqid", uniqid).commit();
        }

        // The version is refreshed on every Init call, whether or not the identifier changed, and
        // only after uniqid is settled and saved.
        initVersion(act);

    }

}
