/*
 * Runs a four-tab home screen whose tabs are numbered 1 to 4 and show HotDictPage, ClipboardPage,
 * ExpressionPage and ToolsPage inside an EntrancePageContainer. onCreate first works through a
 * runtime permission chain, phone state and then storage, and calls selectTab only once both are
 * granted or not needed. selectTab sets isInitialized, which gates the refresh and upgrade-popup
 * work in onResume, and binds a background request kept in BackgroundService. Tab changes run
 * selectPage, then highlightTab, then switchPage, which destroys the other tabs' pages, builds the
 * chosen page and clears that tab's stored badge key. The overridden get...PageView methods build
 * a tab's container lazily the first time it is requested. Static accessors let outside code reach
 * private state, and the static selectedTab is shared between them.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.FileDownloadManager;
import com.sogou.toptennews.WebProcessDestroyService;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.home.EntrancePageContainer;
import com.sohu.inputmethod.sogou.home.HomeBaseActivity;

import java.io.File;
import java.util.Calendar;

import unnamed.StorageConfig;
import unnamed.DeviceCheck;
import unnamed.FeatureSwitch;
import unnamed.BackgroundRequest;
import unnamed.RequestFactory;
import unnamed.ForegroundWindowListener;
import unnamed.UpgradeInfo;
import unnamed.SogouRequestManager;
import unnamed.PermissionDialog;
import unnamed.ExpressionPage;
import unnamed.BackgroundRequestCallback;
import unnamed.HotDictPage;
import unnamed.ToolsPage;
import unnamed.UiHandler;
import unnamed.InitTask;
import unnamed.RequestListenerImpl;
import unnamed.ExpressionTabListener;
import unnamed.HotDictTabListener;
import unnamed.UpgradeTask;
import unnamed.PopupTask;
import unnamed.UpdateChecker;
import unnamed.HomeStatus;
import unnamed.HomeBinding;
import unnamed.DrawableStates;
import unnamed.RequestParams;
import unnamed.ServiceHelper;
import unnamed.ClipboardPage;
import unnamed.AppState;

/**
 * Registers itself as the click listener for each tab's label and for its container, so onClick
 * receives two different view ids for the same tab and treats them alike.
 */
public class SogouIMEHomeActivity extends HomeBaseActivity implements View.OnClickListener {
    /**
     * Request codes passed both to requestPermissions and to the rationale PermissionDialog;
     * onRequestPermissionsResult switches on them to tell which step of the phone-then-storage
     * chain answered.
     */
    private static final int REQUEST_CODE_PERMISSION_PHONE  = 3000;
    private static final int REQUEST_CODE_PERMISSION_STORAGE  = 3001;

    /**
     * Dialogs are kept in fields so that onDestroy can dismiss any that are still showing. The
     * phone and storage dialogs appear after a denial the system will no longer prompt for, and
     * the rationale dialog appears before asking again.
     */
    private PermissionDialog phonePermissionDialog = null;
    private PermissionDialog storagePermissionDialog = null;
    private PermissionDialog rationaleDialog = null;

    private HotDictPage hotDictPage;        // 词库页面
    private ClipboardPage clipboardPage;    // 粘贴板tab页面
    private ExpressionPage expressionPage;  // 表情tab页面
    private ToolsPage toolsPage;            // 小工具tab页面
    private EntrancePageContainer pageContainer;    // 首页tab页面容器
    private RelativeLayout hotDictContainer;        // 词库页面容器
    private RelativeLayout secondTabContainer;      // 粘贴板tab页面容器
    private RelativeLayout thirdTabContainer;       // 表情tab页面容器
    private RelativeLayout fourthTabContainer;      // 小工具tab页面容器
    private TextView firstTabLabel;
    private ImageView firstTabIcon;
    private TextView secondTabLabel;
    private ImageView secondTabIcon;
    private TextView thirdTabLabel;
    private ImageView thirdTabIcon;
    private TextView fourthTabLabel;
    private ImageView fourthTabIcon;
    private TextView firstTabBadge;
    private TextView secondTabBadge;
    private TextView thirdTabBadge;
    private TextView fourthTabBadge;
    private HomeBinding binding;             // 首页dataBinding类

    /**
     * Width of one tab in pixels, a quarter of the screen width, set in onCreate; every badge's
     * left margin is derived from it together with badgeInset and leftOffset.
     */
    private int tabWidth = 0;
    private int badgeSmallSize = 0;     // 小角标尺寸
    private int badgeWideSize = 0;      // 宽角标尺寸
    /**
     * Subtracted from tabWidth before halving when a badge's left margin is computed.
     */
    private int badgeInset = 0;
    /**
     * Side length of the plain dot badge, which is shown when the stored key is an empty string.
     */
    private int badgeSize = 0;
    /**
     * Negative, -1 dp converted to pixels, and applied as the top margin of every badge shape.
     */
    private int topMargin = 0;
    /**
     * Added after halving (tabWidth - badgeInset) to give a badge's final left margin.
     */
    private int leftOffset = 0;
    /**
     * Set in onCreate when the stored tab hint setting is 1 or 2.
     */
    private boolean showsTabHint = false;
    /**
     * 1-based index of the current tab, from 1 to 4. Because it is static it outlives this
     * instance within the process. onNewIntent keeps it when the intent names no tab, and the
     * badge refresh methods read it so the badge of the tab being viewed stays hidden.
     */
    static public int selectedTab = 1;

    /**
     * Gates the date comparison in checkDailyUpdate; while it is false, that method only asks
     * uiHandler to refresh the badges.
     */
    private boolean needsDailyCheck = false;
    /**
     * Read from the launching intent in onCreate and again in onNewIntent; onResume makes the
     * upgrade and popup checks only while it is true.
     */
    private boolean canShowUpgradeDialog = false; // 控制检查升级弹窗是否可以弹出
    /**
     * volatile, so that a value written on another thread, for example through setUpgradeRunning,
     * is seen by startUpgradeTask and startPopupTask, which skip starting a task while it is true.
     */
    private volatile boolean isUpgradeRunning = false; // 版本升级是否正在执行
    /**
     * Set by selectTab. Until then onResume does nothing beyond the super call, so no page is
     * refreshed while a permission request is still open.
     */
    private boolean isInitialized;
    /**
     * Set when a back key is not consumed by a page; onStop then releases ServiceHelper if no IME
     * instance exists. onResume and onNewIntent clear it, so coming back to the screen cancels the
     * pending exit.
     */
    private boolean isExitPending;

    /**
     * Created in onCreate with uiHandler and released in onDestroy.
     */
    private UpdateChecker updateChecker;

