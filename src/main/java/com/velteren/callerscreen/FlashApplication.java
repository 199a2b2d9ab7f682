/*
 * Application entry point that installs multidex and split support, sets up process-wide services
 * and keeps app state shared by every screen. onCreate publishes the singleton and registers the
 * process lifecycle observer, whose ON_START/ON_STOP callbacks set isAppForegrounded. It then
 * starts slower library setup on a pool thread and gets MyService running in a way that depends on
 * the API level. Activities register through setListActivity, and refreshActivity later recreates
 * every registered activity that is still alive. getProxy lazily builds one shared video cache
 * proxy and keeps it on the application instance.
 */
package com.velteren.callerscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.android.boom.BoomModule;
import com.velteren.callerscreen.ad.AppOpenManager;
import com.velteren.callerscreen.service.MyBinder;
import com.velteren.callerscreen.service.MyService;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyFileNameGenerator;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.danikula.videocache.HttpProxyCacheServer;
import com.getkeepsafe.relinker.ReLinker;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitcompat.SplitCompatApplication;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xutils.x;

public class FlashApplication extends SplitCompatApplication implements LifecycleObserver {
    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs earlier, such as
     * attachBaseContext.
     */
    private static FlashApplication singleton;

    private HttpProxyCacheServer proxy;
    /**
     * Pixel size of the display, read once in onCreate; both stay 0 until then.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Stays "en" until the background task in asyncInit replaces it with the saved language, so an
     * activity created before that task finishes applies the default.
     */
    public String currentLanguage = "en";
    public boolean isAppForegrounded = false;
    public boolean foregroundNotifi = true;
    public AppOpenManager appOpenManager;
    /**
     * Holds strong references to registered activities; removeDeadActivities is the only place
     * that drops them.
     */
    private ArrayList<Activity> listActivity = new ArrayList<>();
    public static FlashApplication getInstance() {
        return singleton;
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so multidex and split classes are installed before any other
        // application code loads. A failure is only printed and startup carries on.
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
            SplitCompat.install(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast needs the manifest's application class to be FlashApplication. The proxy is
        // created on the first call and the same instance is returned after that.
        FlashApplication app = (FlashApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache limit is 1024*1024*1024 = 1,073,741,824 bytes (1 GiB); cache file names come
        // from MyFileNameGenerator.
        return new HttpProxyCacheServer.Builder(this).maxCacheSize(1024*1024*1024).fileNameGenerator(new MyFileNameGenerator()).build();
    }
    private void asyncInit() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lowers this pool thread's priority so the setup below does not compete with
                    // the UI thread during launch.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    FileDownloader.setup(singleton);
                    // MMKV is given a folder under the app's files directory and loads its native
                    // library through ReLinker; a load failure is printed, not rethrown.
                    MMKV.initialize(getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
                        @Override
                        public void loadLibrary(String libName) {
                            try {
                                ReLinker.loadLibrary(getApplicationContext(), libName);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        }
                    });
                    currentLanguage = AppPreferences.getSwitchLanguage();
                    LogE.init(getApplicationContext());
                    // Has its own try so that a failure while building the HTTP client does not
                    // affect the steps above; the client allows 8 s to connect and 10 s to read.
                    try {
                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(8000L, TimeUnit.MILLISECONDS)
                                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                                .build();
                        OkHttpUtils.initClient(okHttpClient);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Throwable e){
                    Log.e("wbb","Throwable:"+e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        if(LogE.isLog){
            LogE.e("tony","onAppBackgrounded");
        }
        isAppForegrounded = false;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        if(LogE.isLog){
            LogE.e("tony","onAppForegrounded");
        }
        isAppForegrounded = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Registering here makes the foreground flag follow the whole process and not one
            // activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            singleton = this;
            appOpenManager = new AppOpenManager(this);
            BoomModule.init(this);
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // The notification flag defaults to true and is only switched off when the saved
            // preference says so.
            if(!AppPreferences.GetShowNotifi()){
                foregroundNotifi = false;
            }
            x.Ext.init(this);
            asyncInit();
            // API 26-30: bind and promote the service to foreground; older: plain start
            if(Build.VERSION.SDK_INT> 25){
                if(Build.VERSION.SDK_INT<31){
                    startForegroundService();
                }
            }else {
                startService(new Intent(getApplicationContext(), MyService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if it is not running. Once connected
     * it asks the service to go foreground and unbinds straight away, so the binding lasts only
     * long enough for that call.
     */
    private void startForegroundService() {
        try {
            Intent intent = new Intent(getApplicationContext(), MyService.class);
            getApplicationContext().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // The instanceof check skips binders of another type, but unbinding still
                        // happens afterwards.
                        if (service instanceof MyBinder) {
                            MyService bindService = ((MyBinder) service).getService();
                            if (bindService != null) {
                                bindService.forceForeground();
                            }
                        }
                        getApplicationContext().unbindService(this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prunes dead entries first so that recreate is only called on activities that are neither
     * destroyed nor finishing. Each remaining activity is then rebuilt through its normal
     * lifecycle.
     */
    public void refreshActivity(){
        if(LogE.isLog) {
            LogE.e("wbb", "refreshActivity");
        }
        removeDeadActivities();
        if(listActivity!=null&&listActivity.size()>0){
            for (Activity activity:listActivity){
                if(LogE.isLog) {
                    LogE.e("wbb", "刷新");
                }
                activity.recreate();
            }
        }
    }
    /**
     * Prunes before adding so the list does not grow with stale entries. Duplicates are not
     * checked, so an activity that registers twice appears twice.
     */
    public void setListActivity(Activity activity) {
      if(listActivity!=null){
          removeDeadActivities();
          listActivity.add(activity);
      }
    }

    /**
     * Uses the iterator's remove so entries can be dropped while looping without a
     * ConcurrentModificationException. Null, destroyed and finishing activities are all removed.
     */
    private void removeDeadActivities() {
        if (listActivity == null) {
            return;
        }
        Iterator<Activity> it = listActivity.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a == null || a.isDestroyed() || a.isFinishing()) {
                it.remove();
            }
        }
    }
}
