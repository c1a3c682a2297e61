/*
 * Bridges the game's SdkFacade calls to the Matrix game-center library and the TorchAd ad library
 * through one singleton reached by Instance(). sdkInitialized must run first with the Application
 * context. onCreate then stores the builder whose paymentResultListener the pay callbacks use,
 * builds one interstitial and one reward-video wrapper per configured placement, and sends an
 * enterServer stat event. Later show calls look those wrappers up by placeId, and banner calls
 * reuse one tagged container on the activity's decor view. Lifecycle and activity-result callbacks
 * are passed straight to Matrix, while pay bookkeeping lives in a private preferences file keyed
 * "feeId:requestId" that query scans and the pay callbacks prune.
 */
package com.support.module.qihoo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.shell.TorchAd;
import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.SdkFacade;
import com.android.client.UserCenterListener;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.sdk.SdkConfig;
import com.support.module.qihoo.payment.QihooPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class QihooFacade implements SdkFacade {
    private static final String TAG = QihooFacade.class.getName();
    /**
     * Created when the class loads; the private constructor keeps this the only instance, and
     * Instance() returns it.
     */
    private static final QihooFacade _instance = new QihooFacade();
    private final JSONObject _me = new JSONObject();
    private boolean _enabled = false;
    private JSONObject _data = null;
    private Context context = null;
    private HashMap<String, String> _productId2Idx = null;
    /**
     * Set by pay once a fee passes its first check, and cleared by each of the cancel, failure and
     * success callbacks; a pay call made while it is set is reported as canceled.
     */
    private boolean isPaying = false;
    private JSONObject _paymentData = null;
    private boolean _isLogin = false;
    /**
     * Keyed by placeId and filled in onCreate, so a placement listed twice in the config keeps
     * only the wrapper built last.
     */
    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    private Map<String, RewardVideoAd> rewardVideoAdMap = new HashMap<>();
    /**
     * Stored by onCreate; the pay callbacks read its paymentResultListener, so calling them before
     * onCreate throws a NullPointerException.
     */
    private AndroidSdk.Builder builder;
    /**
     * Keys in this preferences file are "feeId:requestId" and values are Boolean flags, where
     * false means the request has not been checked yet.
     */
    private static final String UNCHECK_PAYREQUESTID_FILE = "pay_request_ids";

    @Override
    public void sdkInitialized(Context context) {
        // The cast requires the Application context; passing an Activity or any other Context
        // throws ClassCastException.
        Matrix.initInApplication((Application) context);
        TorchAd.initSdk(context, SdkConfig.config().getString("torchad_appkey"), true, false);
    }

    private QihooFacade() {

    }

    @Override
    public void onCreate(Activity activity, JSONObject data, AndroidSdk.Builder builder) {
        this.builder = builder;
        // checkSelfPermission and requestPermissions exist only from API 23; earlier releases
        // grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }

        // The callback acts only on function code 258, the same code getSwitchAccountIntent sets,
        // and responds by opening the switch-account screen through doSdkSwitchAccount.
        Matrix.setActivity(activity, new CPCallBackMgr.MatrixCallBack() {

                    @Override
                    public void execute(Context ctx, int functionCode, String result) {

                        // 258: 切换账号
                        if (functionCode == 258) {
                            doSdkSwitchAccount(false);
                        }
                    }
                },
                false);
        // Builds one wrapper per placement of every full-screen ad entry, so later show calls can
        // find each one by placeId.
        for (SdkConfig.AdEntity adEntity : SdkConfig.config().fulls.values()) {
            for (SdkConfig.AdEntity.PlacementEntity placementEntity : adEntity.ads) {
                buildAndLoadFullAd(placementEntity.placeId);
            }
        }

        // Each RewardVideoAd starts loading in its constructor, so reward videos begin loading
        // during onCreate.
        for (SdkConfig.AdEntity adEntity : SdkConfig.config().videos.values()) {
            for (SdkConfig.AdEntity.PlacementEntity placementEntity : adEntity.ads) {
                loadAndBuildRewardVideoAd(placementEntity.placeId);
            }
        }

        // Sent once setup is done; onQuit later sends the matching exit event with the same stored
        // role id.
        doSdkGetUserInfoByCP("enterServer");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so nothing is requested when both are
        // already held.
        List<String> lackedPermission = new ArrayList<>();
        Activity activity = SdkEnv.getActivity();
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() != 0) {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that the activity's permission result arrives with.
            activity.requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Launches the switch-account screen through Matrix; its callback ignores the returned data.
     */
    protected void doSdkSwitchAccount(boolean isLandscape) {
        Intent intent = getSwitchAccountIntent(isLandscape);
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        };
        Matrix.invokeActivity(SdkEnv.getActivity(), intent, callback);
    }

    /**
     * Builds the ContainerActivity intent with function code 258 and the auto-login switch hidden;
     * isLandscape is passed as the orientation flag.
     */
    private Intent getSwitchAccountIntent(boolean isLandscape) {
        Intent intent = new Intent(SdkEnv.getActivity(), ContainerActivity.class);
        intent.putExtra("show_autologin_switch", false);
        intent.putExtra("screen_orientation", isLandscape);
        intent.putExtra("function_code", 258);
        return intent;
    }

    private void buildAndLoadFullAd(String placeId) {
        // The null listener is replaced by showFullAd before each show.
        InterstitialAd interstitialAd = new InterstitialAd(SdkEnv.getActivity(), placeId, null);
        interstitialAdMap.put(placeId, interstitialAd);
    }

    private void loadAndBuildRewardVideoAd(String placeId) {
        RewardVideoAd rewardVideoAd = new RewardVideoAd(SdkEnv.getActivity(), placeId, null);
        rewardVideoAdMap.put(placeId, rewardVideoAd);
    }

    @Override
    public void login(UserCenterListener loginHandler) {
        SdkLog.log("game login: begin");
    }

    public void logout() {
        _isLogin = false;
    }

    public boolean isLogin() {
        return _isLogin;
    }

    public JSONObject me() {
        return _me;
    }

    @Override
    public void track(String label) {

    }

    @Override
    public void track(String category, String action) {

    }

    @Override
    public void track(String label, String category, String action, int value) {

    }

    @Override
    public void track(String category, Map<String, Object> data) {

    }

    /**
     * Scans every entry of the pay request file. A negative feeId queries each unchecked entry;
     * otherwise only the first unchecked entry whose fee id matches is queried, and the scan stops
     * there. Example: with "5:abc"=false and "7:def"=false, query(-1) calls query(5, "abc") and
     * query(7, "def"), while query(7) calls only query(7, "def").
     */
    public void query(int feeId) {
        // just check if there are request failed
        boolean noPayCheck = true;
        SharedPreferences uncheckRequestIds = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        Map<String, ?> allIds = uncheckRequestIds.getAll();
        for (Map.Entry<String, ?> entry : allIds.entrySet()) {

            if (entry == null) {
                continue;
            }

            Object idValue = entry.getValue();
            // Entries holding true, or holding a non-Boolean value, are skipped and do not count
            // as pending.
            if (idValue != null && idValue instanceof Boolean) {
                boolean hasCheck = ((Boolean) idValue).booleanValue();
                if (!hasCheck) {
                    // Any unchecked entry clears the flag, even one whose fee id does not match,
                    // so the log line below appears only when nothing is pending.
                    noPayCheck = false;

                    // format is "feeId:requestId"
                    String key = entry.getKey();
                    // Only the text before the first colon is parsed; a non-numeric prefix makes
                    // parseInt throw NumberFormatException out of query, and index [1] takes only
                    // the text up to a second colon.
                    String fId = key.split(":")[0];
                    int id = Integer.parseInt(fId);
                    if (feeId < 0) {
                        query(id, key.split(":")[1]);
                    }
                    else if (feeId == id) {
                        query(id, key.split(":")[1]);
                        break;
                    }
                }
            }
        }
        if (noPayCheck) {
            SdkLog.log("Process query: no pay to check");
        }
    }

    private void addRequestIdToCache(int feeId, String requestId) {

        SharedPreferences uncheckRequestIds = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        // Stores the key as unchecked; commit writes the change synchronously before returning.
        String key = feeId + ":" + requestId;
        uncheckRequestIds.edit().putBoolean(key, false).commit();
        uncheckRequestIds.edit().commit();
    }

    private void removeCacheRequestId(int feeId, String requestId) {

        SharedPreferences uncheckRequestIds = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        // requestId may be null, which gives a key such as "5:null"; removing a key that is not
        // stored leaves the file unchanged.
        String key = feeId + ":" + requestId;
        uncheckRequestIds.edit().remove(key).commit();
        uncheckRequestIds.edit().commit();
    }

    private void query(int feeId, String transId) {

    }

    public int pay(int feeId) {

        // A fee id missing from the payment config returns -1 at once, with no listener callback.
        if (!SdkConfig.config().payment.fees.containsKey(String.valueOf(feeId))) {
            return -1;
        }
        try {
            // A pay already in progress makes this call report a cancel for the new fee id.
            if (isPaying) {
                onPayCancel(feeId, null);
                SdkLog.log("[pay] 提交支付取消，请等待上次支付完成！" + feeId);
                return -1;
            }
            isPaying = true;

            if (SdkConfig.config().payment == null || !SdkConfig.config().payment.fees.containsKey(String.valueOf(feeId))) {
                onPayFailure(feeId, null, -1);
                SdkLog.log("[pay] 该计费点没有配置或者没有数据，请检查！" + feeId);
                return -1;
            }
            SdkConfig.PaymentEntity.FeeEntity entity = SdkConfig.config().payment.fees.get(String.valueOf(feeId));
        }
        catch (Exception e) {
            e.printStackTrace();
            onPayFailure(feeId, null, -2);
            return -1;
        }

        return -1;
    }

    /**
     * Each result callback notifies the listener if one is set and logs. It then clears isPaying
     * and drops the fee's cache entry. The three callbacks differ mainly in the listener method
     * they call, and onPayFailure also writes the error code to logcat.
     */
    private void onPayCancel(int feeId, String requestId) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentCanceled(feeId);
            SdkLog.log("[pay] 提交支付取消！" + feeId);
        }
        isPaying = false;
        removeCacheRequestId(feeId, requestId);
    }

    private void onPayFailure(int feeId, String requestId, int errorcode) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentFail(feeId);
            String msg = "[pay] 提交支付失败！" + feeId + ", errorCode = " + errorcode;
            SdkLog.log(msg);
            Log.e("pay", msg);
        }
        removeCacheRequestId(feeId, requestId);
        isPaying = false;
    }

    private void onPaySuccess(int feeId, String requestId) {
        if (builder.paymentResultListener != null) {
            builder.paymentResultListener.onPaymentSuccess(feeId);
            SdkLog.log("[pay] 提交支付成功！" + feeId);
        }
        removeCacheRequestId(feeId, requestId);
        isPaying = false;
    }

    /**
     * Kills the current process at once instead of finishing activities.
     */
    public void destroy() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean hasEnabled() {
        return _enabled;
    }

    public void showNativeBanner(String placeId, int type, int bannerPosition) {
    }

    public void closeNativeBanner(String placeId) {
    }

    @Override
    public void showBanner(String placeId, int bannerPosition) {
        Activity activity = SdkEnv.getActivity();
        FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // map banner position codes to gravity, bottom center otherwise
        switch (bannerPosition) {
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 7:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                break;
        }
        // Example: position 3 gives top center, while position 4, or any value not listed, keeps
        // the bottom-center default.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        // The container is found by its "ad_banner" tag, so repeated calls reuse one view: the
        // first call adds it to the decor view, and later calls make it visible and apply the new
        // gravity.
        ViewGroup adContainer = fl.findViewWithTag("ad_banner");
        if (adContainer == null) {
            adContainer = new FrameLayout(activity);
            adContainer.setTag("ad_banner");
            fl.addView(adContainer, params);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setLayoutParams(params);
        }
    }

    @Override
    public void loadFullAd(String placeId, AdListener listener) {

    }

    @Override
    public void showFullAd(String placeId, AdListener listener) {
        // An unknown placeId only logs, and the listener gets no callback.
        if (!interstitialAdMap.containsKey(placeId)) {
            Log.d(TAG, "PlaceID: " + placeId + " not defined");
            return;
        }
        InterstitialAd interstitialAd = interstitialAdMap.get(placeId);
        // Replaces any earlier listener on the shared wrapper, so only the latest caller hears
        // about this show.
        interstitialAd.setListener(listener);
        interstitialAd.show();

    }

    @Override
    public void showRewardAd(String placeId, AdListener listener) {
        // Same lookup as in showFullAd, made against the reward-video map.
        if (!rewardVideoAdMap.containsKey(placeId)) {
            Log.d(TAG, "PlaceID: " + placeId + " not defined");
            return;
        }
        RewardVideoAd rewardVideoAd = rewardVideoAdMap.get(placeId);
        rewardVideoAd.setListener(listener);
        rewardVideoAd.show();
    }

    public void closeBanner() {
        Activity activity = SdkEnv.getActivity();
        FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
        ViewGroup adContainer = fl.findViewWithTag("ad_banner");
        if (adContainer != null) {
            // Hidden rather than removed, so showBanner finds the same tagged container and shows
            // it again.
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void pauseGame() {
    }

    public void savePlayerInfo(String playerId, String playerName, String playerRoleName, String serverId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = SdkEnv.getActivity();
        // Forwards the result with the current SdkEnv activity, not with an activity passed in.
        Matrix.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Opens the Matrix exit screen with function code 2050 and the orientation flag set to false.
     */
    @Override
    public void onQuit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(SdkEnv.getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
                    // The exit stat event is sent before the result is parsed, so it goes out even
                    // when data is not valid JSON.
                    doSdkGetUserInfoByCP("exit");
                    JSONObject jsonRes = new JSONObject(data);
                    // optInt returns 0 when "which" is missing, and that falls into the default
                    // case; only 2 ends the process with System.exit.
                    int which = jsonRes.optInt("which");
                    switch (which) {
                        case 2:
                            System.exit(0);
                            break;
                        case 1:
                        case 3:
                        default:
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Matrix.invokeActivity(SdkEnv.getActivity(), intent, callback);
    }

    /**
     * The lifecycle callbacks from here on forward each activity event to Matrix unchanged.
     */
    @Override
    public void onResume(Activity activity) {
        Matrix.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Matrix.onStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Matrix.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Matrix.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Matrix.destroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Matrix.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Activity activity = SdkEnv.getActivity();
        Matrix.onNewIntent(activity, intent);
    }

    public static QihooFacade Instance() {
        return _instance;
    }

    public void doSdkPay(boolean isLandscape, int feeId) {
        // Only fee ids 1025, 1035 and 1036 produce pay info. Any other id opens no pay screen.
        QihooPayInfo qihooPayInfo = getQihooPayInfo(false, feeId);
        if (qihooPayInfo == null) {
            return;
        }
        // getPayIntent already sets function_code in the bundle, and the extra set here holds the
        // same feeId.
        Intent intent = getPayIntent(isLandscape, qihooPayInfo, feeId);
        intent.putExtra("function_code", feeId);
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        };
        Matrix.invokeActivity(SdkEnv.getActivity(), intent, callback);
    }

    /**
     * Copies each QihooPayInfo field into the bundle under its own key, with feeId as the function
     * code.
     */
    protected Intent getPayIntent(boolean isLandscape, QihooPayInfo qihooPayInfo, int feeId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());
        bundle.putString("amount", qihooPayInfo.getMoneyAmount());
        bundle.putString("product_name", qihooPayInfo.getProductName());
        bundle.putString("product_id", qihooPayInfo.getProductId());
        bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
        bundle.putString("app_name", qihooPayInfo.getAppName());
        bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
        bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
        bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
        bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
        bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
        bundle.putInt("function_code", feeId);
        Intent intent = new Intent(SdkEnv.getActivity(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The two separate checks give the same result, so fee ids 1025, 1035 and 1036 all build
     * identical pay info, and any other id returns null.
     */
    protected QihooPayInfo getQihooPayInfo(boolean isLandscape, int feeId) {
        QihooPayInfo qihooPayInfo = null;
        if (feeId == 1025) {
            qihooPayInfo = getQihooPay(getPayAmountForAliOrWeiXin());
        }
        if (feeId == 1036 || feeId == 1035) {
            qihooPayInfo = getQihooPay(getPayAmountForAliOrWeiXin());
        }
        return qihooPayInfo;
    }

    /**
     * Protected so a subclass can change the amount; here it is always "1".
     */
    protected String getPayAmountForAliOrWeiXin() {
        return "1";
    }

    /**
     * Fills every field with a fixed value except the amount, and sets the exchange rate to "1".
     */
    private static QihooPayInfo getQihooPay(String payAmount) {
        QihooPayInfo qihooPayInfo = new QihooPayInfo();
        qihooPayInfo.setQihooUserId("");
        qihooPayInfo.setMoneyAmount(payAmount);
        qihooPayInfo.setExchangeRate("1");
        qihooPayInfo.setProductName("");
        qihooPayInfo.setProductId("100");
        qihooPayInfo.setNotifyUri("http://mgame.360.cn/gamecp/status");
        qihooPayInfo.setAppName("");
        qihooPayInfo.setAppUserName("");
        qihooPayInfo.setAppUserId("1888");
        qihooPayInfo.setAppExt1("");
        qihooPayInfo.setAppExt2("");
        qihooPayInfo.setAppOrderId("");
        return qihooPayInfo;
    }

    /**
     * The role id is generated once from a random UUID and stored in the "_uid" preferences, so
     * every later event from this install reuses it; commit writes it before the event is sent.
     */
    protected void doSdkGetUserInfoByCP(String type) {
        Activity activity = SdkEnv.getActivity();
        SharedPreferences sp = activity.getSharedPreferences("_uid", Activity.MODE_PRIVATE);
        final String roleId;
        if (sp.contains("__qihoo_role_uid")) {
            roleId = sp.getString("__qihoo_role_uid", "");
        } else {
            roleId = UUID.randomUUID().toString();
            sp.edit().putString("__qihoo_role_uid", roleId).commit();
        }
        HashMap<String, String> params = new HashMap<>();
        // 事件类型，如 enterServer、exit
        params.put("type", type);
        // Every field except type and roleid is a constant.
        params.put("zoneid", "0");
        params.put("zonename", "无");
        params.put("roleid", roleId);
        params.put("rolename", "无");
        params.put("professionid", "0");
        params.put("profession", "无");
        params.put("gender", "无");
        params.put("professionroleid", "0");
        params.put("professionrolename", "无");
        params.put("rolelevel", "0");
        params.put("power", "0");
        params.put("vip", "0");
        params.put("balance", "0");
        params.put("partyid", "0");
        params.put("partyname", "无");
        params.put("partyroleid", "0");
        params.put("partyrolename", "无");
        params.put("friendlist", "无");
        params.put("ranking", "无");
        Matrix.statEventInfo(SdkEnv.getActivity(), params);
    }

    private void initPayment() {
    }
}
