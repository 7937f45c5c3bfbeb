/*
 * Decides when UI work may get CPU boost hints, and sends them either as ioctls on /dev/metis and
 * /dev/metis_link or as calls to the remote "turbosched" service. A frame runs getAppToken, then
 * triggerBoostAction or a Timer task from monitorFrameDelay that fires when drawing runs late,
 * then setDrawFrameFinished, which releases the token. The cached verdict in mBoostAllowed and
 * mPermissionChecked is reset by activity start and stop counting, and by window, focus and
 * game-mode callbacks handled on the TB_Client thread. Dynamic VIP calls pin a thread to big cores
 * and post a delayed affinity restore.
 */
package miui.turbosched;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.NativeTurboSchedManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Slog;
import android.view.GestureDetector;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.miui.base.annotations.MiuiStubHead;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.IntStream;

import miui.os.Build;
import miui.util.ReflectionUtils;

@MiuiStubHead(manifestName = "miui.turbosched.TurboSchedMonitorStub$$")
public class TurboSchedMonitorImpl extends TurboSchedMonitor {

    private static final String TAG = "TurboSchedMonitor";
    // records frame turbo info.
    private static final String TAG_FRAME_BOOST = "TurboSchedMonitor_FrameTurbo";
    // use '/dev/metis' for frequency boost.
    private static final String METIS_DEV_PATH = "/dev/metis";
    // use '/dev/metis_link' for link boost.
    private static final String LINK_DEV_PATH = "/dev/metis_link";

    /**
     * Keys passed as the first argument of nativeSetNotification; under IS_FG_CORE_APP the handler
     * sends whether a core-app activity of this process is started.
     */
    private static final int IS_FG_CORE_APP = 1;

    /* frequency boost hint op */
    private static final int METIS_IOCTL_GET_UI_TOKEN = 0;
    private static final int METIS_IOCTL_RELEASE_UI_TOKEN = 3;
    private static final int METIS_IOCTL_FRAME_BOOST_TOKEN = 6;
    private static final int METIS_IOCTL_SET_DYNAMIC_VIP = 8;
    private static final int METIS_IOCTL_RELEASE_DYNAMIC_VIP = 9;
    /**
     * Requesting and releasing the async binder link both go to /dev/metis, not to the link
     * device.
     */
    private static final int METIS_IOCTL_REQ_ASYNC_BINDER_LINK = 10;
    private static final int METIS_IOCTL_RELEASE_ASYNC_BINDER_LINK = 11;

    /* binder link driver hint op */
    private static final int LINK_IOCTL_SET_BOOST = 3;
    private static final int LINK_IOCTL_CLEAN_BOOST = 4;

    /**
     * Used both as a notification key and as the Message what in the broadcast receiver, where it
     * equals TurboClientHandler.MSG_ACTION_SCREEN_OFF, so the handler forwards mScreenOff under
     * this key.
     */
    private static final int IS_SCREEN_OFF = 6;

    private static final int IS_SOC_CORE_APP = 5;

    /**
     * Value handed to the GET_UI_TOKEN ioctl; initialize switches to the super-cluster mode only
     * for PROCESS_AWEME on devices in mUIPerferSuperClusterDevices.
     */
    private static final int MODE_COREAPP_UI_NORMAL = 0;
    private static final int MODE_COREAPP_UI_PERFER_SUPER_CLUSTER = 1;

    /**
     * Added to the computed delay in monitorFrameDelay; at zero it leaves the delay unchanged.
     */
    private static final long VSYNC_OFFSET_TIME_NS = 0;

    private static final String BOOST_THERMAL_PATH = "/sys/class/thermal/thermal_message/boost";
    /**
     * Fraction of the frame interval that monitorFrameDelay uses when the current process has no
     * threshold of its own.
     */
    private static final float THRESHOLD_DO_FRAME_DELAY = 0.5f;

    /**
     * Fallback for mCoreAppList when the turbosched service can't be reached or its call fails.
     */
    private static final List<String> DEFAULT_CORE_APP_LIST = Arrays.asList(
        "com.ss.android.ugc.aweme",
        "com.smile.gifmaker",
        "com.sina.weibo",
        "com.ss.android.article.news",
        "com.taobao.taobao",
        "com.tencent.mm",
        "tv.danmaku.bili"
    );

    private static List<String> CORE_TOP20_APP_LIST = Arrays.asList(
        "com.ss.android.ugc.aweme",
        "com.smile.gifmaker",
        "com.sina.weibo",
        "com.ss.android.article.news",
        "com.taobao.taobao",
        "com.tencent.mm",
        "tv.danmaku.bili",
        "com.kuaishou.nebula",
        "com.tencent.mobileqq",
        "com.tencent.mobileqq:qzone",
        "com.ss.android.ugc.aweme.lite",
        "com.tencent.qqlive",
        "com.ss.android.article.lite",
        "com.baidu.searchbox",
        "com.xunmeng.pinduoduo",
        "com.UCMobile",
        "com.dragon.read",
        "com.qiyi.video",
        "com.ss.android.article.video",
        "com.eg.android.AlipayGphone",
        "com.tencent.mtt",
        "com.kmxs.reader"
    );

    private static final String PROCESS_AWEME = "com.ss.android.ugc.aweme";
    private static final String PROCESS_GIFMAKER = "com.smile.gifmaker";
    private static final String PROCESS_WEIBO = "com.sina.weibo";
    private static final String PROCESS_ARTICLE_NEWS = "com.ss.android.article.news";
    private static final String PROCESS_TAOBAO = "com.taobao.taobao";
    private static final String PROCESS_WECHAT = "com.tencent.mm";
    private static final String PROCESS_BILIBILI = "tv.danmaku.bili";
    private static final String PROCESS_AWEME_LITE = "com.ss.android.ugc.aweme.lite";
    private static final String PROCESS_KUAISHOU_NEBULA = "com.kuaishou.nebula";

    /**
     * Positions in the list from getCoreAppFrameDealyThreshold; they must keep the same order as
     * CoreAppType and that list, because setCoreAppFrameDealyThreshold picks the enum by ordinal.
     */
    private static final int COREAPP_INDEX_AWEME = 0;
    private static final int COREAPP_INDEX_GIFMAKER = 1;
    private static final int COREAPP_INDEX_WEIBO = 2;
    private static final int COREAPP_INDEX_ARTICLE_NEWS = 3;
    private static final int COREAPP_INDEX_TAOBAO = 4;
    private static final int COREAPP_INDEX_WECHAT = 5;
    private static final int COREAPP_INDEX_BILIBILI = 6;
    private static final int COREAPP_INDEX_AWEME_LITE = 7;
    private static final int COREAPP_INDEX_KUAISHOU_NEBULA = 8;
    private static final int COREAPP_INDEX_QQ = 9;

    private static final String PROCESS_JD = "com.jingdong.app.mall";
    private static final String PROCESS_JINGDONG = "com.jingdong.app.mall";

    /**
     * Durations handed to the dynamic VIP ioctl, named in milliseconds: five seconds for cold
     * start, half a second for warm start, and the default for setDynamicVIPTaskIfNeeded and the
     * starting-window hook.
     */
    private static final int DYNAMIC_VIP_DURATION_TWO_SEC = 2 * 1000;
    private static final int DYNAMIC_VIP_DURATION_FIVE_SEC = 5 * 1000;
    private static final int DYNAMIC_VIP_DURATION_HALF_SEC = 500;
    private static final int DYNAMIC_VIP_DURATION_DEFAULT = 200;

    private static final String PROCESS_SYSTEM_UI = "com.android.systemui";
    private static final String METHOD_SETDYNAMICVIPCONTEXTFORGC = "setDynamicVIPContextForGC";

    /**
     * Ordinal order is the external index used by setCoreAppFrameDealyThreshold: appType 0 is
     * AWEME and 9 is QQ; any other value throws ArrayIndexOutOfBoundsException.
     */
    private enum CoreAppType {
        AWEME,
        GIFMAKER,
        WEIBO,
        ARTICLE_NEWS,
        TAOBAO,
        WECHAT,
        BILIBILI,
        AWEME_LITE,
        KUAISHOU_NEBULA,
        QQ;
    }

    /**
     * Previous system-state verdict, kept so handleBoostAllowedBySysState notifies native code
     * only when the verdict flips.
     */
    private boolean mLastBoostAllowed;

    /**
     * Processes that initialize considers for power-mode tracking.
     */
    private static List<String> DEFAULT_SOC_APP_LIST = new ArrayList<>(Arrays.asList(PROCESS_AWEME));

    /**
     * Read once at class load; Long.parseLong throws on a malformed property, which fails class
     * initialization. setBoostDuration updates both the field and the property.
     */
    private static long BOOST_DURATION = Long.parseLong(SystemProperties.get("persist.sys.turbosched.boost.duration", "40")); // ms
    private static long BOOST_THERMAL_LIMIT_DURATION = Long.parseLong(SystemProperties.get("persist.sys.turbosched.thermal.limit.duration", "40")); // ms

    /**
     * Per-app fractions of the frame interval after which an unfinished draw triggers a boost;
     * read at class load and replaced by setCoreAppFrameDealyThreshold.
     */
    private static float THRESHOLD_FRAME_DELAY_AWEME = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.aweme", "0.5"));
    private static float THRESHOLD_FRAME_DELAY_AWEME_LITE = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.aweme_lite", "0.5"));
    private static float THRESHOLD_FRAME_DELAY_GIFMAKER = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.gifmaker", "0.5"));
    private static float THRESHOLD_FRAME_DELAY_KUAISHOU_NEBULA = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.kuaishou_nebula", "0.5"));
    private static float THRESHOLD_FRAME_DELAY_QQ = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.qq", "0.6"));

