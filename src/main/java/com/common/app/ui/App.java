/*
 * Boots the application process: onCreate stores the singleton and main-thread helper, then
 * initialises analytics, the media player, the upload HTTP stack, Rong push and IM, the logger,
 * Adjust and Facebook, and last installs an HTTP response cache. IM setup adds a receive listener,
 * a user info provider and a connection-status listener that drives reconnect and logout. It also
 * registers custom message types and swaps the default IMKit extension module for a filtered one.
 * The static fields are set only in onCreate, so the static getters and the runOnMain methods
 * depend on it having run.
 */
package com.common.app.ui;

import android.app.Activity;
import android.app.Application;
import android.net.http.HttpResponseCache;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.common.app.AppConfig;
import com.common.app.R;
import com.common.app.common.CommonHelper;
import com.common.app.event.Label;
import com.common.app.im.FilteredExtensionModule;
import com.common.app.im.ImMessageReceiver;
import com.common.app.im.RongImHelper;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.GiftMessage;
import com.common.app.im.message.GiftMessageProvider;
import com.common.app.im.message.LiveMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.network.session.UserPrefs;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.media.imagechoose.util.FileUtils;
import com.umeng.commonsdk.UMConfigure;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {

    /**
     * Assigned in onCreate and null before the Application object is created, so early static
     * callers get null.
     */
    static App instance;
    private static CommonHelper commonHelper;

    public static App getInstance() {
        return instance;
    }

    public static CommonHelper getCommonHelper() {
        return commonHelper;
    }

    /**
     * Forwards to commonHelper, so calling this or runOnMainDelayed before onCreate throws
     * NullPointerException.
     */
    public void runOnMain(Runnable runnable) {
        commonHelper.post(runnable);
    }

    public void runOnMainDelayed(Runnable runnable, long delayMillis) {
        commonHelper.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.orhanobut.logger.Logger.d("loading App onOpenCamera");
        // Assigned before the SDK calls below, so code they trigger through getInstance gets this
        // object rather than null.
        instance = this;
        com.faceunity.b_2.a(instance);
        commonHelper = new CommonHelper();
        UMConfigure.init(instance, UMConfigure.DEVICE_TYPE_PHONE, null);
        AliVcMediaPlayer.init(getApplicationContext());
        //初始化Http就好
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        // 配置推送
        RongPushClient.setPushConfig(new PushConfig.Builder()
                // 小米
                .enableMiPush(getString(R.string.mi_push_app_id), getString(R.string.mi_push_app_key))
                .enableFCM(true)
                .build());
        // 初始化IM
        RongIM.init(instance);
        // 设置消息接收监听者
        RongIM.setOnReceiveMessageListener(new ImMessageReceiver(instance));
        // 设置用户信息提供者
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // 获取用户信息
                RongImHelper.fetchUserInfo(userId);
                // Returns null, so IMKit gets no user info from this call;
                // RongImHelper.fetchUserInfo is started for the id instead, and the true flag
                // below asks IMKit to cache user info.
                return null;
            }
        }, true);

        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                onConnectionStatusChanged(status);
            }
        });
        // 注册礼物消息
        RongIM.registerMessageType(GiftMessage.class);
        // Only GiftMessage gets a display template here; the other types are registered without
        // one.
        RongIM.registerMessageTemplate(new GiftMessageProvider());
        // 注册通话消息
        RongIM.registerMessageType(CallMessage.class);
        RongIM.registerMessageType(CallGiftMessage.class);
        RongIM.registerMessageType(CallTipsMessage.class);
        // 推送消息
        RongIM.registerMessageType(PushMessage.class);
        // 直播间消息
        RongIM.registerMessageType(LiveMessage.class);

        // 替换 IMKit 扩展功能
        replaceExtensionModule();
        // 日志
        com.orhanobut.logger.Logger.init().logLevel(AppConfig.debugMode ? com.orhanobut.logger.LogLevel.FULL : com.orhanobut.logger.LogLevel.NONE);
        // 初始化 Adjust 统计
        initAdjust();
        // Adjust 生命周期监听
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // Facebook 初始化
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The cache directory comes from FileUtils; the size cap is 128 * 1024 * 1024 =
        // 134,217,728 bytes.
        File httpCacheDir = new File(FileUtils.getHttpCacheDir(this));
        try {
            long httpCacheSize = 128 * 1024 * 1024;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the first DefaultExtensionModule among IMKit's modules for a FilteredExtensionModule,
     * and is called after RongIM.init. If the list is null or holds no default module, nothing is
     * unregistered and no filtered module is added.
     */
    private void replaceExtensionModule() {
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (modules != null) {
            for (IExtensionModule module : modules) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new FilteredExtensionModule());
            }
        }
    }

    /**
     * 广告追踪初始化
     */
    private void initAdjust() {
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        // Verbose SDK logging only when AppConfig.debugMode is set; otherwise it is suppressed.
        config.setLogLevel(AppConfig.debugMode ? LogLevel.VERBOSE : LogLevel.SUPRESS);
        Adjust.onCreate(config);
    }

    /**
     * im状态监听
     * @param status im连接状态
     */
    private void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // Only these five statuses are handled; any other status passes through the switch with no
        // effect.
        switch (status) {
            case CONNECTED:
                EventBus.getDefault().post(new Label("login_refresh_im"));
                com.orhanobut.logger.Logger.d("im connect status success");
                break;
            case UNCONNECTED:
                com.orhanobut.logger.Logger.d("im connect status disconnected");
                // Reconnects with the stored IM token only while the user is still logged in.
                if (UserPrefs.getInstance().isLogin()) {
                    RongImHelper.connect(UserPrefs.getInstance().getImToken());
                }
                break;
            case CONNECTING:
                com.orhanobut.logger.Logger.d("im connect status connecting");
                EventBus.getDefault().post(new Label("live_rtm_reconnection"));
                break;
            case NETWORK_UNAVAILABLE:
                com.orhanobut.logger.Logger.d("im connect status network unavailable");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                com.orhanobut.logger.Logger.d("im connect status Login on the other device, and be kicked offline.");
                // The label is posted, then the session is cleared, so a later UNCONNECTED status
                // fails the isLogin check and does not reconnect.
                EventBus.getDefault().post(new Label("login_status_other_device"));
                UserPrefs.getInstance().logout();
                break;
        }
    }


    /**
     * Forwards activity resume and pause to Adjust for session tracking; the other callbacks do
     * nothing. Registered once in onCreate, it gets callbacks for every activity of the app.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
