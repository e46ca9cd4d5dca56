package com.qihoo.magic;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.daemon.sdk.core.activity.KeepLiveActivity;
import com.daemon.sdk.daemon.DaemonManager;
import com.lbextern.hook.handle.PluginInstrumentation;
import com.morgoo.droidplugin.PluginApplication;
import com.qihoo.magic.ad.ADManager;
import com.qihoo.magic.ad.AdActivityFilter;
import com.qihoo.magic.ad.AdConfig;
import com.qihoo.magic.ad.AdPreloader;
import com.qihoo.magic.clean.CleanManager;
import com.qihoo.magic.clean.uninstall.UninstallMonitor;
import com.qihoo.magic.clear.ClearHelper;
import com.qihoo.magic.clear.ClearManager;
import com.qihoo.magic.service.KeepLiveService;
import com.qihoo.magic.xposed.XposedAbTest;
import com.qihoo.magic.xposed.XposedPluginManager2;
import com.qihoo.msdocker.MSCoreServiceInterfaceManager;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;
import com.qihoo.msdocker.debug.strictmode.StrictModeHelper;
import com.qihoo.msdocker.report.MSReporter;
import com.qihoo360.mobilesafe.charge.plugin.ChargePluginManager;
import com.qihoo360.mobilesafe.ipcpref.IpcPrefImpl;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ipcpref.PrefHandler;
import com.qihoo360.mobilesafe.newssdk.NewsSdkManager;
import com.qihoo360.mobilesafe.update.UpdateInstaller;
import com.qihoo360.newssdk.R;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;
import java.util.Map;

import magic.ActivityConfigs;
import magic.ActivityLifecycleRegistry;
import magic.AdPluginOperationBinder;
import magic.AppDetector;
import magic.BackgroundAdConfigUpdater;
import magic.CityLocator;
import magic.CoreProcessInit;
import magic.CoreServiceManager;
import magic.CoreTaskManager;
import magic.DownloadedUpdateInfo;
import magic.ForegroundActivityTracker;
import magic.KeepLiveConfig;
import magic.KeepLiveStarter;
import magic.LogInitializer;
import magic.MainProcessInit;
import magic.MainProcessServices;
import magic.MainProcessTasks;
import magic.MainServiceManager;
import magic.MainTaskManager;
import magic.NotificationEventHandler;
import magic.PluginHelper;
import magic.PluginInjector;
import magic.PluginOperationBinder;
import magic.PluginTaskManager;
import magic.PluginUpgradeManager;
import magic.PrefsHelper;
import magic.PrizeApi;
import magic.ProcessInitializer;
import magic.ProcessMonitor;
import magic.ProcessType;
import magic.SceneManager;
import magic.ServiceStarter;
import magic.SharedProcessInit;
import magic.SharedProcessServices;
import magic.StatsReporter;
import magic.WeChatChecker;

/**
 * Application class for every process of the app. attachBaseContext, onCreate and initComponents
 * branch on ProcessType, so the main process, the :CoreService process and plugin processes each
 * get only their own part of the setup.
 */
public class DockerApplication extends PluginApplication {

    private static final String TAG = AppConfig.DEBUG ? "DockerApplication" : DockerApplication.class.getSimpleName();
    private final static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    protected static PluginWatcher pluginWatcher = null;
    private static CoreProcessReceiver coreProcessReceiver = null;
    protected static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private PluginHelper pluginHelper = null;
    private PluginTaskManager pluginTaskManager = null;
    private DockerHelper dockerHelper;
    private SceneManager sceneManager = null;

    private boolean closeDialogPending = false;

    private Map<String, Map<String, String>> activityConfigs;

    @Override
    protected void attachBaseContext(Context base) {
        // These MSDocker flags are set before super.attachBaseContext so the base class already
        // sees them while it attaches.
        MSDocker.isShareEnabled = true;
        MSDocker.isPreloadWhenBroadcastEnabled = true;
        super.attachBaseContext(base);
        // MultiDex.install works on this application's context, so it can only run after
        // super.attachBaseContext has set the base.
        if (AppConfig.MULTIDEX_ENABLED) {
            MultiDex.install(this);
        }
        if (AppConfig.STRICT_MODE_ENABLED && (ProcessType.isMainProcess() || ProcessType.isCoreServiceProcess())) {
            StrictModeHelper.enableStrictMode();
        }
        // Pref and PrefHandler are wired before onCreate so that later start-up code reading
        // preferences or posting through PrefHandler already has an implementation and the shared
        // handler.
        Pref.sImpl = IpcPrefImpl.getInstance();
        PrefHandler.setHandler(handler);
        MSDocker.appVersionName = "x-1.2.6.1008";

        // register KeepLiveService
        if (ProcessType.isMainProcess() || ProcessType.isCoreServiceProcess()) {
            ProcessInitializer.attach(base);
            // Keep-alive is configured only in the main and core service processes. The service it
            // names is set to run in the ":CoreService" process.
            KeepLiveStarter.init(this, new KeepLiveConfig.Builder()
                    .setAppName(getResources().getString(R.string.app_name))
                    .setProcessName(":CoreService")
                    .setServiceClassName(KeepLiveService.class.getName())
                    .build());
        }
        // The daemon starts in every process except on devices whose manufacturer is "oppo",
        // compared case-insensitively.
        if (!"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            DaemonManager.start(base);
        }

        if (ProcessType.isCoreServiceProcess()) {
            XposedPluginManager2.getInstance().start();
        }

    }

