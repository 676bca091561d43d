/*
 * String constants for the two request endpoints on each of two hosts, plus the Method class of
 * name strings of the kind the managers post in the "method" form field.
 */
package com.welvivik.administrator.therapeuticapparatus.internet.http;

/**
 * 提供配置消息
 */
public class Config {
    /**
     * This pair points at a private-range host; every manager shown here posts only to
     * BASE_URL_INTERNET.
     */
    public static final String BASE_URL = "http://"+"192.168.8.39:8001" + "/Info/User.aspx?";
    public static final String ADDRESS_URL = "http://"+"192.168.8.39:8001" + "/Info/Address.aspx?";
    /**
     * Each URL ends in "?" with an empty query, because the managers send their fields in the POST
     * form body, not the query string.
     */
    public static final String BASE_URL_INTERNET = "http://"+"service.example" + "/Info/User.aspx?";
    public static final String ADDRESS_URL_INTERNET = "http://"+"service.example" + "/Info/Address.aspx?";

    /**
     * 网络连接的方法
     */
    public static final class Method {

        //用户登录
        public static final String LOGIN = "UserLogin";
        //发送验证码
        public static final String SEND_CODE = "CreateCode";
        //修改密码
        public static final String UPDATE_PW = "UpdatePWD";
        //提交医疗器械状态( login )
        public static final String COMMIT_STATE_LOGIN = "InsertUserStateRecordInfo";
        //提交医疗器械状态( unlogin )
        public static final String COMMIT_STATE_UNLOGIN = "InsertDeviceStateRecordInfo";
        //修改用户信息
        public static final String UPDATE_INFO = "UpdateUserBaseInfo";
        //获取照片
        public static final String GET_PHOTO = "GetPhoto";
        //修改手机号码
        public static final String CHANGE_PHONE = "ChangePhone";
        //上传图片地址
        public static final String UPLOAD_PICTURES = "UploadPictures";
        //上传设备信息
        public static final String COMMIT_DEVICE = "Device";
        //分享给好友
        public static final String GET_SHARE_INFO = "Partake";
        //获取省
        public static final String GET_PROVINCE = "GetProvince";
        //获取城市
        public static final String GET_CITY = "GetCity";

    }
}