    private static float THRESHOLD_FRAME_DELAY_WEIBO = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.weibo", "0.6"));
    private static float THRESHOLD_FRAME_DELAY_ARTICLE_NEWS = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.article_news", "0.6"));
    private static float THRESHOLD_FRAME_DELAY_TAOBAO = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.taobao", "0.6"));
    private static float THRESHOLD_FRAME_DELAY_WECHAT = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.wechat", "0.6"));
    private static float THRESHOLD_FRAME_DELAY_BILIBILI = Float.parseFloat(SystemProperties.get("persist.sys.turbosched.frame.delay.bilibili", "0.6"));

    /**
     * Gates the link boost in onInflateBegin and onInflateEnd.
     */
    private static boolean mEnableInflateBoost = SystemProperties.getBoolean("persist.sys.turbosched.support.enableInflateBoost", false);
    /**
     * CPU numbers. BIG_CORES is the affinity given to dynamic VIP threads and may be replaced from
     * mCoreSchedRule; DEFAULT_CORES is restored afterwards.
     */
    private static int[] DEFAULT_BIG_CORES = {3, 4, 5, 6, 7};
    private static int[] DEFAULT_CORES = {0, 1, 2, 3, 4, 5, 6, 7};
    private static int[] BIG_CORES = DEFAULT_BIG_CORES;
    private static int mCoreAppUIMode = MODE_COREAPP_UI_NORMAL;

    /**
     * Window states reported through onScreenStateChanged; handleBoostAllowedBySysState accepts
     * only values up to zero, that is FULL_SCREEN and FREEFORM.
     */
    private static final int FREEFORM = 0;
    private static final int MINI_FREEFORM = 1;
    private static final int FULL_SCREEN = -1;
    private static final int PINED = 2;
    private static final int FOCUSED_STATE = 2;
    private static final int GAME_STATE = 3;
    private static final int RESTRICT_MODE = 1;
    private static final int BOOST_MODE = 0;
    private static final int WINDOW_TYPE = 0;
    private static final int BOOST_ALLOWED = 4;

    /**
     * Number of started, not yet stopped activities of this process that passed the core or
     * frame-turbo check; the first start and the last stop trigger service notifications.
     */
    private int mCheckForegroundCount = 0;
    private int mScreenOff = 0;

    private int mWindowState = -1;
    private boolean mIsFocused = true;
    /**
     * Result of the permission check. mPermissionChecked marks that result as final until
     * something resets it, so needCheckPermission skips rechecks.
     */
    private boolean mBoostAllowed;
    private boolean mIsGameMode = false;
    private boolean mPermissionChecked;
    /**
     * Removes duplicate tids from addTid; mTids holds a fresh array copy of the set.
     */
    private HashSet<Integer> mTidSet = new HashSet<Integer>();
    private int mFrameId;
    private long mVsyncId;
    private long mLastVsyncId;
    private int[] mTids;
    private Context mContext;

    /**
     * Pending late-frame task; while it is non-null a frame is being watched, and
     * monitorFrameDelay won't arm another.
     */
    private TimerTask mFrameDelayTask;

    /**
     * mHasBoosted limits the late-frame path to one boost per watched frame; mIsDrawFrameFinished
     * is cleared when a watch starts and set again in setDrawFrameFinished.
     */
    private boolean mHasBoosted = false;
    private boolean mIsDrawFrameFinished = true;
    private Timer mFrameDelayTimer;

    /**
     * Scroll tracking: the repeating task ends the scroll state once no scroll has arrived for two
     * seconds.
     */
    private TimerTask mScrollDelayTask;
    private Timer mScrollTimer;
    private boolean mIsOnScroll;

    private IntentFilter mFilter;

    /**
     * Set by appActivityColdStart and cleared by releaseAppToken; while it is true, inflation off
     * the UI thread gets a link boost.
     */
    private boolean mInColdStart = false;

    /**
     * Count of link boosts begun in onInflateBegin and not yet cleaned, so onInflateEnd never
     * cleans more boosts than were set.
     */
    private long mInflateBoostCnt = 0;

    /**
     * Animation callback class prefixes that make monitorAnimationCallback trigger a boost.
     */
    private List<String> mPrefixWhitelistOfGifmaker = new ArrayList<>(Arrays.asList(
        "com.kwai.component.taskdispatcher.slide.strategy.SlideVsyncMainScatterStrategy",
        "com.kwai.library.widget.viewpager.VerticalViewPager"
    ));
    private List<String> mSocAppList = DEFAULT_SOC_APP_LIST;
    /**
     * Field initializers run in textual order, so this service call happens during construction
     * and fills mService through getTuboSchedManagerService; the later mService declaration has no
     * initializer and keeps that value.
     */
    private List<String> mCoreAppList = getTopAppList();
    private boolean DEBUG_DO_FRAMES = SystemProperties.getBoolean("persist.sys.turbosched.debug.frames", false);
    /**
     * Master switch read from a property; setDynamicVIPTaskWithTid and setDynamicVIPContextForGC
     * read the property again on each call through recheckCoreAppOptimizer.
     */
    private boolean ENABLE_CORE_APP_OPTIMIZER = SystemProperties.getBoolean("persist.sys.turbosched.enable.coreApp.optimizer", false);
    private boolean mSupportGaea = SystemProperties.getBoolean("persist.sys.turbosched.support.gaea", false);
    private boolean mGaeaEnable = SystemProperties.getBoolean("persist.sys.turbosched.gaea.enable", false);
    private boolean mAsyncBinderEnable = SystemProperties.getBoolean("persist.sys.turbosched.link.asyncbinder.enable", true);

    /**
     * Boost paths test whether this string contains "frame_turbo", as a substring match, before
     * frame-turbo rules apply.
     */
    private String POLICY_LIST = SystemProperties.get("persist.sys.turbosched.policy_list", "");
    private boolean mThermalBreakEnabled = SystemProperties.getBoolean("persist.sys.turbosched.thermal_break.enable", false);

    /**
     * Either "default" or a range such as "4-7", which parseCoreSched turns into BIG_CORES.
     */
    private String mCoreSchedRule = SystemProperties.get("persist.sys.miui_animator_sched.big_prime_cores", "default");
    /**
     * Set once a frame boost has been issued for the current frame and cleared by getAppToken;
     * allowLaunchAction refuses a second boost while it is set, and breakThermlimit forwards only
     * while it is set.
     */
    private boolean mHasFrameBoost = false;
    private boolean mIsUIThreadRunning = false;

    private long mLastScrollTime = 0;
    private long mLastFrameInterval = -1;

    /**
     * mFrameTurboMap is still null when this initializer calls getFrameTurboMap, so the property
     * is parsed once here; DEBUG_DO_FRAMES is already set because it is declared earlier.
     */
    private Map<String, List<String>> mFrameTurboMap = getFrameTurboMap();
    /**
     * Empty until the permission check succeeds on a core-app UI thread; after that, getAppToken
     * and releaseAppToken act only on the thread with that name.
     */
    private String mCoreAppUIThreadName = "";
    private String mCurrentProcessName = "";
    private String mCurrentThreadName = "";
    /**
     * isTurboScene expects the form "process#thread:sceneId"; the last activity stop sets this to
     * null, which makes isTurboScene reload it from a different property.
     */
    private String mCurrentTurboScene = SystemProperties.get("persist.sys.turbosched.frame_turbo.current_turbo_scene", "");
    private boolean mIsFgCoreApp = false;
    private int mIsLimitPower = 0;
    private HandlerThread mHandlerThread = null;
    private TurboClientHandler mTbClientHandler = null;
    /**
     * Reflected Process.setSchedAffinity(int, int[]), looked up lazily by tryGetAffinityMethod.
     */
    private Method mMethodSetAffinity = null;

    /**
     * Static, so one detector is built from the first foreground activity and shared by every
     * instance.
     */
    private static GestureDetector mGestureDetector;
    private static final String PROCESS_PLAT = "com.hexin.plat.android";

    private static final String PROCESS_TENCENT_NEWS = "com.tencent.news"; // 腾讯新闻
    private static final String PROCESS_TIEBA = "com.baidu.tieba"; // 百度贴吧
    private static final String PROCESS_WEREAD = "com.tencent.weread"; // 微信读书
    private static final String PROCESS_MANMANBY = "com.manmanbuy.bijia"; // 慢慢买
    private static final String PROCESS_TENCENT_MTT = "com.tencent.mtt"; // QQ浏览器
    private static final String PROCESS_TAOBAOLIVE = "com.taobao.live"; // 淘宝直播
    private static final String PROCESS_KARAOKE = "com.tencent.karaoke"; // 全民K歌
    private static final String PROCESS_KMXS_READER = "com.kmxs.reader"; // 七猫免费小说
    private static final String PROCESS_UCMOBILE = "com.UCMobile"; // UC浏览器

    private static final String PROCESS_BAIDUMAP = "com.baidu.BaiduMap"; // 百度地图（百度）
    private static final String PROCESS_PUBG1 = "com.tencent.tmgp.pubgmhd"; // 刺激战场
    private static final String PROCESS_PUBG2 = "com.tencent.ig";
    private static final String PROCESS_WEMEET = "com.tencent.wemeet.app";
    private static final String PROCESS_XHS = "com.xingin.xhs"; // 小红书
    private static final String PROCESS_TENCENT_QQLIVE = "com.tencent.qqlive"; // 腾讯视频
    private static final String PROCESS_IDLEFISH = "com.taobao.idlefish"; // 闲鱼(淘宝官方)
    private static final String PROCESS_BAIDU = "com.baidu.searchbox"; // 百度APP

    private static final String PROCESS_JKCHESS = "com.tencent.jkchess";

    private static final String PROCESS_CONTACT = "com.android.contacts"; // 联系人与拨号(系统默认电话)
    private static final String PROCESS_LEMON = "com.lemon.lv";

