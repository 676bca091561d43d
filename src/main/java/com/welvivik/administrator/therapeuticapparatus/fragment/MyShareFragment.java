/*
 * Shows the user's latest treatment mode, strength and today's count against a goal from the
 * server, and shares a screenshot with a link to social platforms. initInfo reads mode, strength
 * and today's count from local share preferences. Each onStart sends a network request whose reply
 * supplies the goal, link and text, builds the link from those local values and redraws through
 * setInfo. The lists built in initData are indexed by mode, so they must exist before setInfo
 * runs. Tapping the share icon opens a popup whose buttons route back to onClick, which takes a
 * screenshot and sends it through the share SDK or the WeChat API.
 */
package com.welvivik.administrator.therapeuticapparatus.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.administrator.therapeuticapparatus.MyApplication;
import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.internet.http.Config;
import com.welvivik.administrator.therapeuticapparatus.internet.http.JsonResult;
import com.welvivik.administrator.therapeuticapparatus.internet.http.OnHttpResult;
import com.welvivik.administrator.therapeuticapparatus.internet.share.ShareManager;
import com.welvivik.administrator.therapeuticapparatus.internet.share.ShareResult;
import com.welvivik.administrator.therapeuticapparatus.model.Share;
import com.welvivik.administrator.therapeuticapparatus.model.User;
import com.welvivik.administrator.therapeuticapparatus.util.BitmapUtil;
import com.welvivik.administrator.therapeuticapparatus.util.SPUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ScreenShotUtil;
import com.welvivik.administrator.therapeuticapparatus.util.ShareType;
import com.welvivik.administrator.therapeuticapparatus.util.TimeUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享 fragment*/

public class MyShareFragment extends Fragment implements View.OnClickListener {

    private Activity mActivity;
    private User mUser;
    /**
     * Display names indexed by mode. mImgModes and mImgModePics hold the matching icon and picture
     * in the same order, ten entries each.
     */
    private ArrayList<String> mModes;
    private ArrayList<Integer> mImgModes;
    private ArrayList<Integer> mImgModePics;
    private TextView mTxtComplete;
    private LinearLayout mLytCompleteCount;
    private ImageView mImgShare, mImgIcon;
    private TextView mTxtUsrId, mTxtNickName, mTxtMode, mTxtStrength, mTxtCount, mTxtGoal;
    private ImageView mImgMode;
    private ImageView mImgModePic;
    /**
     * Share picker created by showShare. It is null until the share icon is first tapped, and
     * onClick dismisses it after a platform is chosen.
     */
    private PopupWindow popupWindow;