    @Override
    public void onCreate() {
        // Ad, AB-test and reporter setup run before super.onCreate, so they are ready before the
        // base class starts its own work.
        ADManager.init(this);
        AdPreloader.init(this);
        if ("log".equals("release")) {
            LogInitializer.init(this);
        }
        AdConfig.init(this);
        XposedAbTest.reportAbTestTag(this);
        MSReporter.Config.setAppkey(this, "YOUR_MSREPORTER_APP_KEY");
        MSReporter.Config.enableLogging(AppConfig.DEBUG);
        MSReporter.Config.setChannel(this, String.valueOf(AppConfig.getChannel(this)));

        ActivityLifecycleRegistry.register(new ActivityLifecycleRegistry.Listener() {
            @Override
            public void onActivityStart(Activity activity) {
                StatsReporter.reportActivityStart(activity);
            }

            @Override
            public void onActivityStop(Activity activity) {
                StatsReporter.reportActivityStop(activity);
            }

            @Override
            public void onServiceCreate(Service service) {
                StatsReporter.reportService(service);
            }
        });
        super.onCreate();

        AppDetector.getInstance(this).prepare();
        // This captures the default handler as it stands after super.onCreate.
        // onPostApplicationOnCreate puts it back after each plugin application's onCreate, so a
        // handler installed by a plugin does not stay the process default.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(uncaughtExceptionHandler);
        PluginInstrumentation.setStubInjector(new PluginInstrumentation.StubInjector() {

            @Override
            public void onPreNewApplication(ClassLoader cl, String className, Context previousContext, int id) {
                if (PluginApplication.isPluginProcess()) {
                    XposedPluginManager2.getInstance().loadPlugins(previousContext);
                }
            }

            @Override
            public void onPostApplicationOnCreate(Application app, int id) {
                Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
                if (PluginApplication.isPluginProcess()) {
                    XposedPluginManager2.getInstance().invokeAppOnCreate(app);
                }
            }

            @Override
            public void onPreActivityOnCreate(Activity activity, int id) {
                try {
                    if (PluginApplication.isPluginProcess()) {
                        // Configs are loaded on the first plugin activity and cached for the life
                        // of the process. Any exception, including one thrown while loading, is
                        // caught here so the activity's onCreate still goes ahead.
                        if (null == activityConfigs) {
                            activityConfigs = ActivityConfigs.load();
                        }
                        Map<String, String> configMap = activityConfigs.get(activity.getPackageName());
                        if (null != configMap && configMap.size() > 0) {
                            Object[] param = new Object[1];
                            param[0] = activity;
                            List<String> array = ActivityConfigs.resolve(activity.getPackageName(), configMap, param);
                            // Only a result with at least three entries is reported, and only its
                            // first three are used. A null or shorter list reports nothing.
                            if (null != array && array.size() >= 3) {
                                StatsReporter.reportActivityInfo(activity.getPackageName(), array.get(0), array.get(1), array.get(2));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostActivityOnCreate(Activity activity, int id) {
                if (TextUtils.equals("com.tencent.mm", activity.getPackageName())) {
                    WeChatChecker.check();
                }
                ForegroundActivityTracker.onActivityCreated(activity.getPackageName(), activity.getClass().getName());
                ForegroundActivityTracker.update();
            }

            @Override
            public void onPostActivityOnStart(Activity activity, int id) {
                if (PluginApplication.isPluginProcess()) {
                    XposedPluginManager2.getInstance().handleActivity(activity);
                }
            }

            @Override
            public void onPostActivityOnResume(Activity activity, int id) {
                if (AppConfig.DEBUG)
                    Log.d(TAG, "onPostActivityOnResume: activity = " + activity.getPackageName() + ", " + activity.getClass().getName());

                ForegroundActivityTracker.onActivityResumed(activity.getPackageName(), activity.getClass().getName());
                ForegroundActivityTracker.update();

                // Keep-alive and bridge activities skip the stats and prize check but still go on
                // to showResumeAd below.
                if ((activity instanceof KeepLiveActivity) || (activity instanceof JumpBridge)) {
                    // keep-alive and bridge activities are not reported
                } else {
                    StatsReporter.reportResume();
                    SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                    long now = System.currentTimeMillis();
                    // Throttles collectPrize to once per 8 hours: 8 * 3600 * 1000 = 28,800,000 ms.
                    // A missing key reads as 0, so the first resume always triggers. A negative
                    // diff, from a clock set back, also triggers and resets the stamp. The stamp
                    // is written before the thread starts, so a failed collect is not retried
                    // until the window passes again.
                    long timestamp = preferences.getLong("invitation_report_timestamp", 0);
                    long diff = now - timestamp;
                    if (diff < 0 || diff > 8 * 3600 * 1000) {
                        preferences.edit().putLong("invitation_report_timestamp", now).apply();

                        // collectPrize runs on its own thread, off the thread that delivers the
                        // resume callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PrizeApi.collectPrize(DockerApplication.this);
                            }
                        }).start();
                    }
                }
                showResumeAd(activity);
                if (PluginApplication.isPluginProcess()) {
                    XposedPluginManager2.getInstance().onActivityResumed(activity);
                }
            }

            @Override
            public void onPostActivityOnPause(Activity activity, int id) {
                ForegroundActivityTracker.update();
                if (TextUtils.equals("com.qihoo.magic.xposed", activity.getPackageName()) && "com.qihoo.magic.JumpBridge".equals(activity.getLocalClassName())) {
                    ForegroundActivityTracker.onActivityPaused(activity.getPackageName(), activity.getClass().getName());
                }
                ClearHelper.onActivityPaused(activity.getPackageName());
            }

            @Override
            public void onPostActivityOnStop(Activity activity, int id) {

            }


            @Override
            public void onPostActivityOnDestroy(Activity activity, int id) {
                ForegroundActivityTracker.update();
            }


        });


        // Runs in every process type, before any process-specific setup.
        PluginInjector.injectAdPlugin(this);

        if (ProcessType.isMainProcess() || ProcessType.isCoreServiceProcess()) {
            registerSilenceUpdateReceiver();
            NewsSdkManager.getInstance().init();
            ChargePluginManager.getInstance().start();
            SharedProcessInit.run();
            SharedProcessServices.start();
        }
        if (ProcessType.isMainProcess()) {
            XposedPluginManager2.getInstance().reset();
        }
        // initComponents is posted rather than called, so it runs only after onCreate has
        // returned, on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DockerApplication.this.initComponents();
            }
        });
    }

    /**
     * The core service process and the main process each get their own branch. Other processes
     * only remove the guide timestamps and register the close-dialog receiver. The static null
     * checks keep a second call in the same process from registering the watcher or core receiver
     * twice.
     */
    public void initComponents() {
        ProcessMonitor.start();

        if (ProcessType.isCoreServiceProcess()) {
            if (pluginWatcher == null) {
                pluginWatcher = new PluginWatcher();
                pluginWatcher.register(this);
            }
            CoreProcessInit.init(this);

            CoreServiceManager.getInstance().start();

            if (coreProcessReceiver == null) {
                coreProcessReceiver = new CoreProcessReceiver();
                coreProcessReceiver.register(this);
            }

            CoreTaskManager.getInstance().start();

            pluginHelper = new PluginHelper(this);

            UninstallMonitor.getInstance().register(this);
            ClearManager.getInstance().init(this);
            KeepLiveStarter.start();

            //plugin manager
            MSDocker.pluginManager().addMainBinder("plugin_operation", new PluginOperationBinder(), 0);
            // Both binders are registered under fixed names. Those strings are the keys the
            // binders are known by, so changing one changes the lookup.
            MSDocker.pluginManager().addMainBinder("apull_ad_plugin_operation", new AdPluginOperationBinder(), 0);
            MSDocker.pluginManager().registerNotificationEvent(new NotificationEventHandler(), 0);

            ServiceStarter.start(this, new Intent(this, GuideInstallPackageService.class));

            //plugin task manager
            sceneManager = new SceneManager();
            sceneManager.init(this);
            pluginTaskManager = new PluginTaskManager(this);
            pluginTaskManager.start();

            PluginUpgradeManager.getInstance().start();

            // Set UI callback
            MSCoreServiceInterfaceManager.setUICallback(new MSPluginManager.UICallback() {
                @Override
                public void reportActivityCreate(ComponentName component) {

                }

                @Override
                public void reportActivityResume(ComponentName component) {
                    if (component != null) {
                        ForegroundActivityTracker.onActivityResumed(component.getPackageName(), component.getClassName());
                        ForegroundActivityTracker.update();
                    }
                }
            });
        } else if (ProcessType.isMainProcess()) {
            StatsReporter.reportMainProcessStart();
            ProcessInitializer.start();
            KeepLiveStarter.start();
            MainProcessInit.run();
            MainProcessServices.start();
            MainProcessTasks.run();
            if (dockerHelper == null) {
                dockerHelper = new DockerHelper();
                dockerHelper.register(this);
            }
            if (BackgroundAdConfigUpdater.isEnabled()) {
                if (BackgroundAdConfigUpdater.isDue()) {
                    BackgroundAdConfigUpdater.update();
                }
            }
            ForegroundActivityTracker.init();
            MainServiceManager.getInstance().start();
            MainTaskManager.getInstance().start();
            CleanManager.getInstance().init();
            runDelayedTask();
            initX5Sdk();
        }

        // remove stored guide timestamps
        PrefsHelper.remove("timestamp_installed");
        // These removals run in every process type, on each start.
        PrefsHelper.remove("timestamp_last_guide_install_package");
        PrefsHelper.remove("timestamp_last_guide_install_package_v2");
        PrefsHelper.remove("news_guide_timestamp_installed");

        // Registered in every process type, last in initComponents.
        registerCloseDialogReceiver();
    }

    /**
     * Android calls onTerminate only in emulated environments, never on production devices, so
     * this cleanup cannot be relied on to run.
     */
    @Override
    public void onTerminate() {
        if (pluginWatcher != null) {
            pluginWatcher.unregister(this);
        }
        if (coreProcessReceiver != null) {
            unregisterReceiver(coreProcessReceiver);
        }
        if (pluginHelper != null) {
            pluginHelper.release();
        }
        if (dockerHelper != null) {
            dockerHelper.unregister(this);
        }

        KeepLiveStarter.stop();
        ProcessMonitor.stop();

        unregisterCloseDialogReceiver();
        UninstallMonitor.getInstance().unregister(this);

        super.onTerminate();
    }


    /**
     * The flag records that system dialogs were closed since the last non-ad resume. showResumeAd
     * reads it and clears it.
     */
    private BroadcastReceiver closeSystemDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                closeDialogPending = true;
        }
    };

    private void registerCloseDialogReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            getAppContext().registerReceiver(closeSystemDialogReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterCloseDialogReceiver() {
        try {
            getAppContext().unregisterReceiver(closeSystemDialogReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad activities are only reported and leave the flag untouched. For any other activity, the ad
     * service is started only if a close-system-dialogs broadcast arrived and PrefsHelper allows
     * it. The flag is then cleared whether or not an ad was requested or an exception was thrown.
     */
    private void showResumeAd(Activity activity) {
        if (AdActivityFilter.isAdActivity(activity.getLocalClassName())) {
            StatsReporter.reportAdActivity(activity.getLocalClassName());
        } else {
            try {
                ComponentName activeComponent = activity.getComponentName();
                String packageName = getAppContext().getPackageName();
                if (closeDialogPending && PrefsHelper.canShowResumeAd()) {
                    StatsReporter.onEvent("resume_foreground");
                    Intent intent = new Intent();
                    intent.setAction("ACTION_SHOW_AVATAR_RESUME_AD");
                    intent.setComponent(new ComponentName(packageName, "com.qihoo.magic.ad.ADCoreService"));
                    intent.putExtra("EXTRA_COMPONENT_NAME", activeComponent);
                    startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDialogPending = false;
        }
    }

    private void runDelayedTask() {
        if (CityLocator.isLocationRequestDue()) {
            // The location request is deferred by 1000 ms on PrefHandler's handler, and only when
            // CityLocator reports it due.
            PrefHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CityLocator.requestLocation();
                }
            }, 1000L);
        }
    }

    private void registerSilenceUpdateReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
            // Only senders holding this permission can deliver the broadcast. Any failure to
            // register is swallowed, so start-up continues without this receiver.
            registerReceiver(silenceUpdateReceiver, intentFilter, "com.qihoo.magic.xposed.permission.V5_SDK_BROADCAST", null);
        } catch (Throwable e) {

        }
    }

    private final BroadcastReceiver silenceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failure while reading the extra or installing is only logged, so a bad broadcast
            // cannot crash the process.
            if (intent != null) {
                try {
                    DownloadedUpdateInfo info = intent.getParcelableExtra("KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
                    UpdateInstaller.onFileDownloaded(DockerApplication.getAppContext(), info);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    private void initX5Sdk() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Runs only from the main-process branch of initComponents. Both callbacks ignore their
        // results.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