    private static final String PROCESS_KUGOU = "com.kugou.android"; // 酷狗音乐

    private static final String PROCESS_YOUKU = "com.youku.phone"; // 优酷视频
    private static final String PROCESS_ANDROID_ANIMAL = "com.happyelements.AndroidAnimal"; // 开心消消乐
    private static final String PROCESS_RIMET = "com.alibaba.android.rimet"; // 钉钉
    private static final String PROCESS_YUANSHEN = "com.miHoYo.Yuanshen"; // 原神
    private static final String PROCESS_TENCENT_SGAME1 = "com.tencent.tmgp.sgame"; // 王者荣耀
    private static final String PROCESS_TENCENT_SGAME2 = "com.tencent.tmgp.sgamece"; // 王者荣耀
    private static final String PROCESS_ALIPAY = "com.eg.android.AlipayGphone"; // 支付宝
    private static final String PROCESS_MOBILEQQ = "com.tencent.mobileqq"; // QQ
    private static final String PROCESS_MOBILEQQ_QZONE = "com.tencent.mobileqq:qzone"; // QQ 空间
    private static final String PROCESS_NETEASE = "com.netease.cloudmusic"; // 网易云音乐
    private static final String PROCESS_QIYI = "com.qiyi.video"; // 爱奇艺
    private static final String PROCESS_CLOCK = "com.android.deskclock"; // 时钟
    private static final String PROCESS_MINIMAP = "com.autonavi.minimap"; // 高德地图
    private static final String PROCESS_HUYA = "com.duowan.kiwi"; // 虎牙直播
    private static final String PROCESS_QUNAR = "com.Qunar"; // 去哪儿旅行
    private static final String PROCESS_SUPERB = "com.sup.android.superb";
    private static final String PROCESS_MEITUAN = "com.sankuai.meituan";
    private static final String PROCESS_QQMUSIC = "com.tencent.qqmusic"; // QQ音乐
    private static final String PROCESS_DIANPING = "com.dianping.v1"; // 大众点评
    private static final String PROCESS_WEISHI = "com.tencent.weishi"; // 腾讯微视
    private static final String PROCESS_DOUYU = "air.tv.douyu.android"; // 斗鱼直播
    private static final String PROCESS_UGCLIVE = "com.ss.android.ugc.live"; //火山小视频
    private static final String PROCESS_QIDIAN = "com.qidian.QDReader"; //起点读书
    private static final String PROCESS_KEJI = "cn.xiaochuankeji.tieba"; //最右
    private static final String PROCESS_QUARK = "com.quark.browser"; //夸克
    private static final String PROCESS_DUAPP = "com.shizhuang.duapp"; //得物
    private static final String PROCESS_ZHIHU = "com.zhihu.android"; //知乎
    private static final String PROCESS_BAIDULITE = "com.baidu.searchbox.lite"; //百度极速版
    private static final String PROCESS_XUEXI = "cn.xuexi.android"; //学习强国
    private static final String PROCESS_HOMEWORK = "com.baidu.homework"; //作业帮
    private static final String PROCESS_NETDISK = "com.baidu.netdisk"; //百度网盘
    private static final String PROCESS_ARTICLE_VIDEO = "com.ss.android.article.video";
    private static final String PROCESS_ARTICLE_LITE = "com.ss.android.article.lite"; // 今日头条极速版
    private static final String PROCESS_DRAGON_READ = "com.dragon.read"; //番茄小说
    private static final String PROCESS_PINDUODUO = "com.xunmeng.pinduoduo";
    private static final String PROCESS_XS_FM = "com.xs.fm";


    /**
     * Processes for which activity start hooks set dynamic VIP; appActivityColdStart also needs
     * the optimizer switch and the service's approval.
     */
    private static List<String> COLD_START_APP_LIST = Arrays.asList(
        PROCESS_WECHAT,
        PROCESS_AWEME,
        PROCESS_GIFMAKER,
        PROCESS_BILIBILI,
        PROCESS_ARTICLE_NEWS,
        PROCESS_KMXS_READER,
        PROCESS_MOBILEQQ,
        PROCESS_RIMET,
        PROCESS_PINDUODUO,
        PROCESS_BAIDU,
        PROCESS_ARTICLE_VIDEO,
        PROCESS_TENCENT_QQLIVE,
        PROCESS_TAOBAO,
        PROCESS_QIYI,
        PROCESS_UCMOBILE,
        PROCESS_DRAGON_READ,
        PROCESS_TENCENT_MTT,
        PROCESS_YOUKU,
        PROCESS_WEIBO,
        PROCESS_ALIPAY,
        PROCESS_QUARK,
        PROCESS_MINIMAP,
        PROCESS_HUYA,
        PROCESS_MEITUAN,
        PROCESS_JINGDONG,
        PROCESS_ZHIHU,
        PROCESS_DOUYU,
        PROCESS_QIDIAN,
        PROCESS_KUAISHOU_NEBULA,
        PROCESS_MOBILEQQ_QZONE,
        PROCESS_AWEME_LITE,
        PROCESS_ARTICLE_LITE,
        PROCESS_TENCENT_SGAME1,
        PROCESS_TENCENT_SGAME2,
        PROCESS_KUGOU,
        PROCESS_PUBG1,
        PROCESS_PUBG2,	
        PROCESS_TENCENT_NEWS,
        PROCESS_XS_FM,
        PROCESS_XHS,
        PROCESS_CONTACT,
        PROCESS_TIEBA,
        PROCESS_YUANSHEN,
        PROCESS_NETEASE,
        PROCESS_SUPERB,
        PROCESS_WEREAD,
        PROCESS_JKCHESS,
        PROCESS_IDLEFISH,
        PROCESS_ANDROID_ANIMAL,
        PROCESS_CLOCK,
        PROCESS_QQMUSIC,
        PROCESS_BAIDUMAP,
        PROCESS_NETDISK,
        PROCESS_WEISHI,
        PROCESS_WEMEET,
        PROCESS_UGCLIVE,
        PROCESS_BAIDULITE,
        PROCESS_XUEXI,
        PROCESS_HOMEWORK,
        PROCESS_TAOBAOLIVE,
        PROCESS_PLAT,
        PROCESS_KARAOKE,
        PROCESS_DIANPING,
        PROCESS_QUNAR,
        PROCESS_DUAPP,
        PROCESS_KEJI,
        PROCESS_LEMON,
        PROCESS_MANMANBY
    );

    /**
     * Created only in initialize, after mContext is set, because the constructor registers the
     * receiver with mContext; it mirrors screen off and user present into mScreenOff and the
     * native IS_SCREEN_OFF notification.
     */
    public class TurboSchedBroadcastReceiver extends BroadcastReceiver {
        public TurboSchedBroadcastReceiver() {
            mFilter = new IntentFilter();
            // Initialize and add Action
            mFilter.addAction("android.intent.action.SCREEN_OFF");
            mFilter.addAction("android.intent.action.USER_PRESENT");
            mContext.registerReceiver(this, mFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
            case "android.intent.action.SCREEN_OFF":
                if (mTbClientHandler != null) {
                    // Message what 6 is MSG_ACTION_SCREEN_OFF, whose handler reads mScreenOff at
                    // the time it runs.
                    Message msg = mTbClientHandler.obtainMessage(IS_SCREEN_OFF);
                    mTbClientHandler.sendMessage(msg);
                    mScreenOff = 1;
                }
                break;
            case "android.intent.action.USER_PRESENT":
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(IS_SCREEN_OFF);
                    mTbClientHandler.sendMessage(msg);
                    mScreenOff = 0;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runs on the TB_Client thread, so native notifications, affinity restores and the reflective
     * GC call happen off the caller's thread, in the order they were posted.
     */
    private final class TurboClientHandler extends Handler {
        private static final int MSG_FG_CORE_ACTIVITY_CHANGE = 0;
        private static final int MSG_SCREEN_STATE_CHANGE = 1;
        private static final int MSG_FOCUSED_WINDOW_CHANGE = 2;
        private static final int MSG_GAME_MODE_CHANGE = 3;
        private static final int MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC = 4;
        private static final int MSG_POWER_MODE_LEVEL_CHANGE = 5;
        private static final int MSG_ACTION_SCREEN_OFF = 6;
        private static final int MSG_RELEASE_AFFINITY = 10;

        private TurboClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by releaseAffinityByTimeout with the tid in arg1.
                case MSG_RELEASE_AFFINITY: {
                    handleReleaseAffinity(msg);
                }
                break;
                case MSG_FG_CORE_ACTIVITY_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_FG_CORE_APP, mIsFgCoreApp ? 1 : 0);
                }
                break;
                case MSG_POWER_MODE_LEVEL_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_SOC_CORE_APP, mIsLimitPower);
                }
                break;
                case MSG_ACTION_SCREEN_OFF: {
                    NativeTurboSchedManager.nativeSetNotification(IS_SCREEN_OFF, mScreenOff);
                }
                break;

                // All three share one recomputation because it reads the current window, focus and
                // game-mode fields rather than the message.
                case MSG_SCREEN_STATE_CHANGE:
                case MSG_FOCUSED_WINDOW_CHANGE:
                case MSG_GAME_MODE_CHANGE: {
                    handleBoostAllowedBySysState();
                }
                break;