    /**
     * mode, strength and count stay 0 when nothing is stored. goal stays 0 until the server
     * answers, and setInfo treats 0 as unknown.
     */
    private int mode, strength, count, goal;
    /**
     * Link, share text and a third URL filled in from the server reply. All are null until a reply
     * with code "100" arrives, so a share made before then carries no link or text.
     */
    private String myUrl, myDescribe, myWeiboUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_share, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        MyApplication application = (MyApplication) mActivity.getApplication();
        // mUser must be set before initView writes the id and nickname, and before getShareInfo in
        // onStart reads the user id.
        mUser = application.getCurrentUser();
        // initData and initView must run before initInfo, because setInfo indexes the lists and
        // writes to the views they set up.
        initData();
        initView();
        initInfo();
    }

    @Override
    public void onStart() {
        // The share info is fetched again every time the fragment starts. The reply arrives
        // asynchronously, fills goal and the share fields, and setInfo then shows the goal.
        getShareInfo();
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        MyApplication application = (MyApplication) mActivity.getApplication();
        // The user is read again so that profile edits made elsewhere show here. Unlike the
        // profile tab, a null id or nickname is passed straight to setText.
        mUser = application.getCurrentUser();
        setUserInfo();
    }

    private void setUserInfo() {
        mTxtUsrId.setText(mUser.getUserId());
        mTxtNickName.setText(mUser.getNickName());
        // With no icon, the image already shown is left in place.
        if (mUser.getIcon() != null)
            mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(mUser.getIcon()));
    }

    /**
     * The three lists must keep the same length and order, because mode indexes all of them; e.g.
     * mode 3 picks the fourth entry of each.
     */
    private void initData() {
        mModes = new ArrayList<String>();
        mModes.add(getString(R.string.model_auto));
        mModes.add(getString(R.string.model_zhenjiu));
        mModes.add(getString(R.string.model_chuida));
        mModes.add(getString(R.string.model_tuina));
        mModes.add(getString(R.string.model_rounie));
        mModes.add(getString(R.string.model_jing));
        mModes.add(getString(R.string.model_jian));
        mModes.add(getString(R.string.model_yao));
        mModes.add(getString(R.string.model_guanjie));
        mModes.add(getString(R.string.model_jianfei));

        mImgModes = new ArrayList<Integer>();
        mImgModes.add(R.mipmap.mode_quangongneng);
        mImgModes.add(R.mipmap.mode_zhenjiu);
        mImgModes.add(R.mipmap.mode_chuida);
        mImgModes.add(R.mipmap.mode_tuina);
        mImgModes.add(R.mipmap.mode_rounie);
        mImgModes.add(R.mipmap.mode_jing);
        mImgModes.add(R.mipmap.mode_jian);
        mImgModes.add(R.mipmap.mode_yao);
        mImgModes.add(R.mipmap.mode_guanjie);
        mImgModes.add(R.mipmap.mode_jianfei);

        mImgModePics = new ArrayList<Integer>();
        mImgModePics.add(R.mipmap.auto_img);
        mImgModePics.add(R.mipmap.zhenjiu_img);
        mImgModePics.add(R.mipmap.chuida_img);
        mImgModePics.add(R.mipmap.anmo_img);
        mImgModePics.add(R.mipmap.rounie_img);
        mImgModePics.add(R.mipmap.jing_img);
        mImgModePics.add(R.mipmap.jian_img);
        mImgModePics.add(R.mipmap.yao_img);
        mImgModePics.add(R.mipmap.guanjie_img);
        mImgModePics.add(R.mipmap.jianfei_img);
    }

    private void initView() {
        mLytCompleteCount = (LinearLayout) mActivity.findViewById(R.id.lyt_count_complete);
        mTxtComplete = (TextView) mActivity.findViewById(R.id.txt_complete);
        mImgModePic = (ImageView) mActivity.findViewById(R.id.img_mode_pic);
        mImgShare = (ImageView) mActivity.findViewById(R.id.img_share);
        mImgShare.setOnClickListener(this);

        mImgIcon = (ImageView) mActivity.findViewById(R.id.img_icon_share);
        mTxtUsrId = (TextView) mActivity.findViewById(R.id.txt_user_share);
        mTxtNickName = (TextView) mActivity.findViewById(R.id.txt_nickname_share);
        mTxtMode = (TextView) mActivity.findViewById(R.id.txt_model_share);
        mImgMode = (ImageView) mActivity.findViewById(R.id.img_mode_share);
        mTxtStrength = (TextView) mActivity.findViewById(R.id.txt_strength_share);
        mTxtCount = (TextView) mActivity.findViewById(R.id.txt_count_share);
        mTxtGoal = (TextView) mActivity.findViewById(R.id.txt_goal_share);

        mTxtUsrId.setText(mUser.getUserId());
        mTxtNickName.setText(mUser.getNickName());
        if (mUser.getIcon() != null)
            mImgIcon.setImageBitmap(BitmapUtil.getInstance().toRoundBitmap(mUser.getIcon()));
    }

    private void initInfo() {
        // Each value is stored as a string. A stored value that is not a decimal integer makes
        // parseInt throw NumberFormatException.
        String sMode = SPUtil.getInstance(mActivity).getShareInfo(ShareType.MODE);
        if (sMode != null)
            mode = Integer.parseInt(sMode);
        String sStrength = SPUtil.getInstance(mActivity).getShareInfo(ShareType.STRENGTH);

        if (sStrength != null)
            strength = Integer.parseInt(sStrength);

        String sCountTime = SPUtil.getInstance(mActivity).getShareInfo(ShareType.COUNT_TIME);

        // The stored count is used only when it was saved on the same day, compared through
        // getDayTime strings. A count saved yesterday, or a missing timestamp, leaves count at 0.
        if (sCountTime != null)
            if (TimeUtil.getInstance().getDayTime(Long.parseLong(sCountTime)).equals(
                    TimeUtil.getInstance().getDayTime(System.currentTimeMillis()))) {
                count = SPUtil.getInstance(mActivity).getShareInfo(ShareType.COUNT) == null ?
                        0 : Integer.parseInt(SPUtil.getInstance(mActivity).getShareInfo(ShareType.COUNT));
            }

        // Draws the local values now. goal is still 0 at this point, so the goal text is not
        // written until the server reply calls setInfo again.
        setInfo();
    }

    private void getShareInfo() {
        ShareManager shareManager = new ShareManager();
        shareManager.getShareInfo(Config.Method.GET_SHARE_INFO, mUser.getUserId(), new OnHttpResult() {
            @Override
            public void onSucceed(JsonResult content) {
                ShareResult shareResult = (ShareResult) content;
                // Only result code "100" updates anything. Any other code leaves the fields and
                // the screen unchanged, and onFailed does nothing.
                if ("100".equals(shareResult.getCode())) {
                    goal = shareResult.getShare().getGoal();
                    // The link is the server URL with pairs joined by "&" appended to it. For base
                    // B, user u1, mode 2, strength 8, goal 30 and count 12, it becomes
                    // "B&ID=u1&mode=2&strength=8&goal=30&count=12". A count above the goal is sent
                    // as -1.
                    StringBuilder url = new StringBuilder(shareResult.getShare().getUrl());
                    url.append("&").append("ID").append("=")
                            .append(mUser.getUserId()).append("&")
                            .append("mode").append("=").append(mode).append("&")
                            .append("strength").append("=").append(strength).append("&")
                            .append("goal").append("=").append(goal).append("&")
                            .append("count").append("=").append(count > goal ? -1 : count);
                    myUrl = url.toString();
                    myDescribe = shareResult.getShare().getDescribe();
                    myWeiboUrl = shareResult.getShare().getWeiboUrl();
                    setInfo();
                }
            }

            @Override
            public void onDecode() {

            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public JsonResult parser(String entity) {
                Log.d("test", "share----------------->" + entity);
                ShareResult shareResult = null;
                // A missing key, a wrong type or an empty result_info array throws JSONException,
                // and then null is returned instead of a partial result.
                try {
                    shareResult = new ShareResult();
                    JSONObject object = new JSONObject(entity);
                    shareResult.setCode(object.getString("result_code"));
                    JSONArray array = object.getJSONArray("result_info");
                    JSONObject jsonObject = array.getJSONObject(0);
                    Share share = new Share();
                    // Describe holds several texts separated by "|", and one is picked at random
                    // on each fetch; e.g. "a|b|c" yields a, b or c.
                    String[] describes = jsonObject.getString("Describe").split("\\|");
                    share.setDescribe(describes[new Random().nextInt(describes.length)]);
                    share.setUrl(jsonObject.getString("URL"));
                    // The server's SumCount becomes the goal that setInfo compares count against.
                    share.setGoal(jsonObject.getInt("SumCount"));
                    share.setWeiboUrl(jsonObject.getString("DownloadURL"));
                    shareResult.setShare(share);
                } catch (JSONException e) {
                    e.printStackTrace();
                    shareResult = null;
                }
                return shareResult;
            }
        });
    }

    private void setInfo() {
        // mode must be 0 to 9; any other value makes get throw IndexOutOfBoundsException.
        mTxtMode.setText(mModes.get(mode));
        mImgMode.setBackgroundResource(mImgModes.get(mode));
        mImgModePic.setImageResource(mImgModePics.get(mode));
        // Integer arithmetic multiplies before dividing, so the remainder is dropped only once.
        // For example, strength 8 gives 360 / 36 = 10, shown as "10V", and strength 10 gives 450 /
        // 36 = 12.
        mTxtStrength.setText(strength * 45 / 36 + "V");
        // When the goal is known and reached, the count row is swapped for the completion text. An
        // unknown goal of 0 always shows the count row.
        if (goal > 0 && count >= goal) {
            mLytCompleteCount.setVisibility(View.GONE);
            mTxtComplete.setVisibility(View.VISIBLE);
        } else {
            mLytCompleteCount.setVisibility(View.VISIBLE);
            mTxtComplete.setVisibility(View.GONE);
            mTxtCount.setText(count + "");
        }
        // The goal text keeps whatever the layout set until a positive goal arrives.
        if (goal > 0)
            mTxtGoal.setText(goal + "");

    }

    @Override
    public void onClick(View v) {
        // The screenshot and the share action are built on every tap, including the share icon and
        // the cancel button, before the switch picks the target.
        String url = ScreenShotUtil.getInstance(mActivity).screenShot();
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        ShareAction shareAction = new ShareAction(getActivity())
                .withText(myDescribe)
                .withTitle("移动健康专家")
                .withTargetUrl(myUrl)
                .withMedia(new UMImage(getActivity(), bitmap));
        shareAction.setCallback(new MyUMShareListener());

        // The share icon returns right after opening the popup. The cancel button matches no case
        // and falls through to the dismiss below.
        switch (v.getId()) {
            case R.id.img_share:
                showShare();
                return;
            case R.id.qq:
                // These three go through the share SDK, which reports the outcome to
                // MyUMShareListener.
                shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                break;
            case R.id.qzone:
                shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                break;
            case R.id.sina:
                shareAction.setPlatform(SHARE_MEDIA.SINA).share();
                break;
            case R.id.wxcircle:
                // Both WeChat cases build the request directly with the WeChat API and differ only
                // in scene: the timeline here, a single chat in the next case.
                WXImageObject imageObject = new WXImageObject(bitmap);
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), MyApplication.wxAppId, true);
                api.registerApp(MyApplication.wxAppId);
                // If WeChat is not installed, a toast is shown and the method returns without
                // dismissing the popup.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = myUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "移动健康专家";
                msg.mediaObject = imageObject;
                msg.description = myDescribe;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The tag is "img" followed by the current millisecond clock, so two requests get
                // different tags unless they fall in the same millisecond.
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                break;
            case R.id.wechat:
                WXImageObject imageObjectwechat = new WXImageObject(bitmap);
                IWXAPI wechat = WXAPIFactory.createWXAPI(getActivity(), MyApplication.wxAppId, true);
                wechat.registerApp(MyApplication.wxAppId);
                if (!wechat.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpagewechat = new WXWebpageObject();
                webpagewechat.webpageUrl = myUrl;
                WXMediaMessage msgwechat = new WXMediaMessage(webpagewechat);
                msgwechat.mediaObject = imageObjectwechat;
                msgwechat.title = "移动健康专家";
                msgwechat.description = myDescribe;
                SendMessageToWX.Req reqwechat = new SendMessageToWX.Req();
                reqwechat.transaction = buildTransaction("img");
                reqwechat.message = msgwechat;
                reqwechat.scene = SendMessageToWX.Req.WXSceneSession;
                wechat.sendReq(reqwechat);
                break;
        }
        // The null check covers taps made before showShare has ever created the popup.
        if (popupWindow != null)
            popupWindow.dismiss();

    }

    /**
     * Builds a per-request tag: the type followed by the current time in milliseconds, or the bare
     * time when type is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void showShare() {

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.share_layout, null);
        // Passing true for focusable lets the popup take touches and the back key.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 显示窗口
        popupWindow.showAtLocation(getView().getRootView(),
                Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        // Together with the background drawable set above, this lets a touch outside the popup
        // close it.
        popupWindow.setOutsideTouchable(true);
        // Every button routes back to this fragment's onClick, which dismisses popupWindow after
        // handling the tap.
        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.qzone).setOnClickListener(this);
        view.findViewById(R.id.sina).setOnClickListener(this);
        view.findViewById(R.id.wxcircle).setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);
    }

    /**
     * Shows the share SDK's outcome as a toast, naming the platform through toPlatformString.
     */
    public class MyUMShareListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), toPlatformString(platform) + " 分享成功啦",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), toPlatformString(platform) + " 分享失败啦",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), toPlatformString(platform) + " 分享取消了",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * cast share media to it's related string in Chinese.
     *
     * @param platform 分享的目标平台
     * @return 分享的目标平台对应的中文描述
     */
    private String toPlatformString(SHARE_MEDIA platform) {
        // Platforms other than the five listed map to an empty name, so the toast then shows only
        // the status text.
        return platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "微信朋友圈"
                : platform == SHARE_MEDIA.SINA ? "新浪"
                : platform == SHARE_MEDIA.QZONE ? "QQ空间"
                : platform == SHARE_MEDIA.WEIXIN ? "微信"
                : platform == SHARE_MEDIA.QQ ? "QQ" : "";
    }

}