    public static HomeStatus homeStatus = new HomeStatus(); // 首页状态
    public static boolean isRunning = false;                // 记录当前首页activity是否正在运行中
    /**
     * Constructed with this activity; onDestroy removes any of its pending MSG_SHOW_POPUP
     * messages.
     */
    private Handler uiHandler = new UiHandler(this);        // 首页UI主线程handler
    /**
     * Attached to the background request callback so that responses reach this instance;
     * bindBackgroundRequest reattaches it when the request already exists.
     */
    private ForegroundWindowListener requestListener = new RequestListenerImpl(this);    // 首页请求后台接口监听处理回调接口类
    /**
     * Created or looked up by bindBackgroundRequest; the matching callback is cancelled and
     * dropped in onDestroy.
     */
    private BackgroundRequest backgroundRequest;                            // 首页请求后台接口管理类
    private BackgroundRequestCallback backgroundRequestCallback;            // 首页请求后台接口响应回调类

    /**
     * Static accessors let code outside the class call private methods and read or write private
     * fields on a given instance; each one only forwards to the member it names.
     */
    public static Handler getUiHandler(
            final SogouIMEHomeActivity sogouIMEHomeActivity) {
        return sogouIMEHomeActivity.uiHandler;
    }

    public static void refreshFirstBadgeOf(final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.refreshFirstBadge();
    }

    public static void dispatchTabIndex(final SogouIMEHomeActivity sogouIMEHomeActivity,
                                        final int tab) {
        sogouIMEHomeActivity.onInnerTabSelected(tab);
    }

    public static void applyHomeStatusOf(final SogouIMEHomeActivity sogouIMEHomeActivity,
                                         final HomeStatus homeStatus) {
        sogouIMEHomeActivity.applyHomeStatus(homeStatus);
    }

    public static boolean isUpgradeRunningOf(final SogouIMEHomeActivity sogouIMEHomeActivity) {
        return sogouIMEHomeActivity.isUpgradeRunning;
    }

    /**
     * Assigns the flag and returns the value just assigned, as a Java assignment expression does.
     */
    public static boolean setUpgradeRunning(final SogouIMEHomeActivity instance,
                                            final boolean running) {
        return instance.isUpgradeRunning = running;
    }

    public static void refreshSecondBadgeOf(
            final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.refreshSecondBadge();
    }

    public static void refreshThirdBadgeOf(final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.refreshThirdBadge();
    }

    public static void refreshFourthBadgeOf(
            final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.refreshFourthBadge();
    }

    public static void checkDailyUpdateOf(final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.checkDailyUpdate();
    }