                case MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC: {
                    // arg1 carries 1 to boost and 0 to release.
                    boolean isBoostContext = msg.arg1 > 0;
                    invoke_setDynamicVIPContextForGC(isBoostContext);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads power_mode_level into mIsLimitPower and posts a message so the handler forwards it
     * under IS_SOC_CORE_APP.
     */
    final ContentObserver mPowerModeObserver = new ContentObserver(mTbClientHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null && uri.equals(Settings.System.getUriFor("power_mode_level"))) {
                Slog.i(TAG, "mPowerModeObserver onChange!");
                mIsLimitPower = Settings.System.getInt(mContext.getContentResolver(), "power_mode_level", 0);
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_POWER_MODE_LEVEL_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
            }
            Slog.i(TAG, "mPowerModeObserver onChange done!");
        }
    };

    /**
     * Only scrolls seen on the main thread start scroll tracking; returning true marks the scroll
     * as consumed.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isInUIThread()) {
                notifyOnScroll(true);
            }
            return true;
        }
    };

    /**
     * Does nothing unless context is non-null and this process is in mCoreAppList. The handler
     * must exist before registerStateChangeCallback, because the registered callbacks post to it
     * without a null check.
     */
    public void initialize(Context context) {
        if (context == null || !isCoreApp(ActivityThread.currentProcessName())) {
            return;
        }
        mContext = context;
        mHandlerThread = new HandlerThread("TB_Client");
        mHandlerThread.start();
        mTbClientHandler = new TurboClientHandler(mHandlerThread.getLooper());

        registerStateChangeCallback(context.getPackageName());
        // Super-cluster UI mode applies only to PROCESS_AWEME on devices listed in
        // mUIPerferSuperClusterDevices.
        if (mUIPerferSuperClusterDevices.contains(Build.DEVICE) && getCurrentProcessName().equals(PROCESS_AWEME)) {
            mCoreAppUIMode = MODE_COREAPP_UI_PERFER_SUPER_CLUSTER;
        }

        // Power-mode tracking: read the current level, watch for changes, push the first value to
        // native code, and start listening for screen off and user present.
        if (isSocApp(ActivityThread.currentProcessName()) && mPowerLevelDevices.contains(Build.DEVICE)) {
            mIsLimitPower = Settings.System.getInt(mContext.getContentResolver(), "power_mode_level", 0);
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("power_mode_level"), false, mPowerModeObserver);
            if (mTbClientHandler != null) {
                Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_POWER_MODE_LEVEL_CHANGE);
                mTbClientHandler.sendMessage(msg);
            }
            new TurboSchedBroadcastReceiver();
        }
    }

    /**
     * Only system_server, the system UI, the home app or a process running as UID 1000 gets a
     * handler here; elsewhere mTbClientHandler stays null and delayed affinity restores are
     * skipped.
     */
    public void tryStartHandlerThread() {
        if (mDynamicVipSet.contains(ActivityThread.currentProcessName()) || Process.myUid() == 1000) {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("TB_Client");
                mHandlerThread.start();
            }
            if (mHandlerThread.getLooper() != null) {
                mTbClientHandler = new TurboClientHandler(mHandlerThread.getLooper());
            }
        }
    }

    /**
     * Runs for the same processes as tryStartHandlerThread, until the method is found; it replaces
     * the static BIG_CORES from mCoreSchedRule unless that rule is "default".
     */
    private void tryGetAffinityMethod() {
        if ((mDynamicVipSet.contains(ActivityThread.currentProcessName()) || Process.myUid() == 1000) && mMethodSetAffinity == null) {
            if (!mCoreSchedRule.equals("default")) {
                BIG_CORES = parseCoreSched(mCoreSchedRule);
            }
            mMethodSetAffinity = ReflectionUtils.tryFindMethodBestMatch(Process.class, "setSchedAffinity", int.class, int[].class);
        }
    }

    /**
     * Turns "start-end" into every core from start to end inclusive, so "4-7" gives {4, 5, 6, 7},
     * and a start above the end gives an empty array; a missing dash or a non-number throws, is
     * logged, and yields DEFAULT_BIG_CORES.
     */
    private int[] parseCoreSched(String coreSchedRule) {
        try {
            String coreRule[] = coreSchedRule.trim().split("-");
            int start = Integer.parseInt(coreRule[0]);
            int end = Integer.parseInt(coreRule[1]);
            return IntStream.rangeClosed(start, end).toArray();
        } catch (Exception e) {
            Slog.e(TAG, "parse core sched config failed " + coreSchedRule, e);
        }
        return DEFAULT_BIG_CORES;
    }

    /**
     * Marks the UI thread as running a frame and asks the driver for the UI token in
     * mCoreAppUIMode. It clears mHasFrameBoost so this frame may get one boost; allowLaunchAction
     * needs mIsUIThreadRunning, so boosts happen only after this call and before releaseAppToken.
     */
    public void getAppToken() {
        // checkCoreAppUIThreadName passes while no thread name is recorded, or when called on the
        // recorded thread.
        if (!ENABLE_CORE_APP_OPTIMIZER || !checkCoreAppUIThreadName()) {
            return;
        }
        if (needCheckPermission()) {
            checkBoostPermission();
        }
        if (mBoostAllowed) {
            if (DEBUG_DO_FRAMES) {
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "getAppToken");
            }

            mIsUIThreadRunning = true;
            mHasFrameBoost = false;
            int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
            if (handle >= 0) {
                // get ui token for foreground app
                NativeTurboSchedManager.nativeIoctlDevice(handle, METIS_IOCTL_GET_UI_TOKEN, mCoreAppUIMode);
                NativeTurboSchedManager.nativeCloseDevice(handle);
            }
            if (DEBUG_DO_FRAMES) {
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            }
        }
    }

    /**
     * Releases the UI token only if getAppToken took one, ends the cold start, and sends a thermal
     * release, which breakThermlimit forwards only if this frame was boosted.
     */
    public void releaseAppToken() {
        if (!ENABLE_CORE_APP_OPTIMIZER || !checkCoreAppUIThreadName()) {
            return;
        }
        if (needCheckPermission()) {
            checkBoostPermission();
        }
        if (mBoostAllowed && mIsUIThreadRunning) {
            if (DEBUG_DO_FRAMES) {
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "releaseAppToken");
            }

            mIsUIThreadRunning = false;
            mInColdStart = false;

            int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
            if (handle >= 0) {
                breakThermlimit(BOOST_MODE, 0);
                // release ui token for foreground app
                NativeTurboSchedManager.nativeIoctlDevice(handle, METIS_IOCTL_RELEASE_UI_TOKEN);
                NativeTurboSchedManager.nativeCloseDevice(handle);
            }
            if (DEBUG_DO_FRAMES) {
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            }
        }
    }

    /**
     * The system state allows boosting only outside game mode, in full-screen or freeform window
     * state, and while focused. A denial clears mBoostAllowed at once; an allowance only drops the
     * cached check while an activity is started, so the next boost call recomputes permission.
     */
    private void handleBoostAllowedBySysState() {
        boolean sysAllowed = !mIsGameMode && mWindowState <= 0 && mIsFocused;
        if (!sysAllowed) {
            mBoostAllowed = false;
        } else if (mCheckForegroundCount > 0) {
            mPermissionChecked = false;
        }

        if (sysAllowed != mLastBoostAllowed) {
            NativeTurboSchedManager.nativeSetNotification(BOOST_ALLOWED, sysAllowed ? 1 : 0);
        }
        mLastBoostAllowed = sysAllowed;
        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG, "handleBoostAllowedBySysState: pkg  " + ActivityThread.currentProcessName() + ", game mode: " + mIsGameMode + ", window state: " + mWindowState + ", focused state: " + mIsFocused + ", boostAllowed " + mBoostAllowed);
        }
    }

    private boolean checkCoreAppUIThreadName() {
        return mCoreAppUIThreadName.equals("") || mCoreAppUIThreadName.equals(Thread.currentThread().getName());
    }

    /**
     * Direct boost request, skipped when Gaea support is on. It records the process and thread
     * names that isTurboScene matches, then issues at most one frame boost per frame together with
     * a thermal break.
     */
    public void triggerBoostAction() {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }
        if (mSupportGaea) {
            return;
        }
        if (needCheckPermission()) {
            checkBoostPermission();
        }
        if (isCoreAppUIThread() || isFrameTurboApp()) {
            mCurrentProcessName = getCurrentProcessName();
            mCurrentThreadName = Thread.currentThread().getName();

            if (mBoostAllowed && allowLaunchAction()) {
                mHasFrameBoost = true;
                breakThermlimit(1, BOOST_THERMAL_LIMIT_DURATION);
                metisFrameBoost((int)BOOST_DURATION);
            }
        }
    }

    /**
     * Each link call opens the device, sends the ioctl and closes it; a negative handle skips the
     * ioctl, but the trace section still ends.
     */
    private void setLinkBoost() {
        int handle = NativeTurboSchedManager.nativeOpenDevice(LINK_DEV_PATH);
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "tsched: setLinkBoost");
        if (handle >= 0) {
            NativeTurboSchedManager.nativeIoctlDevice(handle, LINK_IOCTL_SET_BOOST);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    private void cleanLinkBoost() {
        int handle = NativeTurboSchedManager.nativeOpenDevice(LINK_DEV_PATH);
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "tsched: cleanLinkBoost");
        if (handle >= 0) {
            NativeTurboSchedManager.nativeIoctlDevice(handle, LINK_IOCTL_CLEAN_BOOST);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * Works only off the main thread during a cold start; each begin that boosts increments
     * mInflateBoostCnt.
     */
    public void onInflateBegin() {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }
        if (isInUIThread() || !mEnableInflateBoost) {
            return;
        }
        if (mInColdStart) {
            ++mInflateBoostCnt;
            setLinkBoost();
        }
    }

    /**
     * Cleans one boost per end while the count is positive, so an end without a matching begin
     * does nothing.
     */
    public void onInflateEnd() {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }
        if (isInUIThread() || !mEnableInflateBoost) {
            return;
        }

        if (mInflateBoostCnt > 0) {
            --mInflateBoostCnt;
            cleanLinkBoost();
        }
    }

    /**
     * Order matters. A missing device ends the check; for a core app, checkCoreAppUIThread
     * decides, and only a false result from it falls through to the frame-turbo list.
     */
    private void checkBoostPermission() {
        if (!checkFileAvailable()) {
            return;
        }
        if (checkCoreAppUIThread()) {
            return;
        }
        checkFrameTurbo();
    }

    /**
     * A missing /dev/metis sets a final denial, so later calls don't probe again until something
     * clears mPermissionChecked.
     */
    private boolean checkFileAvailable() {
        File file = new File(METIS_DEV_PATH);
        boolean exist = file.exists();
        if (!exist) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission file not exist");
            }
            mBoostAllowed = false;
            mPermissionChecked = true;
        }
        return exist;
    }

    /**
     * Returns true to stop further checks and false to let checkFrameTurbo run. Non-core app:
     * denied, final, false. Core app off the main thread: denied but not final, true, so the next
     * call on the main thread checks again. Core app on the main thread: allowed and final only
     * while mIsFgCoreApp is set, and that thread's name is recorded; otherwise false falls
     * through.
     */
    private boolean checkCoreAppUIThread() {
        // default false, except for core app ui thread
        mBoostAllowed = false;
        mPermissionChecked = false;

        // not in core app list or not ui thread
        if (!isCoreApp(null)) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission not core app: " + getCurrentProcessName());
            }
            mBoostAllowed = false;
            mPermissionChecked = true;
            return false;
        } else if (!isInUIThread()) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission not ui thread: " + getCurrentProcessName());
            }
            mBoostAllowed = false;
            mPermissionChecked = false;
            return true;
        }

        // enable only when both foreground and ui thread
        if (mIsFgCoreApp) {
            mBoostAllowed = true;
            mPermissionChecked = true;
            mCoreAppUIThreadName = Thread.currentThread().getName();
        }
        return mBoostAllowed;
    }

    /**
     * Without "frame_turbo" in the policy list the denial is final; otherwise the current
     * process#thread must be a key of mFrameTurboMap, and if it isn't, the result stays false but
     * not final.
     */
    private boolean checkFrameTurbo() {
        // check frame turbo list, get current thread and action
        if (!POLICY_LIST.contains("frame_turbo")) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG_FRAME_BOOST,  "checkBoostPermission not frame turbo");
            }
            mBoostAllowed = false;
            mPermissionChecked = true;
            return false;
        }
        if (isFrameTurboApp()) {
            mBoostAllowed = true;
            mPermissionChecked = true;
        }
        return mBoostAllowed;
    }

    /**
     * Sends the frame boost token ioctl on /dev/metis when the device opens.
     */
    private void metisFrameBoost(int boostMs) {
        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            if (DEBUG_DO_FRAMES) {
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "metisFrameBoost");
                Slog.d(TAG, "metisFrameBoost");
            }

            // frame boost token for foreground
            NativeTurboSchedManager.nativeIoctlDevice(handle, METIS_IOCTL_FRAME_BOOST_TOKEN);
            NativeTurboSchedManager.nativeCloseDevice(handle);
            if (DEBUG_DO_FRAMES) {
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            }
        }
    }

    /**
     * Forwards to the service only when the thermal-break property is on, the service is reachable
     * and a frame boost was issued; boost 1 with BOOST_THERMAL_LIMIT_DURATION starts the break,
     * and BOOST_MODE with 0 ends it from releaseAppToken.
     */
    public void breakThermlimit(int boost, long time) {
        if (!mThermalBreakEnabled) {
            return;
        }
        getTuboSchedManagerService();
        if (mService != null) {
            try {
                if (mHasFrameBoost) {
                    mService.breakThermlimit(boost, time);
                }
            } catch (RemoteException e) {
                Slog.e(TAG, "breakThermlimit failed: " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the array from the set on every call, so duplicates are dropped and the order
     * follows HashSet iteration.
     */
    public void addTid(int tid) {
        mTidSet.add(tid);
        ArrayList<Integer> tmpList = new ArrayList<Integer>(mTidSet);
        mTids = tmpList.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Kept only for main-thread frames; mFrameId is later passed to doDrawFrameDelay.
     */
    public void recordFrameStart(int frame, long vsync, long vsyncId) {
        if (!isInUIThread()) {
            return;
        }
        mFrameId = frame;
        mVsyncId = vsyncId;
    }

    /**
     * The shared package prefix is tested first as a quick reject before the whitelist is scanned;
     * the first match triggers one boost attempt.
     */
    public void monitorAnimationCallback(String className) {
        if (!className.startsWith("com.kwai")) {
            return;
        }
        for (String prefix : mPrefixWhitelistOfGifmaker) {
            if (className.startsWith(prefix)) {
                triggerBoostAction();
                break;
            }
        }
    }

    /**
     * Binder proxy, fetched lazily; it has no initializer, so the value set during field
     * initialization by getTopAppList survives.
     */
    private ITurboSchedManager mService;

    /**
     * Looks up "turbosched" only while no proxy is cached; the result may still be null.
     */
    private void getTuboSchedManagerService() {
        if (mService == null) {
            mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService("turbosched"));
        }
    }

    /**
     * Every boost path passes these checks in order: switch on, permission granted, no boost yet
     * this frame, a frame in progress, and a turbo scene.
     */
    private boolean allowLaunchAction() {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not enable");
            }
            return false;
        }
        if (!mBoostAllowed) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not allowed");
            }
            return false;
        }

        if (mHasFrameBoost) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: already has frame boost");
            }
            return false;
        }

        if (!mIsUIThreadRunning) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: ui thread not running");
            }
            return false;
        }

        if (!isTurboScene()) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not in turbo scene");
            }
            return false;
        }

        return true;
    }

    /**
     * A core app that is scrolling always qualifies. Otherwise, under the frame turbo policy, the
     * scene must split into "process#thread" and sceneId, the first part must equal the recorded
     * process#thread, and sceneId must be listed for that key in mFrameTurboMap. Example: scene
     * "a#main:2" with map {a#main=[1, 2]} on a#main passes; "a#main" alone fails the two-part
     * split.
     */
    private boolean isTurboScene() {
        if (mIsOnScroll && mCoreAppList.contains(getCurrentProcessName())) {
            return true;
        }
        if (POLICY_LIST.contains("frame_turbo")) {
            String processThreadName = mCurrentProcessName + "#" + mCurrentThreadName;
            // Null after the last activity stop; reloaded here from a property.
            if (mCurrentTurboScene == null) {
                mCurrentTurboScene = SystemProperties.get("persist.sys.turbosched.turbo_scene", "");
            }
            String[] turboSceneConfig = mCurrentTurboScene.split(":");
            if (turboSceneConfig.length != 2) {
                if (DEBUG_DO_FRAMES) {
                    Slog.e(TAG, "not allow, R: frame turbo scene config error, " + mCurrentTurboScene);
                }
                return false;
            }
            String currentPTName = turboSceneConfig[0];
            if (!currentPTName.equals(processThreadName)) {
                if (DEBUG_DO_FRAMES) {
                    Slog.e(TAG, "not allow, R: not current process turbo scene, " + currentPTName + ", " + mCurrentProcessName);
                }
                return false;
            }
            String sceneId = turboSceneConfig[1];
            if (mFrameTurboMap.containsKey(processThreadName) && mFrameTurboMap.get(processThreadName).contains(sceneId)) {
                return true;
            }
            if (DEBUG_DO_FRAMES) {
                Slog.e(TAG, "not allow, R: not in frame turbo scene, " + processThreadName + ", " + sceneId);
            }
        }
        return false;
    }

    /**
     * Timer-thread side of a late frame. It uses the same gate as triggerBoostAction, but
     * mHasFrameBoost is set even under Gaea support, where no boost is sent.
     */
    private void handleCallbackDelay() {
        if (DEBUG_DO_FRAMES) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "handleCallbackDelay");
            Slog.d(TAG, "handleCallbackDelay enter, FluencyOptimizer!");
        }

        if (allowLaunchAction()) {
            mHasFrameBoost = true;
            if (!mSupportGaea) {
                breakThermlimit(1, BOOST_THERMAL_LIMIT_DURATION);
                metisFrameBoost((int)BOOST_DURATION);
            }
        }
        if (DEBUG_DO_FRAMES) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    /**
     * Boosts once per watched frame, and only if the draw hasn't finished by the time the timer
     * fires.
     */
    private void doDrawFrameDelay(int frame) {
        if (mHasBoosted) {
            return;
        }
        if (!mIsDrawFrameFinished) {
            mHasBoosted = true;
            handleCallbackDelay();
        }
    }

    /**
     * Arms a one-shot timer per frame for core-app UI threads or frame-turbo threads, unless a
     * watch is already pending or the last draw hasn't finished.
     */
    public void monitorFrameDelay(long frameInterval) {
        if (mSupportGaea) {
            return;
        }
        if (!isCoreAppUIThread() && !isFrameTurboApp()) {
            return;
        }
        if (!mIsDrawFrameFinished) {
            return;
        }
        if (mFrameDelayTask != null) {
            return;
        }
        // fall back to the last known interval
        if (frameInterval <= 0) {
            frameInterval = mLastFrameInterval;
        }
        mLastFrameInterval = frameInterval;
        // If no interval was ever known, the value is still the initial -1 and nothing is armed.
        if (mLastFrameInterval <= 0) {
            return;
        }
        if (DEBUG_DO_FRAMES) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "monitorFrameDelay");
        }

        // Runs on the Timer thread, not on the UI thread.
        mFrameDelayTask = new TimerTask() {
                @Override
                public void run() {
                    doDrawFrameDelay(mFrameId);
                }
            };
        // Reset before scheduling so the task finds the draw unfinished and can boost once.
        mHasBoosted = false;
        mIsDrawFrameFinished = false;
        List<Float> coreAppThs = getCoreAppFrameDealyThreshold();

        float thresholdForApps = THRESHOLD_DO_FRAME_DELAY;
        mCurrentProcessName = getCurrentProcessName();
        mCurrentThreadName = Thread.currentThread().getName();
        if (mCurrentProcessName != null) {
            if (mCurrentProcessName.equals(PROCESS_AWEME)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_AWEME).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_GIFMAKER)) {
                thresholdForApps= coreAppThs.get(COREAPP_INDEX_GIFMAKER).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_WEIBO)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_WEIBO).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_ARTICLE_NEWS)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_ARTICLE_NEWS).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_TAOBAO)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_TAOBAO).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_WECHAT)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_WECHAT).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_BILIBILI)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_BILIBILI).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_AWEME_LITE)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_AWEME_LITE).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_KUAISHOU_NEBULA)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_KUAISHOU_NEBULA).floatValue();
            } else if (mCurrentProcessName.equals(PROCESS_MOBILEQQ)) {
                thresholdForApps = coreAppThs.get(COREAPP_INDEX_QQ).floatValue();
            }
        }
        // Treats frameInterval as nanoseconds and converts it to Timer milliseconds: 16,666,667 ×
        // 1e-6 × 0.5 ≈ 8.33, truncated to 8 ms, plus the zero offset.
        long threshold = (long)(frameInterval * 1e-6f * thresholdForApps) + VSYNC_OFFSET_TIME_NS;

        if (mFrameDelayTask != null) {
            // One Timer thread is created lazily and reused for every frame.
            if (mFrameDelayTimer == null) {
                mFrameDelayTimer = new Timer();
            }
            mFrameDelayTimer.schedule(mFrameDelayTask, threshold);
        }

        if (DEBUG_DO_FRAMES) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    /**
     * Cancels the pending watch so it can't boost, marks the draw finished so the next
     * monitorFrameDelay may arm again, then releases the UI token.
     */
    public void setDrawFrameFinished() {
        if (!isCoreAppUIThread() && !isFrameTurboApp()) {
            return;
        }
        if (mFrameDelayTask != null) {
            mFrameDelayTask.cancel();
            mFrameDelayTask = null;
        }
        mIsDrawFrameFinished = true;
        releaseAppToken();
    }

    /**
     * Binder failures are printed, not rethrown.
     */
    private void notifyOnScrollToTurboSchedService(boolean isOnScroll) {
        getTuboSchedManagerService();
        try {
            if (mService != null){
                mService.notifyOnScroll(isOnScroll);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the scroll state once per gesture and tells the service; later calls only refresh
     * mLastScrollTime. The repeating check runs every 4000 ms, first after 4000 ms, and ends the
     * scroll once the last scroll is more than 2000 ms old: a last scroll at 0 ends at the 4000
     * check, while one at 3000 survives that check (3000 + 2000 > 4000) and ends at 8000.
     */
    public void notifyOnScroll(boolean start) {
        mLastScrollTime = System.currentTimeMillis();
        if (!mIsOnScroll) {
            mIsOnScroll = start;
            notifyOnScrollToTurboSchedService(true);
            if (mScrollDelayTask == null) {
                mScrollDelayTask = new TimerTask() {
                    @Override
                    public void run() {
                        // cancel stops this repeating task, and clearing the field lets the next
                        // scroll create a new one.
                        if (mLastScrollTime + 2000 < System.currentTimeMillis()) {
                            cancel();
                            mScrollDelayTask = null;
                            notifyOnScrollToTurboSchedService(false);
                            mIsOnScroll = false;
                        }
                    }
                };
                if (mScrollTimer == null) {
                    mScrollTimer = new Timer();
                }
                mScrollTimer.scheduleAtFixedRate(mScrollDelayTask, 4000, 4000);
            }
        }
    }

    /**
     * Never returns null: an unknown process name becomes the empty string.
     */
    private String getCurrentProcessName() {
        String processName = ActivityThread.currentProcessName();
        return processName == null ? "" : processName;
    }

    /**
     * Stores the value both in the persist property and in the static field that
     * getCoreAppFrameDealyThreshold reads.
     */
    public void setCoreAppFrameDealyThreshold(int appType, float frameDelayTH) {
        CoreAppType caType = CoreAppType.values()[appType];
        switch (caType) {
            case AWEME:
                SystemProperties.set("persist.sys.turbosched.frame.delay.aweme", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_AWEME = frameDelayTH;
                break;
            case GIFMAKER:
                SystemProperties.set("persist.sys.turbosched.frame.delay.gifmaker", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_GIFMAKER = frameDelayTH;
                break;
            case WEIBO:
                SystemProperties.set("persist.sys.turbosched.frame.delay.weibo", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_WEIBO = frameDelayTH;
                break;
            case ARTICLE_NEWS:
                SystemProperties.set("persist.sys.turbosched.frame.delay.article_news", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_ARTICLE_NEWS = frameDelayTH;
                break;
            case TAOBAO:
                SystemProperties.set("persist.sys.turbosched.frame.delay.taobao", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_TAOBAO = frameDelayTH;
                break;
            case WECHAT:
                SystemProperties.set("persist.sys.turbosched.frame.delay.wechat", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_WECHAT = frameDelayTH;
                break;
            case BILIBILI:
                SystemProperties.set("persist.sys.turbosched.frame.delay.bilibili", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_BILIBILI = frameDelayTH;
                break;
            case AWEME_LITE:
                SystemProperties.set("persist.sys.turbosched.frame.delay.aweme_lite", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_AWEME_LITE = frameDelayTH;
                break;
            case KUAISHOU_NEBULA:
                SystemProperties.set("persist.sys.turbosched.frame.delay.kuaishou_nebula", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_KUAISHOU_NEBULA = frameDelayTH;
                break;
            case QQ:
                SystemProperties.set("persist.sys.turbosched.frame.delay.qq", Float.toString(frameDelayTH));
                THRESHOLD_FRAME_DELAY_QQ = frameDelayTH;
                break;
            default:
                break;
        }
    }

    /**
     * Built fresh on each call in CoreAppType order, which the COREAPP_INDEX_ constants index
     * into.
     */
    public List<Float> getCoreAppFrameDealyThreshold() {
        List<Float> coreAppThs = new ArrayList<>(Arrays.asList(THRESHOLD_FRAME_DELAY_AWEME, THRESHOLD_FRAME_DELAY_GIFMAKER, THRESHOLD_FRAME_DELAY_WEIBO, THRESHOLD_FRAME_DELAY_ARTICLE_NEWS, THRESHOLD_FRAME_DELAY_TAOBAO, THRESHOLD_FRAME_DELAY_WECHAT, THRESHOLD_FRAME_DELAY_BILIBILI, THRESHOLD_FRAME_DELAY_AWEME_LITE, THRESHOLD_FRAME_DELAY_KUAISHOU_NEBULA, THRESHOLD_FRAME_DELAY_QQ));
        return coreAppThs;
    }

    /**
     * boostType 0 sets the frame boost duration and 1 the thermal-limit duration; other values do
     * nothing.
     */
    public void setBoostDuration(int boostType, long time) {
        switch (boostType) {
            case 0:
                SystemProperties.set("persist.sys.turbosched.boost.duration", Long.toString(time));
                BOOST_DURATION = time;
                break;
            case 1:
                SystemProperties.set("persist.sys.turbosched.thermal.limit.duration", Long.toString(time));
                BOOST_THERMAL_LIMIT_DURATION = time;
                break;
            default:
                break;
        }
    }

    public List<Long> getBoostDuration() {
        List<Long> coreAppBoost = new ArrayList<>(Arrays.asList(BOOST_DURATION, BOOST_THERMAL_LIMIT_DURATION));
        return coreAppBoost;
    }

    /**
     * Updates the field and the property; a new instance reads the property at construction.
     */
    public void setDebugMode(int debugMode) {
        DEBUG_DO_FRAMES = debugMode > 0 ? true : false;
        SystemProperties.set("persist.sys.turbosched.debug.frames", Boolean.toString(DEBUG_DO_FRAMES));
    }

    public boolean isDebugMode() {
        return DEBUG_DO_FRAMES;
    }

    public void enableCoreAppOptimizer(int enable) {
        ENABLE_CORE_APP_OPTIMIZER = enable > 0 ? true : false;
        SystemProperties.set("persist.sys.turbosched.enable.coreApp.optimizer", Boolean.toString(ENABLE_CORE_APP_OPTIMIZER));
    }

    public boolean isCoreAppOptimizerEnabled() {
        return ENABLE_CORE_APP_OPTIMIZER;
    }

    /**
     * Unlike the flag read at construction, this picks up property changes made by other
     * processes.
     */
    private boolean recheckCoreAppOptimizer() {
        ENABLE_CORE_APP_OPTIMIZER = Boolean.parseBoolean(SystemProperties.get("persist.sys.turbosched.enable.coreApp.optimizer", "false"));
        return ENABLE_CORE_APP_OPTIMIZER;
    }

    /**
     * Creates the detector lazily once a foreground activity has been set; only MotionEvents are
     * fed to it.
     */
    public void monitorInputEvent(InputEvent event) {
        if (mGestureDetector == null && mForegroundActivity != null) {
            mGestureDetector = new GestureDetector(mForegroundActivity.get(), mGestureListener);
        }
        if (mGestureDetector != null && event != null && event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            mGestureDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * Weak, so the monitor doesn't keep a stopped activity alive.
     */
    private WeakReference<Context> mForegroundActivity;

    public void setForegroundActivity(Context activity) {
        if (activity != null) {
            mForegroundActivity = new WeakReference<>(activity);
        } else {
            if (mForegroundActivity != null) {
                mForegroundActivity = null;
            }
        }
    }

    /**
     * Null or empty means the current process.
     */
    public boolean isCoreApp(String processName) {
        if (processName == null || processName.isEmpty()) {
            processName = getCurrentProcessName();
        }
        return processName != null && mCoreAppList.contains(processName);
    }

    public boolean isSocApp(String processName) {
        if (processName == null || processName.isEmpty()) {
            processName = getCurrentProcessName();
        }
        return processName != null && mSocAppList.contains(processName);
    }

    private boolean isCoreAppUIThread() {
        return isCoreApp(null) && isInUIThread();
    }

    public List<String> getCoreAppList() {
        return mCoreAppList;
    }

    /**
     * Processes allowed to start the handler thread and look up the affinity method.
     */
    private Set<String> mDynamicVipSet = new HashSet<>(Arrays.asList(
        "system_server",
        PROCESS_SYSTEM_UI,
        "com.miui.home"
    ));
    /**
     * Reads the optimizer switch again, hands tid and time to the VIP ioctl, pins tid to BIG_CORES
     * and arms a restore to DEFAULT_CORES; the affinity step runs even when the device can't be
     * opened.
     */
    private void setDynamicVIPTaskWithTid(int tid, int time) {
        if (!recheckCoreAppOptimizer()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "set Dynamic Vip Task " + tid);

        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(handle, METIS_IOCTL_SET_DYNAMIC_VIP, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        schedSetAffinity(tid, BIG_CORES);
        // restore the default affinity after 500 ms
        releaseAffinityByTimeout(tid, 500);
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * Applies to the calling thread.
     */
    public void setDynamicVIPTask(int time) {
        int tid = Process.myTid();
        setDynamicVIPTaskWithTid(tid, time);
    }

    /**
     * Gated by the in-memory switch, without reading the property again.
     */
    private void requestAsyncBinderLinkSchedWithTid(int tid, int time) {
        if (!ENABLE_CORE_APP_OPTIMIZER || !mAsyncBinderEnable) return;
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "req Async Binder Link Task " + tid);
        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            // request async binder link sched for async binder
            NativeTurboSchedManager.nativeSetDynamicVip(handle, METIS_IOCTL_REQ_ASYNC_BINDER_LINK, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    public void requestAsyncBinderLinkSched(int time) {
        int tid = Process.myTid();
        requestAsyncBinderLinkSchedWithTid(tid, time);
    }

    /**
     * Uses a fixed 200 for the calling thread.
     */
    public void requestAsyncBinderLinkSchedIfNeeded() {
        requestAsyncBinderLinkSched(200);
    }

    /**
     * The release ioctl carries no tid; the tid in the trace is only the caller's.
     */
    public void releaseAsyncBinderLinkSchedIfNeeded() {
        if (!ENABLE_CORE_APP_OPTIMIZER || !mAsyncBinderEnable) return;
        int tid = Process.myTid();
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "release Async Binder Link Task " + tid);
        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            // release async binder link sched
            NativeTurboSchedManager.nativeIoctlDevice(handle, METIS_IOCTL_RELEASE_ASYNC_BINDER_LINK);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * Resolves the reflected method lazily; invocation errors are printed and the caller
     * continues.
     */
    private void schedSetAffinity(int tid, int[] cores) {
        if (mMethodSetAffinity == null) {
            tryGetAffinityMethod();
        }

        if (mMethodSetAffinity != null) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "metis setAffinity " + tid + " " +  Arrays.toString(cores));
            try {
                // Static method, so the receiver is null; tid and cores go in as the two
                // reflective arguments.
                mMethodSetAffinity.invoke(null, tid, cores);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        } else {
            Slog.e(TAG, "failed to find setSchedAffinity method " + getCurrentProcessName());
        }
    }

    /**
     * Maps each tid to the boxed object used as msg.obj, so a later call can remove that exact
     * pending restore; removeMessages matches obj by reference.
     */
    private Map<Integer, Object> mMessageMap = new ArrayMap<>();

    private Object mLock = new Object();

    /**
     * A repeated call for the same tid removes the earlier pending restore, so the timeout
     * restarts from the latest call. The literal 10 is MSG_RELEASE_AFFINITY.
     */
    private void releaseAffinityByTimeout(int tid, int timeout) {
        if (mTbClientHandler == null) {
            tryStartHandlerThread();
        }
        if (mTbClientHandler != null) {
            synchronized (mLock) {
                if (mMessageMap.containsKey(tid)) {
                    Object obj = mMessageMap.get(tid);
                    mTbClientHandler.removeMessages(10, obj);
                }
                Message msg = mTbClientHandler.obtainMessage(10);
                msg.arg1 = tid;
                msg.obj = tid;
                mMessageMap.put(tid, msg.obj);
                mTbClientHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }


    /**
     * Handler-thread side: restores the default cores, then drops the map entry under mLock.
     */
    private void handleReleaseAffinity(Message msg) {
        int tid = msg.arg1;
        schedSetAffinity(tid, DEFAULT_CORES);
        synchronized (mLock) {
            mMessageMap.remove(tid);
        }
    }


    @Override
    public void setDynamicVIPContextForGC(boolean isBoostContext) {
        if (!recheckCoreAppOptimizer()) {
            return;
        }
        if (mTbClientHandler == null) {
            tryStartHandlerThread();
        }
        if (mTbClientHandler != null) {
            int iBoost = (isBoostContext) ? 1 : 0;
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC, iBoost, 0, 0);
            mTbClientHandler.sendMessage(msg);
        }
    }

    public void releaseDynamicVipTaskIfNeeded() {
        releaseDynamicVIPTaskWithTid(0);
    }

    /**
     * A zero or negative tid means the calling thread; the method also restores default cores and
     * cancels any pending restore for that tid.
     */
    public void releaseDynamicVIPTaskWithTid(int tid) {
        if (!ENABLE_CORE_APP_OPTIMIZER) return;
        if (tid <= 0) {
            tid = Process.myTid();
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "release Dynamic Vip Task " + tid);
        int handle = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (handle >= 0) {
            NativeTurboSchedManager.nativeCleanDynamicVip(handle, METIS_IOCTL_RELEASE_DYNAMIC_VIP, tid);
            NativeTurboSchedManager.nativeCloseDevice(handle);
        }
        schedSetAffinity(tid, DEFAULT_CORES);
        synchronized (mLock) {
            if (mMessageMap.containsKey(tid)) {
                Object obj = mMessageMap.get(tid);
                mTbClientHandler.removeMessages(10, obj);
                mMessageMap.remove(tid);
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * The service decides whether this pid begins a cold start; when the service is unreachable,
     * that check is skipped and boosting goes ahead. The pid is boosted as a thread id for five
     * seconds.
     */
    public void appActivityColdStart(String processName, int pid) {
        if (ENABLE_CORE_APP_OPTIMIZER && COLD_START_APP_LIST.contains(processName)) {
            getTuboSchedManagerService();
            try {
                if (mService != null){
                    boolean pass = mService.checkColdStartStatusAndNotifyBegin(pid);
                    if (!pass) {
                        return;
                    }
                }
            } catch (RemoteException e) {
                Slog.e(TAG, "checkAppColdStartStatus meet error: " + e.getMessage());
                return;
            }
            Slog.i(TAG, "app activity cold start: set dynamic vip, " + processName + " " + pid);
            mInColdStart = true;
            setDynamicVIPTaskWithTid(pid, DYNAMIC_VIP_DURATION_FIVE_SEC);
        }
    }

    /**
     * The service hands back the pid it recorded; the value stays zero when the service is
     * unreachable or the call fails, and then nothing is released.
     */
    public void appActivityColdStartEnd(String processName) {
        if (ENABLE_CORE_APP_OPTIMIZER && COLD_START_APP_LIST.contains(processName)) {
            getTuboSchedManagerService();
            int pid = 0;
            try {
                if (mService != null){
                    pid = mService.getColdStartPidAndNotifyEnd();
                }
            } catch (RemoteException e) {
                Slog.e(TAG, "getColdStartPid meet error: " + e.getMessage());
            }
            if (pid <= 0) {
                return;
            }
            releaseDynamicVIPTaskWithTid(pid);
        }
    }

    /**
     * Boosts the main thread and the render thread for half a second each; the optimizer switch is
     * checked inside setDynamicVIPTaskWithTid.
     */
    public void appActivityWarmStart(String processName, int pid, int renderThread) {
        if (!COLD_START_APP_LIST.contains(processName)) {
                return;
        }
        Slog.i(TAG, "app activity warm start: set dynamic vip, " + processName + "[" + pid + "," + renderThread + "]");
        setDynamicVIPTaskWithTid(pid, DYNAMIC_VIP_DURATION_HALF_SEC);
        setDynamicVIPTaskWithTid(renderThread, DYNAMIC_VIP_DURATION_HALF_SEC);
    }

    public void setDynamicVIPTaskIfNeeded() {
        setDynamicVIPTask(DYNAMIC_VIP_DURATION_DEFAULT);
    }

    /**
     * Only the system UI process boosts its calling thread here.
     */
    public void addStartingWindowHook() {
        String currentProcess = getCurrentProcessName();
        if (!currentProcess.equals(PROCESS_SYSTEM_UI)) {
            return;
        }
        setDynamicVIPTask(DYNAMIC_VIP_DURATION_DEFAULT);
    }

    private boolean needCheckPermission() {
        return !mPermissionChecked;
    }

    @Override
    public void onCoreAppActivityStart(String packageName) {
        if (packageName == null) {
            return;
        }
        if (!isCoreApp(packageName) && !isFrameTurboApp()) {
            return;
        }
        registerFrameTurboCallback();
        if (mCheckForegroundCount == 0) {
            mPermissionChecked = false;
            getTuboSchedManagerService();
            try {
                if (mService != null){
                    String processName = getCurrentProcessName();
                    mService.onCoreAppFirstActivityStart(processName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isCoreApp(packageName)) {
                mIsFgCoreApp = true;
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_CORE_ACTIVITY_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
                if (DEBUG_DO_FRAMES) {
                    Slog.i(TAG, "notify native checkboost permission fg app is: " + packageName);
                }
            }
        }
        mCheckForegroundCount += 1;
    }

    @Override
    public void onCoreAppActivityStop(String packageName) {
        if (packageName == null) {
            return;
        }
        if (!isCoreApp(packageName) && !isFrameTurboApp()) {
            return;
        }
        unregisterFrameTurboCallback();
        mCheckForegroundCount -= 1;
        if (mCheckForegroundCount == 0) {
            mBoostAllowed = false;
            mCurrentTurboScene = null;
            getTuboSchedManagerService();
            try {
                if (mService != null){
                    String processName = getCurrentProcessName();
                    mService.onCoreAppLastActivityStop(processName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isCoreApp(packageName)) {
                mIsFgCoreApp = false;
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_CORE_ACTIVITY_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
                if (DEBUG_DO_FRAMES) {
                    Slog.i(TAG, "notify native checkboost permission fg app is: " + packageName);
                }
            }
        }
    }

    /**
     * A null list keeps the current one but still writes it to Settings.System in the form "a,b,"
     * with a trailing comma.
     */
    public void setCoreAppList(Context context, List<String> coreAppList) {
        if (coreAppList != null) {
            mCoreAppList = coreAppList;
        }
        Settings.System.putString(context.getContentResolver(), TURBO_SCHED_CORE_APP_LIST, list2StringWithComma(mCoreAppList));
    }

    private static final String TURBO_SCHED_CORE_APP_LIST = "turbo_sched_core_app_list";

    private ITurboSchedManager.IFrameTurboSceneCallback mFrameTurboSceneCallback = new ITurboSchedManager.IFrameTurboSceneCallback.Stub() {
            @Override
            public void onSceneChanged(String packageName, String sceneId, boolean start) throws RemoteException {
                if (!getCurrentProcessName().equals(packageName)) {
                    if (DEBUG_DO_FRAMES) {
                        Slog.d(TAG_FRAME_BOOST,  "onSceneChanged: " + packageName + " " + sceneId + " " + start);
                    }
                    return;
                }
                if (start) {
                    mCurrentTurboScene = sceneId;
                } else {
                    mCurrentTurboScene = "";
                }
                if (DEBUG_DO_FRAMES) {
                    Slog.d(TAG_FRAME_BOOST,  "onSceneChanged: current turbo scene changed to " + mCurrentTurboScene);
                }
            }
        };


    private ITurboSchedManager.ITurboSchedStateChangeCallback mTsStateChangeCallback = new ITurboSchedManager.ITurboSchedStateChangeCallback.Stub() {
            @Override
            public void onScreenStateChanged(String pkgName, int windowState) throws RemoteException {
                mWindowState = windowState;
                mTbClientHandler.removeMessages(TurboClientHandler.MSG_SCREEN_STATE_CHANGE);
                Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_SCREEN_STATE_CHANGE);
                mTbClientHandler.sendMessage(msg);
            }

            @Override
            public void onFocusedWindowChange(String pkgName, boolean isFocused) throws RemoteException {
                mIsFocused = isFocused;
                mTbClientHandler.removeMessages(TurboClientHandler.MSG_FOCUSED_WINDOW_CHANGE);
                Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FOCUSED_WINDOW_CHANGE);
                mTbClientHandler.sendMessage(msg);
            }

            @Override
            public void onGameModeChange(boolean inGameMode) throws RemoteException {
                mIsGameMode = inGameMode;
                mTbClientHandler.removeMessages(TurboClientHandler.MSG_GAME_MODE_CHANGE);
                Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_GAME_MODE_CHANGE);
                mTbClientHandler.sendMessage(msg);
            }
        };

    /**
     * Replaces mService with a fresh lookup on each call.
     */
    private void registerFrameTurboCallback() {
        mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService("turbosched"));
        if (mService != null) {
            try {
                mService.frameTurboRegisterSceneCallback(mFrameTurboSceneCallback);
            } catch (RemoteException e) {
                Slog.e(TAG,  "Failed to register callback", e);
            }
        } else {
            Slog.e(TAG,  "Failed to get TurboSchedManager service");
        }
    }

    private void registerStateChangeCallback(String pkgName) {
        mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService("turbosched"));
        if (mService != null) {
            try {
                mService.registerStateChangeCallback(pkgName, mTsStateChangeCallback);
            } catch (RemoteException e) {
                Slog.e(TAG,  "Failed to register callback", e);
            }
        } else {
            Slog.e(TAG,  "Failed to get TurboSchedManager service");
        }
    }

    /**
     * Does nothing until an earlier call has fetched mService.
     */
    public void setTurboSchedActionWithPriority(int tids[], long time) {
        if (mService != null) {
            try {
                mService.setTurboSchedActionWithPriority(tids, time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches the VMRuntime instance and its setDynamicVIPContextForGC(boolean) method by
     * reflection; any exception is logged.
     */
    private static void invoke_setDynamicVIPContextForGC(Boolean isBoostContext)
    {
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "setDynamicVIPContextForGC: "+ isBoostContext);
        Slog.i(TAG, "setDynamicVIPContextForGC: "+isBoostContext);
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return;
            }

            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return;
            }

            Method target_method = clazz.getMethod(METHOD_SETDYNAMICVIPCONTEXTFORGC, boolean.class);
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
                return;
            }

            target_method.invoke(object, isBoostContext);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.", e);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    private void unregisterFrameTurboCallback() {
        if (mService != null) {
            try {
                mService.frameTurboUnregisterSceneCallback(mFrameTurboSceneCallback);
            } catch (RemoteException e) {
                Slog.e(TAG,  "Failed to unregister callback", e);
            }
        } else {
            Slog.e(TAG,  "Failed to get TurboSchedManager service");
        }
    }

    private void unregisterStateChangeCallback() {
        if (mService != null) {
            try {
                mService.unregisterStateChangeCallback(mCurrentProcessName, mTsStateChangeCallback);
            } catch (RemoteException e) {
                Slog.e(TAG,  "Failed to unregister callback", e);
            }
        } else {
            Slog.e(TAG,  "Failed to get TurboSchedManager service");
        }
    }

    /**
     * Fetches the proxy lazily and gives up with a log entry if the service is absent.
     */
    public void onFocusedWindowChangeLocked(String focus, int type) {
        if (mService == null) {
            mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService("turbosched"));
            if (mService == null) {
                Slog.e(TAG, "onFocusedWindowChangeLocked failed: mService is null");
                return;
            }
        }
                
        try {
            mService.onFocusedWindowChangeLocked(focus, type);
        } catch (RemoteException e) {
            Slog.e(TAG, "onFocusedWindowChangeLocked failed: " + e.getMessage());
        }
    }

    /**
     * Like setTurboSchedActionWithPriority, this relies on a proxy fetched earlier.
     */
    public void setSceneAction(String scene, String action, int timeout) {
        if (mService != null) {
            try {
                mService.setSceneAction(scene, action, timeout);
            } catch (RemoteException e) {
                Slog.e(TAG, "setSceneAction failed: " + e.getMessage());
            }
        } else {
            Slog.e(TAG, "setSceneAction failed: mService is null");
        }
    }

    /**
     * True only on the process main thread.
     */
    private boolean isInUIThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Every item gets a trailing comma, so ["a", "b"] gives "a,b,"; null gives the empty string.
     */
    private String list2StringWithComma(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(",");
        }
        return sb.toString();
    }

    /**
     * Returns the service's list when the service is reachable, otherwise DEFAULT_CORE_APP_LIST.
     */
    private List<String> getTopAppList() {
        getTuboSchedManagerService();
        if (mService != null) {
            try {
                return mService.getCoreAppList();
            } catch (RemoteException e) {
                Slog.e(TAG, "getTopAppList meet error: " + e.getMessage());
            }
        }
        return DEFAULT_CORE_APP_LIST;
    }

    /**
     * Parses "key:scene|scene,key" into a map from key to scene list; an entry without a colon
     * maps to an empty list, and a repeated key keeps the last entry. Example: "a#main:1|2,b#ui"
     * gives {a#main=[1, 2], b#ui=[]}.
     */
    private Map<String, List<String>> getFrameTurboMap() {
        if (mFrameTurboMap != null) {
            return mFrameTurboMap;
        }
        Map<String, List<String>> appMap = new HashMap<>();
        String appListStr = SystemProperties.get("persist.sys.turbosched.frame_turbo.apps", "");
        if (appListStr != null && !appListStr.isEmpty()) {
            String[] appList = appListStr.split(",");
            for (String s : appList) {
                String[] appConfig = s.split(":");
                List<String> sceneList = new ArrayList<>();
                if (appConfig.length > 1) {
                    String[] scenes = appConfig[1].split("\\|");
                    for (String scene : scenes) {
                        sceneList.add(scene);
                    }
                }
                appMap.put(appConfig[0], sceneList);
            }
        }
        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG_FRAME_BOOST,  "getFrameTurboMap: " + appMap);
        }
        return appMap;
    }

    /**
     * Keys have the form "process#thread", so only named threads of listed processes qualify.
     */
    private boolean isFrameTurboApp() {
        String processName = getCurrentProcessName();
        String threadName = Thread.currentThread().getName();
        String processThreadName = processName + "#" + threadName;
        return mFrameTurboMap != null && mFrameTurboMap.containsKey(processThreadName);
    }

    /**
     * Device names compared with Build.DEVICE in initialize to enable power-mode tracking.
     */
    private List<String> mPowerLevelDevices = new ArrayList<>(Arrays.asList(new String[0]));
    private List<String> mUIPerferSuperClusterDevices = new ArrayList<>(Arrays.asList("shennong", "houji"));
}
