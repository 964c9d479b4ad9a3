package com.valtarix.moa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.framework.OBApplication;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.diagnostics.TrackerInitializer;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.IMModule;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.push.RongPushClient;
import io.rong.message.GroupNotificationMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.tencent.smtt.sdk.QbSdk;

public class MainApplication extends OBApplication {
    private static DisplayImageOptions displayOptions;
    private static ArrayList<WeakReference<Activity>> activityStack = new ArrayList<>();

    private boolean isForeground;
    private NotificationManager notificationManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AppConfig.init(base);
        JarConfig.initConfig(base);
        JarConfig.__use_http_connection_log = AppConfig.useHttpConnectionLog;
        JarConfig.__use_local_crash_log = AppConfig.useLocalCrashLog;
        JarConfig.__open_qlog_logcat = AppConfig.openQlogLogcat;
        JarConfig.__report_interface_speed = AppConfig.reportInterfaceSpeed;
        JarEnv.initEnv(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        TrackerInitializer.getInstance().init(this);
        StatisticsManager.getInstance().logEvent("act_app");
        
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            if (JarEnv.isEmulator(AppConfig.appContext)) {
                AppConfig.reportInterfaceSpeed = false;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (AccountInfoManager.INSTANCE.isLogin()) {
                        RemoteControlManager.getInstance();
                        ContactInfoCache.getInstance();
                        BacklogManager.getInstance();
                        MessageBoxManager.getInstance();
                    }
                    QbSdk.initX5Environment(AppConfig.appContext, null);
                    RongIM.init(AppConfig.appContext);
                    IMModule.getInstance(AppConfig.appContext).connectIM(AccountInfoManager.INSTANCE.getAccountData());
                    try {
                        RongIM.registerMessageType(GroupNotificationMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            OBToast.initToast(this);

            // universal image loader
            displayOptions = new DisplayImageOptions.Builder()
                    .displayer(new SimpleBitmapDisplayer())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                    .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(1024)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .defaultDisplayImageOptions(displayOptions)
                    .imageDownloader(new BaseImageDownloader(this, 30 * 1000, 30 * 1000));

            ImageLoaderConfiguration imageLoaderConfig = config.build();
            ImageLoader.getInstance().init(imageLoaderConfig);
        }
    }

    @Override
    public void onAppGoingBackground() {
        super.onAppGoingBackground();
        isForeground = false;
        AppConfig.sharedPreferences.edit().putLong("last_launch_time", System.currentTimeMillis()).commit();
    }

    @Override
    public void onAppGoingForeground() {
        super.onAppGoingForeground();
        isForeground = true;
        if (notificationManager != null) {
            notificationManager.cancel(9000);
            notificationManager.cancel(9001);
        }
        long last = AppConfig.sharedPreferences.getLong("last_launch_time", 0);
        if (System.currentTimeMillis() - last >= 15 * 60 * 1000) {
            StatisticsManager.getInstance().logEvent("launch");
        }
    }

    public boolean isInForground() {
        return isForeground;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static DisplayImageOptions getOptions() {
        return displayOptions;
    }

    public void addActivity(Activity activity) {
        activityStack.add(new WeakReference<>(activity));
    }

    public void removeActivity(Activity activity) {
        // the stack holds weak references, so match on the referenced activity
        for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator(); iterator.hasNext(); ) {
            WeakReference<Activity> reference = iterator.next();
            if (reference != null && reference.get() == activity) {
                iterator.remove();
            }
        }
    }

    public void popAllActivity() {
        try {
            for (WeakReference<Activity> activityWeakReference : activityStack) {
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    activityWeakReference.get().finish();
                }
            }
            activityStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
