/*
 * Builds a fixed EventBus subscriber index: for each listening screen or component, it records
 * which methods handle which event types and on which thread. The static block fills one map when
 * the class loads, and `getSubscriberInfo` answers lookups from it, so EventBus can read handler
 * lists from this table instead of scanning classes by reflection.
 */
package cn.com.norvarex.video.huoxbao.app;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class VideoplsEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. Only the static block writes to it, through the private
     * `putIndex`, so after class loading it is only read.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The `true` flag lets EventBus also check superclass entries. A `SubscriberMethodInfo`
        // with no `ThreadMode` gets EventBus's default, `POSTING`, so its handler runs on the
        // thread that posts the event.
        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.user.AccountActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onWXAuthEvent", cn.com.norvarex.video.huoxbao.app.event.WXAuthEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.user.fragment.SignInFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onWXAuthEvent", cn.com.norvarex.video.huoxbao.app.event.WXAuthEvent.class),
        }));

        // `onLoggedIn` uses `MAIN_ORDERED`, so even a `LoginEvent` posted from the main thread is
        // queued and handled later. `onLogout` has no mode here, so it runs on whatever thread
        // posts `LogoutEvent`.
        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.home.MainActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onLoggedIn", cn.com.norvarex.video.huoxbao.app.event.LoginEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onLogout", cn.com.norvarex.video.huoxbao.app.event.LogoutEvent.class),
            new SubscriberMethodInfo("onChangeTab", cn.com.norvarex.video.huoxbao.app.event.MainTabEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWatchReturn", cn.com.norvarex.video.huoxbao.app.event.WatchEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.user.fragment.MineFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onLogout", cn.com.norvarex.video.huoxbao.app.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginIn", cn.com.norvarex.video.huoxbao.app.event.LoginEvent.class, ThreadMode.MAIN),
        }));

        // Each name string must match a method in that class taking exactly the listed event type,
        // because EventBus looks the method up by name and parameter type.
        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.tree.HealthTreeFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onLoggedIn", cn.com.norvarex.video.huoxbao.app.event.LoginEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onLogout", cn.com.norvarex.video.huoxbao.app.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMainTabSwitch", cn.com.norvarex.video.huoxbao.app.event.GetRedPackEventResult.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.common.debug.BuoyLifecycleMonitor.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onFrontStatChanged", cn.com.norvarex.video.huoxbao.app.event.FrontStatEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.home.HomeFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onGetRedPackEvent", cn.com.norvarex.video.huoxbao.app.event.GetRedPackEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(cn.com.norvarex.video.huoxbao.home.VideoPlayActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onWatchReward", cn.com.norvarex.video.huoxbao.app.event.WatchRewardEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // A second entry for the same class would silently replace the first, so each class should
        // be registered once.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The match is on the exact class. For a class that was never indexed this returns null,
        // and EventBus then looks up its handlers another way.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