    public static void refreshCurrentPageOf(final SogouIMEHomeActivity sogouIMEHomeActivity) {
        sogouIMEHomeActivity.refreshCurrentPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before DataBindingUtil.setContentView, because a window feature cannot be
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates the layout and returns the generated binding; its entranceContainer field
        // becomes pageContainer below.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        // Static flag, cleared again at the start of onDestroy's own work.
        isRunning = true;
        // Paired with Environment.release, which runs as the last step of onDestroy.
        Environment.initialize(this.getApplicationContext());
        // InitTask runs on a plain background thread only when DeviceCheck.check passes and
        // FeatureSwitch is off; nothing in this class waits for it to finish.
        if (DeviceCheck.check(this.getApplicationContext()) && !FeatureSwitch.isOn()) {
            new Thread(new InitTask(this)).start();

        }

        pageContainer = binding.entranceContainer;
        // Gives the container this activity, which supplies the get...PageView methods below.
        pageContainer.setActivity(this);
        fourthTabLabel = (TextView) findViewById(R.id.home_tab4_label);
        secondTabLabel = (TextView) findViewById(R.id.home_tab2_label);
        thirdTabLabel = (TextView) findViewById(R.id.home_tab3_label);
        firstTabLabel = (TextView) findViewById(R.id.home_tab1_label);
        // Labels here and the containers further down all route to onClick, which handles each
        // label and container pair under one case.
        fourthTabLabel.setOnClickListener(this);
        secondTabLabel.setOnClickListener(this);
        thirdTabLabel.setOnClickListener(this);
        firstTabLabel.setOnClickListener(this);

        fourthTabIcon = (ImageView) findViewById(R.id.home_tab4_icon);
        secondTabIcon = (ImageView) findViewById(R.id.home_tab2_icon);
        thirdTabIcon = (ImageView) findViewById(R.id.home_tab3_icon);
        firstTabIcon = (ImageView) findViewById(R.id.home_tab1_icon);
        secondTabBadge = (TextView) findViewById(R.id.home_tab2_badge);
        thirdTabBadge = (TextView) findViewById(R.id.home_tab3_badge);
        firstTabBadge = (TextView) findViewById(R.id.home_tab1_badge);
        fourthTabBadge = (TextView) findViewById(R.id.home_tab4_badge);
        findViewById(R.id.home_tab4_container).setOnClickListener(this);
        findViewById(R.id.home_tab2_container).setOnClickListener(this);
        findViewById(R.id.home_tab3_container).setOnClickListener(this);
        findViewById(R.id.home_tab1_container).setOnClickListener(this);

        // Example with a 1080-pixel-wide screen at density 3.0: tabWidth 270, badgeSize 39,
        // leftOffset 42, topMargin -3, badgeSmallSize 39, badgeWideSize 66 and badgeInset 72, so
        // each badge's leftMargin is (270 - 72) / 2 + 42 = 141. The int casts truncate toward
        // zero, so at density 1.5 topMargin becomes -1.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        tabWidth = screenWidth / 4;
        float density = dm.density;
        badgeSize = (int) (13 * density);// 无字上角标尺寸
        leftOffset = (int) (14 * density);
        topMargin = (int) (-1 * density);

        badgeSmallSize = (int) (13 * density);// 小角标尺寸
        badgeWideSize = (int) (22 * density);// 宽角标尺寸
        badgeInset = (int) (24 * density);

        int tabHint = SettingManager.getInstance(this.getApplicationContext()).getTabHint();
        if (tabHint == 1 || tabHint == 2) {
            showsTabHint = true;
        }

        //查看当前安卓版本和当前手机权限，如果当前手机系统版本6.0及以上，而且有没有读写文件和读手机信息权限，弹出权限申请弹窗
         try {
            //根据当前版本判断是否支持动态权限，如果版本等于或者高于23版本，则是支持动态权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Phone state is checked first. Storage is checked here only when phone state is
                // already held; otherwise onRequestPermissionsResult checks it after phone state
                // is granted. selectTab runs only at the end of this chain, so no page is built
                // while a request is open.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionIfNeeded(Manifest.permission.READ_PHONE_STATE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Both permissions held: show the tab named by the selected_tab extra, or 1
                    // when it is absent. For 1 to 4 highlightTab has already stored selectedTab;
                    // this assignment also records any other value.
                    int tab = getIntent().getIntExtra("selected_tab", 1);
                    selectTab(tab);
                    selectedTab = tab;
                }
            } else {
                // Below API 23 permissions are granted at install time, so the tab is selected at
                // once.
                int tab = getIntent().getIntExtra("selected_tab", 1);
                selectTab(tab);
                selectedTab = tab;
            }
        } catch (NoSuchMethodError e) {
            // If a permission call fails, startup falls back to selecting the tab directly, so the
            // screen still comes up.
            int tab = getIntent().getIntExtra("selected_tab", 1);
            selectTab(tab);
            selectedTab = tab;
        } catch (Exception e) {
            int tab = getIntent().getIntExtra("selected_tab", 1);
            selectTab(tab);
            selectedTab = tab;
        }

        // Upgrade popups are considered in onResume only when the launching intent sets this
        // extra; it defaults to false.
        if (getIntent() != null) {
            canShowUpgradeDialog = getIntent().getBooleanExtra("extra_can_show_upgrade_dialog", false);
        }

        // Starts an update check that reports through uiHandler; onDestroy releases it.
        updateChecker = new UpdateChecker(getApplicationContext(), uiHandler);
        updateChecker.check();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch brings the user back, so a pending exit from an earlier back press no
        // longer applies.
        isExitPending = false;
        if (intent != null) {
            // Keeps the current tab when the intent carries no tab extra. onResume runs after this
            // and passes the value to selectPage, which switches pages if it differs.
            selectedTab = intent.getIntExtra("selected_tab", selectedTab);
            canShowUpgradeDialog = intent.getBooleanExtra("extra_can_show_upgrade_dialog", false);
            // Only tabs 1 and 3 keep a sub-tab. If the new intent names none, the page's current
            // sub-tab is written into it, so handling the intent, and any later rebuild that reads
            // getIntent, keeps the page on that sub-tab instead of sub-tab 0.
            switch (pageContainer.getCurrentItem()) {// 根据当前tab分别处理
                case 1: {
                    if (hotDictPage != null) {
                        if (intent.getIntExtra("hotdict_tab_index", -1) == -1) {
                            intent.putExtra("hotdict_tab_index", hotDictPage.getCurrentTabIndex());
                        }
                        hotDictPage.onNewIntent(intent);// 词库界面
                    }
                    break;
                }
                case 3: {
                    if (expressionPage != null) {
                        if (intent.getIntExtra("expression_selected_tab", -1) == -1) {
                            intent.putExtra("expression_selected_tab", expressionPage.getSelectedTab());
                        }
                        expressionPage.onNewIntent(intent);// 表情界面
                    }
                    break;
                }
            }
            // Stored so that later getIntent calls in switchPage and in the get...PageView methods
            // read these extras, including any sub-tab index injected above.
            setIntent(intent);// 设置当前意图为新的意图
        }
    }

    /**
     * Always asks uiHandler to refresh the badges. Then, when needsDailyCheck is set and the daily
     * check is not marked done, it sends message 4 if the last check time falls on today's local
     * calendar date or lies in the future. Example: a last check at 09:00 today with now at 15:00
     * gives equal year, month and day, so message 4 is sent; a last check yesterday sends nothing.
     */
    private void checkDailyUpdate() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(UiHandler.MSG_REFRESH_BADGES);
            if (needsDailyCheck && !SettingManager.getInstance(getApplicationContext()).isDailyCheckDone()) {
                long lastCheckTime = SettingManager.getInstance(getApplicationContext()).getLastCheckTime();
                // One Calendar is reused: today's fields are read first, and setTimeInMillis then
                // overwrites it with the last check time, so the two groups of reads must stay in
                // this order.
                Calendar c = Calendar.getInstance();
                long nowTime = c.getTimeInMillis();
                if (nowTime > lastCheckTime) {
                    int nowYear = c.get(Calendar.YEAR);
                    int nowMonth = c.get(Calendar.MONTH);
                    int nowDay = c.get(Calendar.DAY_OF_MONTH);
                    c.setTimeInMillis(lastCheckTime);
                    int lastCheckYear = c.get(Calendar.YEAR);
                    int lastCheckMonth = c.get(Calendar.MONTH);
                    int lastCheckDay = c.get(Calendar.DAY_OF_MONTH);
                    if (nowYear == lastCheckYear &&
                            nowMonth == lastCheckMonth &&
                            nowDay == lastCheckDay) {
                        uiHandler.sendEmptyMessage(4);
                    }
                } else {
                    // A last check time equal to or later than now, as after the clock has been
                    // set back, is treated like a same-day check.
                    uiHandler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * Refreshes the visible page for tabs 1 and 2 only; the pages of tabs 3 and 4 are left as they
     * are. It reads selectedTab, so it reflects whatever tab was stored last.
     */
    private void refreshCurrentPage() {
        switch (selectedTab) {
            case 1: {
                if (hotDictPage != null) {
                    hotDictPage.refresh();
                }
                break;
            }
            case 2: {
                if (clipboardPage != null) {
                    clipboardPage.refresh();
                }
                break;
            }
        }
    }

    /**
     * Ensures BackgroundService holds a request of type 147 wired to this activity. If findRequest
     * returns -1, a new callback and request are created and registered. Otherwise the existing
     * request is reused, its worker is taken as the callback and requestListener is reattached, so
     * a recreated activity picks up the existing request instead of adding another.
     */
    private void bindBackgroundRequest() {
        if (BackgroundService.getInstance(this.getApplicationContext()).findRequest(
                147) == -1) {
            backgroundRequestCallback = new BackgroundRequestCallback(this.getApplicationContext());
            backgroundRequestCallback.setForegroundWindowListener(requestListener);

            backgroundRequest = RequestFactory.createRequest(147,
                    null, null, null, backgroundRequestCallback, null, false);

            RequestParams params = new RequestParams();
            backgroundRequest.setParams(params);
            // The callback and the request refer to each other, so the callback is bound only
            // after the request exists.
            backgroundRequestCallback.bindRequest(backgroundRequest);

            BackgroundService.getInstance(this.getApplicationContext()).addRequest(
                    backgroundRequest);
        } else {
            backgroundRequest = BackgroundService.getInstance(this.getApplicationContext()).getRequest(147);
            if (backgroundRequest != null) {
                // The cast relies on the registered worker being a BackgroundRequestCallback,
                // which holds for requests created by the branch above.
                backgroundRequestCallback = (BackgroundRequestCallback)
                        backgroundRequest.getWorker();
                backgroundRequest.setForegroundWindowListener(requestListener);
                backgroundRequest.rebindForegroundWindow();
            }
        }
    }


    /**
     * Last step of startup: marks the activity initialized, moves the container to the tab and
     * lets highlightTab build it, then binds the background request. It is reached from onCreate
     * and from the permission flow, each time with the intent's selected_tab extra.
     */
    private void selectTab(int tab) {
        isInitialized = true;
        if (pageContainer != null) {
            pageContainer.setCurrentItem(tab);
            highlightTab(tab);
        }
        bindBackgroundRequest();
    }

    /**
     * Leaves the page of tabPageIndex as the only page held in this activity's page fields: every
     * other page is stopped, destroyed and nulled, and its container emptied. The target page is
     * then reused or created and its view re-added. Last, the tab's badge is hidden and its stored
     * key reset to "0". A target whose container has not yet been made by its get...PageView
     * method is not built here, and indices outside 1 to 4 do nothing.
     */
    private void switchPage(int tabPageIndex) {
        switch (tabPageIndex) {//控制切换到不是选中的tab的容器，回收内存
            case 1: {
                if (clipboardPage != null) {
                    clipboardPage.stop();
                    clipboardPage.destroy();
                    clipboardPage = null;
                    secondTabContainer.removeAllViews();
                }
                if (expressionPage != null) {
                    expressionPage.stop();
                    expressionPage.destroy();
                    expressionPage = null;
                    thirdTabContainer.removeAllViews();
                }
                if (hotDictContainer != null) {
                    if (hotDictPage == null) {
                        hotDictPage = new HotDictPage(this, getIntent());
                        hotDictPage.setListener(new HotDictTabListener(this));
                    }
                    // Sub-tab to open comes from the intent; it is 0 when either the extra or the
                    // intent is missing.
                    int tab = 0;
                    if (getIntent() != null) {
                        tab = getIntent().getIntExtra("hotdict_tab_index", 0);//选中词库选项，所要加载的tab
                    }
                    // Emptied first so the container holds only the view created on the next line.
                    hotDictContainer.removeAllViews();
                    hotDictContainer.addView(hotDictPage.createView(tab, getIntent()));//新建词库页面

                }
                if (toolsPage != null) {
                    toolsPage.stop();
                    toolsPage.destroy();
                    toolsPage = null;
                    fourthTabContainer.removeAllViews();
                }
                // Hides the badge at once; storing "0" keeps later refreshFirstBadge calls from
                // showing it again.
                firstTabBadge.setVisibility(View.GONE);
                String key = SettingManager.getInstance(getApplicationContext()).getFirstTabBadge();
                if (key != null && !key.equals("0")) {//清除小红点
                    SettingManager.getInstance(getApplicationContext()).setFirstTabBadge("0", false, true);
                }
                break;
            }
            case 2: {
                if (hotDictPage != null) {
                    // HotDictPage takes a boolean in stop and destroy; switching tabs passes
                    // false, while onStop and onDestroy pass true.
                    hotDictPage.stop(false);
                    hotDictPage.destroy(false);
                    hotDictPage = null;
                    hotDictContainer.removeAllViews();
                }
                if (expressionPage != null) {
                    expressionPage.stop();
                    expressionPage.destroy();
                    expressionPage = null;
                    thirdTabContainer.removeAllViews();
                }
                if (toolsPage != null) {
                    toolsPage.stop();
                    toolsPage.destroy();
                    toolsPage = null;
                    fourthTabContainer.removeAllViews();
                }
                if (secondTabContainer != null) {
                    if (clipboardPage == null) {
                        clipboardPage = new ClipboardPage(this);//新建粘贴板页面
                    }
                    secondTabContainer.removeAllViews();
                    secondTabContainer.addView(clipboardPage.createView());
                }
                secondTabBadge.setVisibility(View.GONE);
                String key = SettingManager.getInstance(this.getApplicationContext()).getSecondTabBadge();
                if (key != null && !key.equals("0")) {//清除小红点提示
                    SettingManager.getInstance(this.getApplicationContext()).setSecondTabBadge("0", false, true);
                }
                break;
            }
            case 3: {
                if (hotDictPage != null) {
                    hotDictPage.stop(false);
                    hotDictPage.destroy(false);
                    hotDictPage = null;
                    hotDictContainer.removeAllViews();
                }
                if (clipboardPage != null) {
                    clipboardPage.stop();
                    clipboardPage.destroy();
                    clipboardPage = null;
                    secondTabContainer.removeAllViews();
                }
                if (toolsPage != null) {
                    toolsPage.stop();
                    toolsPage.destroy();
                    toolsPage = null;
                    fourthTabContainer.removeAllViews();
                }
                // Tab 3 reads the intent once and uses it both to construct the page and to pick
                // the sub-tab, which defaults to 0.
                if (thirdTabContainer != null) {
                    Intent intent = getIntent();
                    if (expressionPage == null) {
                        expressionPage = new ExpressionPage(this, intent);//新的表情页面
                        expressionPage.setListener(new ExpressionTabListener(this));
                    }
                    int tab = 0;
                    if (intent != null) {
                        tab = intent.getIntExtra("expression_selected_tab", 0);//选中表情选项，所要加载的tab
                    }
                    thirdTabContainer.removeAllViews();
                    thirdTabContainer.addView(expressionPage.createView(tab));
                }
                thirdTabBadge.setVisibility(View.GONE);

                String key = SettingManager.getInstance(this.getApplicationContext()).getThirdTabBadge();
                if (key != null && !key.equals("0")) {//清除该选项的小红点提示
                    SettingManager.getInstance(this.getApplicationContext()).setThirdTabBadge("0", false, true);
                }
                break;
            }
            case 4: {
                if (hotDictPage != null) {
                    hotDictPage.stop(false);
                    hotDictPage.destroy(false);
                    hotDictPage = null;
                    hotDictContainer.removeAllViews();
                }
                if (clipboardPage != null) {
                    clipboardPage.stop();
                    clipboardPage.destroy();
                    clipboardPage = null;
                    secondTabContainer.removeAllViews();
                }
                if (expressionPage != null) {
                    expressionPage.stop();
                    expressionPage.destroy();
                    expressionPage = null;
                    thirdTabContainer.removeAllViews();
                }
                // ToolsPage receives the current intent both when it is constructed and each time
                // its view is created.
                if (fourthTabContainer != null) {
                    if (toolsPage == null) {
                        toolsPage = new ToolsPage(this, getIntent());
                    }
                    fourthTabContainer.removeAllViews();
                    fourthTabContainer.addView(toolsPage.createView(getIntent()));
                }
                fourthTabBadge.setVisibility(View.GONE);
                String key = SettingManager.getInstance(this.getApplicationContext()).getFourthTabBadge();
                if (key != null && !key.equals("0")) {//清除该选项的小红点提示
                    SettingManager.getInstance(this.getApplicationContext()).setFourthTabBadge("0", false, true);
                }
                break;
            }
        }
    }

    /**
     * Sets label selection and icon drawable state so exactly one of the four tabs looks selected,
     * stores the index in selectedTab, then calls switchPage, so every visual tab change also
     * rebuilds the pages. Indices other than 1 to 4 change nothing.
     */
    public void highlightTab(int tab) {
        switch (tab) {
            case 1: {
                firstTabLabel.setSelected(true);
                secondTabLabel.setSelected(false);
                thirdTabLabel.setSelected(false);
                fourthTabLabel.setSelected(false);

                firstTabIcon.setImageState(DrawableStates.SELECTED_STATE, false);
                fourthTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                secondTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                thirdTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                selectedTab = 1;
                switchPage(tab);
                break;
            }
            case 2: {
                firstTabLabel.setSelected(false);
                secondTabLabel.setSelected(true);
                thirdTabLabel.setSelected(false);
                fourthTabLabel.setSelected(false);

                secondTabIcon.setImageState(DrawableStates.SELECTED_STATE, false);
                fourthTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                thirdTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                firstTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                selectedTab = 2;
                switchPage(tab);
                break;
            }
            case 3: {
                firstTabLabel.setSelected(false);
                secondTabLabel.setSelected(false);
                thirdTabLabel.setSelected(true);
                fourthTabLabel.setSelected(false);

                thirdTabIcon.setImageState(DrawableStates.SELECTED_STATE, false);
                fourthTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                secondTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                firstTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                selectedTab = 3;
                switchPage(tab);
                break;
            }
            case 4: {
                firstTabLabel.setSelected(false);
                secondTabLabel.setSelected(false);
                thirdTabLabel.setSelected(false);
                fourthTabLabel.setSelected(true);

                fourthTabIcon.setImageState(DrawableStates.SELECTED_STATE, false);
                secondTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                thirdTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                firstTabIcon.setImageState(DrawableStates.NORMAL_STATE, false);
                selectedTab = 4;
                switchPage(tab);
                break;
            }
        }
    }

    /**
     * Returns tab 2's container and builds it on first request: a new RelativeLayout on the
     * application context, full width and wrap-content height, holding the ClipboardPage view.
     * Once the container exists it is returned without checking clipboardPage; switchPage is what
     * refills it.
     */
    @Override
    public View getSecondPageView() {
        View view;
        if (secondTabContainer != null) {
            view = secondTabContainer;
        } else {
            if (clipboardPage == null) {
                clipboardPage = new ClipboardPage(this);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            secondTabContainer = new RelativeLayout(getApplicationContext());
            secondTabContainer.setLayoutParams(params);
            secondTabContainer.removeAllViews();
            secondTabContainer.addView(clipboardPage.createView());
            view = secondTabContainer;
        }
        return view;
    }

    /**
     * Same lazy build as getSecondPageView but for tab 3, opening the sub-tab named by
     * expression_selected_tab, 0 by default.
     */
    @Override
    public View getThirdPageView() {
        View view;
        if (thirdTabContainer != null) {
            view = thirdTabContainer;
        } else {
            Intent intent = getIntent();
            if (expressionPage == null) {
                expressionPage = new ExpressionPage(this, intent);//新的表情页面
                expressionPage.setListener(new ExpressionTabListener(this));
            }
            int tab = 0;
            if (intent != null) {
                tab = intent.getIntExtra("expression_selected_tab", 0);//选中表情选项，所要加载的tab
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            thirdTabContainer = new RelativeLayout(getApplicationContext());
            thirdTabContainer.setLayoutParams(params);
            thirdTabContainer.removeAllViews();
            thirdTabContainer.addView(expressionPage.createView(tab));
            view = thirdTabContainer;
        }
        return view;
    }

    /**
     * Unlike the tab 2 and tab 3 versions, reuses the container only while hotDictPage also
     * exists, so after switchPage has destroyed the page a fresh container and page are built.
     * updateStatus runs only after the view is attached.
     */
    @Override
    public View getHotDictPageView() {
        View view;
        if (hotDictContainer != null && hotDictPage != null) {
            view = hotDictContainer;
        } else {
            if (hotDictPage == null) {
                hotDictPage = new HotDictPage(this, getIntent());
                hotDictPage.setListener(new HotDictTabListener(this));
            }
            int tab = 0;
            if (getIntent() != null) {
                tab = getIntent().getIntExtra("hotdict_tab_index", 0);//选中词库选项，所要加载的tab
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            hotDictContainer = new RelativeLayout(getApplicationContext());
            hotDictContainer.setLayoutParams(params);
            hotDictContainer.removeAllViews();
            hotDictContainer.addView(hotDictPage.createView(tab, getIntent()));//选中词库选项，所要加载的tab
            hotDictPage.updateStatus();

            view = hotDictContainer;
        }
        return view;
    }

    /**
     * Same rule as getHotDictPageView: the container is reused only while toolsPage exists,
     * otherwise both are rebuilt from the current intent.
     */
    @Override
    public View getToolsPageView() {
        View view;
        if (fourthTabContainer != null && toolsPage != null) {
            view = fourthTabContainer;
        } else {
            if (toolsPage == null) {
                toolsPage = new ToolsPage(this, getIntent());
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fourthTabContainer = new RelativeLayout(getApplicationContext());
            fourthTabContainer.setLayoutParams(params);
            fourthTabContainer.removeAllViews();
            fourthTabContainer.addView(toolsPage.createView(getIntent()));
            view = fourthTabContainer;
        }
        return view;
    }

    /**
     * Shows or hides tab 1's badge from the key stored in SettingManager. On the current tab, or
     * when the key is "0", the badge is hidden and any other key is reset to "0". Otherwise the
     * key picks the shape: "" gives a dot, a one-character integer a small badge with that digit,
     * a longer integer a wide badge capped at "999", and anything else a small badge reading "N".
     * Examples: "7" shows 7, "42" shows 42, "new" shows N.
     */
    private void refreshFirstBadge() {

        String key = SettingManager.getInstance(getApplicationContext()).getFirstTabBadge();
        if (selectedTab == 1 || key.equals("0")) {//没有小红点该选中状态下，直接隐藏
            firstTabBadge.setVisibility(View.GONE);
            if (key != null && !key.equals("0")) {
                SettingManager.getInstance(getApplicationContext()).setFirstTabBadge("0", false, true);
            }
        } else {
            // Integer.parseInt decides what counts as numeric. It throws for "" and for values
            // beyond int range, so "99999999999" is shown as "N", while "-5" counts as a
            // two-character number and gets the wide badge.
            boolean isNumber = false;
            try {
                Integer.parseInt(key);
                isNumber = true;
            } catch (Exception e) {
                ;
            }//判断是否是数字

            firstTabBadge.setVisibility(View.VISIBLE);
            // Every shape uses the same left and top margins; only the size and the text differ
            // between branches.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstTabBadge.getLayoutParams();
            if (key.equals("")) {//圆点的情况
                params.width = badgeSize;
                params.height = badgeSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                firstTabBadge.setLayoutParams(params);
                firstTabBadge.setText("");
            } else if (isNumber && key.length() == 1) {//一个数字的情况
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                firstTabBadge.setLayoutParams(params);
                firstTabBadge.setText(key);
            } else if (isNumber && key.length() > 1) {//至少有两位数的情况
                params.width = badgeWideSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                firstTabBadge.setLayoutParams(params);
                // The cap depends on length, not value: "1234" and "0999" both have more than
                // three characters and show 999.
                if (key.length() > 3) //大于三位数显示999
                    key = "999";
                firstTabBadge.setText(key);
            } else {//非数字显示N
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                firstTabBadge.setLayoutParams(params);
                firstTabBadge.setText("N");
            }
        }
    }


    /**
     * Same rules as refreshFirstBadge for tab 2, with the key from getSecondTabBadge; for example
     * "15" gives a wide badge reading 15.
     */
    private void refreshSecondBadge() {
        String key = SettingManager.getInstance(getApplicationContext()).getSecondTabBadge();
        if (selectedTab == 2 || key.equals("0")) {//没有小红点该选中状态下，直接隐藏
            secondTabBadge.setVisibility(View.GONE);
            if (!key.equals("0")) {
                SettingManager.getInstance(getApplicationContext()).setSecondTabBadge("0", false, true);
            }
        } else {
            boolean isNumber = false;
            try {
                Integer.parseInt(key);
                isNumber = true;
            } catch (Exception e) {
                ;
            }//判断是否是数字

            secondTabBadge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondTabBadge.getLayoutParams();
            if (key.equals("")) {//圆点的情况
                params.width = badgeSize;
                params.height = badgeSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                secondTabBadge.setLayoutParams(params);
                secondTabBadge.setText("");
            } else if (isNumber && key.length() == 1) {//一个数字的情况
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                secondTabBadge.setLayoutParams(params);
                secondTabBadge.setText(key);
            } else if (isNumber && key.length() > 1) {//至少有两位数的情况
                params.width = badgeWideSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                secondTabBadge.setLayoutParams(params);
                if (key.length() > 3) //大于三位数显示999
                    key = "999";
                secondTabBadge.setText(key);
            } else {//非数字显示N
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                secondTabBadge.setLayoutParams(params);
                secondTabBadge.setText("N");
            }
        }
    }


    /**
     * Same rules as refreshFirstBadge for tab 3, with the key from getThirdTabBadge; for example
     * "3" gives a small badge reading 3.
     */
    private void refreshThirdBadge() {
        String key = SettingManager.getInstance(getApplicationContext()).getThirdTabBadge();
        if (selectedTab == 3 || key.equals("0")) {//没有小红点该选中状态下，直接隐藏
            thirdTabBadge.setVisibility(View.GONE);
            if (!key.equals("0")) {
                SettingManager.getInstance(getApplicationContext()).setThirdTabBadge("0", false, true);
            }
        } else {
            boolean isNumber = false;
            try {
                Integer.parseInt(key);
                isNumber = true;
            } catch (Exception e) {
                ;
            }//判断是否是数字

            thirdTabBadge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thirdTabBadge.getLayoutParams();
            if (key.equals("")) {//圆点的情况
                params.width = badgeSize;
                params.height = badgeSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                thirdTabBadge.setLayoutParams(params);
                thirdTabBadge.setText("");
            } else if (isNumber && key.length() == 1) {//一个数字的情况
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                thirdTabBadge.setLayoutParams(params);
                thirdTabBadge.setText(key);
            } else if (isNumber && key.length() > 1) {//至少有两位数的情况
                params.width = badgeWideSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                thirdTabBadge.setLayoutParams(params);
                if (key.length() > 3) //大于三位数显示999
                    key = "999";
                thirdTabBadge.setText(key);
            } else {//非数字显示N
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                thirdTabBadge.setLayoutParams(params);
                thirdTabBadge.setText("N");
            }
        }
    }


    /**
     * Same rules as refreshFirstBadge for tab 4, with the key from getFourthTabBadge; for example
     * "abc" gives a small badge reading N.
     */
    private void refreshFourthBadge() {
        String key = SettingManager.getInstance(getApplicationContext()).getFourthTabBadge();
        if (selectedTab == 4 || key.equals("0")) {//没有小红点该选中状态下，直接隐藏
            fourthTabBadge.setVisibility(View.GONE);
            if (!key.equals("0")) {
                SettingManager.getInstance(getApplicationContext()).setFourthTabBadge("0", false, true);
            }
        } else {
            boolean isNumber = false;
            try {
                Integer.parseInt(key);
                isNumber = true;
            } catch (Exception e) {
                ;
            }//判断是否是数字

            fourthTabBadge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourthTabBadge.getLayoutParams();
            if (key.equals("")) {//圆点的情况
                params.width = badgeSize;
                params.height = badgeSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                fourthTabBadge.setLayoutParams(params);
                fourthTabBadge.setText("");
            } else if (isNumber && key.length() == 1) {//一个数字的情况
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                fourthTabBadge.setLayoutParams(params);
                fourthTabBadge.setText(key);
            } else if (isNumber && key.length() > 1) {//至少有两位数的情况
                params.width = badgeWideSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                fourthTabBadge.setLayoutParams(params);
                if (key.length() > 3) //大于三位数显示999
                    key = "999";
                fourthTabBadge.setText(key);
            } else {//非数字显示N
                params.width = badgeSmallSize;
                params.height = badgeSmallSize;
                params.leftMargin = (tabWidth - badgeInset) / 2 + leftOffset;
                params.topMargin = topMargin;
                fourthTabBadge.setLayoutParams(params);
                fourthTabBadge.setText("N");
            }
        }
    }

    private void onInnerTabSelected(int tab) {
    }

    /**
     * Back finishes the activity; the clipboard and expression pages get their chance to consume
     * the key earlier, in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Does its work only after selectTab has run. It then refreshes badges and the current page,
     * re-selects selectedTab (switching pages if onNewIntent changed it) and notifies the IME.
     * When canShowUpgradeDialog is set it either starts the upgrade task, if there is no upgrade
     * data and a check is allowed, or, if upgrade data with an enabled "home" popup exists, starts
     * the popup task once enough time has passed since the last popup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isExitPending = false;
        if (isInitialized) {
            checkDailyUpdate();//调用uiHandler.sendEmptyMessage(UiHandler.MSG_REFRESH_BADGES);
            refreshCurrentPage();
            selectPage(selectedTab);
            if (SogouIME.instance != null) {
                SogouIME.instance.onHomeResumed();
            }
            if (canShowUpgradeDialog) {
                if (SogouRequestManager.getInstance(
                        getApplicationContext()).getUpgradeData() == null && SogouRequestManager.canCheck()) {

                    startUpgradeTask();

                }
                else if (SogouRequestManager.getInstance(
                        getApplicationContext()).getUpgradeData() != null &&
                        SogouRequestManager.getInstance(
                                getApplicationContext()).isEnabled() && SogouRequestManager.getInstance(getApplicationContext()).hasPopup("home")) {
                    UpgradeInfo info = SogouRequestManager.getInstance(
                            getApplicationContext()).getPopupInfo("home");
                    if (info != null) {
                        //计算两次弹窗时间是否大于预定时间
                        long nowTime = System.currentTimeMillis();
                        // intervalHours is converted to milliseconds with 3.6E06, that is
                        // 3,600,000 ms per hour. Example: intervalHours 24 gives 86,400,000; a
                        // popup 20 hours ago, 72,000,000 ms, blocks another one. The time is saved
                        // before startPopupTask, so it is recorded even when that method skips
                        // because an upgrade is running.
                        if (nowTime - SettingManager.getInstance(
                                getApplicationContext()).getLastPopupTime() >= (long) (info.intervalHours * 3.6E06)) {
                            SettingManager.getInstance(getApplicationContext()).setLastPopupTime(nowTime, true);//保存这次弹出的时间
                            startPopupTask();//弹出弹窗

                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the pause only to the page of the tab the container currently shows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        switch (pageContainer.getCurrentItem()) {
            case 1: {
                if (hotDictPage != null) {
                    hotDictPage.onPause();
                }
                break;
            }
            case 2: {
                if (clipboardPage != null) {
                    clipboardPage.onPause();
                }
                break;
            }
            case 3: {
                if (expressionPage != null) {
                    expressionPage.onPause();
                }
                break;
            }
            case 4: {
                if (toolsPage != null) {
                    toolsPage.onPause();
                }
                break;
            }
        }
    }
    /**
     * Stops only the page of the tab the container shows; tab 1's page is stopped with true here,
     * unlike the false used when switching tabs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        switch (pageContainer.getCurrentItem()) {
            case 1: {
                if (hotDictPage != null) {
                    hotDictPage.stop(true);
                }
                break;
            }
            case 2: {
                if (clipboardPage != null) {
                    clipboardPage.stop();
                }
                break;
            }
            case 3: {
                if (expressionPage != null) {
                    expressionPage.stop();
                }
                break;
            }
            case 4: {
                if (toolsPage != null) {
                    toolsPage.stop();
                }
                break;
            }
        }
        // Releases ServiceHelper only when the stop follows an unconsumed back key and no IME
        // instance exists; a plain move to the background keeps it.
        if (isExitPending && SogouIME.instance == null) {
            ServiceHelper.getInstance(this.getApplicationContext())
                    .release();
        }
    }

    /**
     * Only tab 1's page is told when the user leaves the screen through an action such as Home.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        switch (pageContainer.getCurrentItem()) {
            case 1: {
                if (hotDictPage != null) {
                    hotDictPage.onUserLeaveHint();
                }
                break;
            }
        }
    }

    /**
     * Results go to ToolsPage only while tab 4 is selected; on other tabs nothing beyond the super
     * call handles them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (selectedTab == 4 && toolsPage != null) {
            toolsPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tears down in a fixed order: flags and pending messages first, then the pages, web process
     * cleanup, the container's drawables, any open dialogs and the background callback, and
     * Environment.release last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isRunning = false;
        // Pending popup messages are dropped so none is handled after the activity is gone.
        if (uiHandler != null) uiHandler.removeMessages(UiHandler.MSG_SHOW_POPUP);
        if (updateChecker != null) {
            updateChecker.release();
    }
        if (clipboardPage != null) {//销毁粘贴板页面
            clipboardPage.destroy();
            clipboardPage = null;
    }
        if (expressionPage != null) {//销毁表情页面
            expressionPage.destroy();
            expressionPage = null;
    }
        // A remaining tab 1 page is destroyed with true. Otherwise, when the web process flag is
        // set, WebProcessDestroyService is started, but only if the web directory exists and lists
        // at least one entry; any exception along the way is swallowed.
        if (hotDictPage != null) {
            hotDictPage.destroy(true);// 结束界面
            hotDictPage = null;
        } else if (AppState.webProcessStarted) {
            try {
                // Initialized here because webDir is read right after.
                StorageConfig.init(getApplicationContext());
                final String web_path = StorageConfig.webDir;
                File web_file = new File(web_path);
                if ((null != web_file) && web_file.exists() && web_file.isDirectory()) {
                    String[] web_list = web_file.list();
                    if (null != web_list && web_list.length > 0) {
                        Context context = this.getApplicationContext();
                        Intent intent = new Intent(context,
                                WebProcessDestroyService.class);
                        // Tells the service whether a download is still running in this process;
                        // the download manager is recycled only when none is.
                        boolean hasDownloadTask = FileDownloadManager.getInstance(getApplicationContext()).hasDownloadTaskRunging();
                        intent.putExtra("extra_message_what", 1);
                        intent.putExtra("mainprocess_downloadtask_exists", hasDownloadTask);
                        intent.putExtra("mainprocess_is_activity_destroy", true);
                        if (!hasDownloadTask) {
                            FileDownloadManager.getInstance(this.getApplicationContext()).recycle();
                        }
                        getApplicationContext().startService(intent);

                    }
                }

            } catch (Exception e) {
                //ignore
            }
        }
        // Reset whether or not the service was started.
        AppState.webProcessStarted = false;
        if (toolsPage != null) {
            toolsPage.destroy();
            toolsPage = null;
        }
        if (pageContainer != null) {
            // Releases the drawables held by the container's views before the reference is
            // dropped.
            Environment.unbindDrawablesAndRecycle(pageContainer);
            pageContainer = null;
        }
        if (phonePermissionDialog != null) {
            phonePermissionDialog.dismiss();
            phonePermissionDialog = null;
        }
        if (storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
            storagePermissionDialog = null;
        }
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
        if (backgroundRequestCallback != null) {
            backgroundRequestCallback.cancel();
            backgroundRequestCallback = null;
        }
        // Paired with Environment.initialize in onCreate, so it runs after every page has been
        // released.
        Environment.release();
    }



    /**
     * Tabs 2 and 3 get the key first, and if they consume it the activity does nothing more. An
     * unconsumed back key sets isExitPending before the default handling, which onStop later
     * reads.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (pageContainer.getCurrentItem()) {//若tab选中的是粘帖板和表情，则先由该页面处理
            case 2: {
                if (clipboardPage != null) {
                    handled = clipboardPage.onKeyDown(keyCode, event);
                }
                break;
            }
            case 3: {
                if (expressionPage != null) {
                    handled = expressionPage.onKeyDown(keyCode, event);
                }
                break;
            }
        }
        if (!handled) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                isExitPending = true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Switches only when the container is on another item, so re-selecting the visible tab does
     * not rebuild its page; onShown is sent to the tab's page either way.
     */
    private void selectPage(int tabIndex) {
        if (pageContainer != null) {
            if (tabIndex != pageContainer.getCurrentItem()) {//若当前的tab不是选中的tab，刷新当前选中的内容
                pageContainer.setCurrentItem(tabIndex);
                highlightTab(tabIndex);
    }
        }
        notifyPageShown(tabIndex);
    }

    /**
     * Calls onShown on the given tab's page when that page exists; indices outside 1 to 4 are
     * ignored.
     */
    public void notifyPageShown(int tabIndex) {
        switch (tabIndex) {
            case 1: {
                if (hotDictPage != null) {
                    hotDictPage.onShown();
                }
                break;
            }
            case 2: {
                if (clipboardPage != null) {
                    clipboardPage.onShown();
                }
                break;
            }
            case 3: {
                if (expressionPage != null) {
                    expressionPage.onShown();
                }
                break;
            }
            case 4: {
                if (toolsPage != null) {
                    toolsPage.onShown();
                }
                break;
            }
        }
    }


    /**
     * Each tab's label and container share one case. A click on the tab already shown goes to that
     * page's onTabReselected, and any other tab goes through selectPage. Statistics counters at
     * fixed indices are incremented before either.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tab1_container:
            case R.id.home_tab1_label: {
                if (pageContainer != null) {
                    StatisticsData.getInstance(getApplicationContext());
                    StatisticsData.counters[899]++;//词库tab点击计次
                    // This second counter is incremented only when the intent's tab 1 sub-tab is 0
                    // or absent.
                    if (getIntent() != null && getIntent().getIntExtra("hotdict_tab_index", 0) == 0) {
                        StatisticsData.getInstance(getApplicationContext());
                        StatisticsData.counters[1643]++;
                    }
                    if (1 == pageContainer.getCurrentItem()) {
                        if (hotDictPage != null) {
                            hotDictPage.onTabReselected();

                        }
                    } else {
                        selectPage(1);
                    }
                }
                break;
            }
            case R.id.home_tab2_container:
            case R.id.home_tab2_label: {
                if (pageContainer != null) {
                    StatisticsData.getInstance(getApplicationContext());
                    StatisticsData.counters[900]++;//剪切板tab点击计次
                    StatisticsData.getInstance(getApplicationContext());
                    StatisticsData.counters[930]++;
                    if (2 == pageContainer.getCurrentItem()) {
                        if (clipboardPage != null) {
                            clipboardPage.onTabReselected();
                        }
                    } else {
                        selectPage(2);
                    }
                }
                break;
            }
            case R.id.home_tab3_container:
            case R.id.home_tab3_label: {
                if (pageContainer != null) {
                    StatisticsData.getInstance(getApplicationContext());
                    StatisticsData.counters[901]++;//表情tab点击计次
                    if (3 == pageContainer.getCurrentItem()) {
                        if (expressionPage != null) {
                            expressionPage.onTabReselected();
                        }
                    } else {
                        selectPage(3);
                    }
                }
                break;
            }
            case R.id.home_tab4_container:
            case R.id.home_tab4_label: {
                // Unlike the other tabs, tab 4's counter is incremented before the pageContainer
                // null check, so it also counts clicks when no switch can happen.
                StatisticsData.getInstance(getApplicationContext());
                StatisticsData.counters[1246]++;//工具tab点击计次
                if (pageContainer != null) {
                    if (4 == pageContainer.getCurrentItem()) {
                        if (toolsPage != null) {
                            toolsPage.onTabReselected();
                        }
                    } else {
                        selectPage(4);
                    }
                }
                break;
            }
        }
    }

    /**
     * Maps the permission to its request code, -1 for any other permission. If the permission is
     * not held and a rationale should be shown, meaning the user denied it before, a
     * PermissionDialog carrying the request code is shown; otherwise the system prompt is
     * requested directly. If it is already held, the tab is selected, ending the chain.
     */
    @TargetApi(23)
    private void requestPermissionIfNeeded(String permission) {
        int requestCode = -1;
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            requestCode = REQUEST_CODE_PERMISSION_PHONE;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            requestCode = REQUEST_CODE_PERMISSION_STORAGE;
        }

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                rationaleDialog = new PermissionDialog(this, permission, requestCode);
                rationaleDialog.show();
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            selectTab(getIntent().getIntExtra("selected_tab", 1));
        }
    }

    /**
     * Continues the chain begun in onCreate. An empty result array, as for a cancelled request,
     * finishes the activity. Granting phone state moves on to storage, or selects the tab if
     * storage is already held; granting storage selects the tab.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_PHONE: {
                if (grantResults != null && grantResults.length == 0) {
                    finish();
                } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        selectTab(getIntent().getIntExtra("selected_tab", 1));
                    }
                } else {
                    // After a plain denial a rationale could still be shown, so the activity
                    // finishes; when the system will no longer prompt, a PermissionDialog is shown
                    // instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        finish();
                    } else {
                        phonePermissionDialog = new PermissionDialog(this, Manifest.permission.READ_PHONE_STATE);
                        phonePermissionDialog.show();
                    }
                }
            }
            break;
            case REQUEST_CODE_PERMISSION_STORAGE: {
                if (grantResults != null && grantResults.length == 0) {
                    finish();
                } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectTab(getIntent().getIntExtra("selected_tab", 1));
                } else {
                    // Same denial handling as for phone state, applied to storage.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        finish();
                    } else {
                        storagePermissionDialog = new PermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        storagePermissionDialog.show();
                    }
                }
            }
            break;
        }
    }


    /**
     * Of the pages, only ExpressionPage is told about configuration changes handled without
     * recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (expressionPage != null) {
            expressionPage.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Both task starters skip while isUpgradeRunning is true; neither sets the flag itself.
     */
    private void startUpgradeTask() {
        if (!isUpgradeRunning) {
            new UpgradeTask(this).start();
        }
    }

    private void startPopupTask() {
        if (!isUpgradeRunning) {
            new PopupTask(this).start();
        }
    }

    /**
     * executePendingBindings applies the new status to the views at once rather than on the next
     * frame, before tab 1's page runs updateStatus. A status of 2 gives all four badges the banner
     * background; any other value, or null, restores the default one.
     */
    private void applyHomeStatus(HomeStatus homeStatus) {
        binding.setHomeStatus(homeStatus);// 绑定首页状态
        binding.executePendingBindings();
        if (selectedTab == 1 && hotDictPage != null) {
            hotDictPage.updateStatus();// 更新界面
        }
        int resId = R.drawable.home_badge_bg;
        if (homeStatus != null && homeStatus.status == 2) {
            resId = R.drawable.home_new_banner_badge_bg;
        }
        firstTabBadge.setBackgroundResource(resId);
        secondTabBadge.setBackgroundResource(resId);
        thirdTabBadge.setBackgroundResource(resId);
        fourthTabBadge.setBackgroundResource(resId);
    }

}
