/*
 * Routes a launch either to the IME setup guide or, when the IME is enabled and default, to a
 * target picked from intent extras: the home screen, its hot-dictionary tab, a browser URL or a
 * WebActivity page. The routing body runs inside CTANetPermissionAspect's around advice.
 * doTransferAction builds an AspectJ join point from the static part prepared in the class
 * initialiser, wraps its arguments in TransferActionClosure and passes the cached CTANetPermission
 * annotation to the aspect. When the flash setting is on, targets are reached through
 * SogouLauncherActivity, which carries the real intent as an extra.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;

import com.sogou.firstscreen.SogouLauncherActivity;
import com.sogou.toptennews.WebActivity;
import com.sohu.inputmethod.aspect.CTANetPermission;
import com.sohu.inputmethod.aspect.CTANetPermissionAspect;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import unnamed.AppDialog;
import unnamed.BrowserLauncher;
import unnamed.LauncherDialogDismissListener;
import unnamed.LauncherHandler;
import unnamed.LauncherNegativeClickListener;
import unnamed.LauncherPositiveClickListener;
import unnamed.TransferActionClosure;

public class SogouIMELauncher extends Activity {
    /**
     * Filled once by initJoinPoints in the static initialiser and shared by every doTransferAction
     * call.
     */
    private static JoinPoint.StaticPart transferActionStaticPart = null;
    /**
     * Lazily cached copy of doTransferAction's CTANetPermission annotation, looked up by
     * reflection on first use.
     */
    private static Annotation transferActionAnnotation;
    private AppDialog dialog = null;
    /**
     * Its pending messages are cleared and the field nulled in onDestroy.
     */
    private Handler handler = new LauncherHandler(this);

    static {
        initJoinPoints();
    }

    // 为doTransferAction的切面织入准备连接点信息
    private static void initJoinPoints() {
        Factory factory = new Factory("SogouIMELauncher.java", SogouIMELauncher.class);
        // The signature strings describe doTransferAction(Activity) returning void, so the aspect
        // sees a method-execution join point.
        transferActionStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "doTransferAction", "com.sohu.inputmethod.sogou.meitu.SogouIMELauncher",
                        "android.app.Activity", "activity", "", "void"), 88);
    }

    /**
     * These static accessors give code outside the class access to the private dialog field;
     * setDialog returns the value it stores.
     */
    public static AppDialog getDialog(SogouIMELauncher launcher) {
        return launcher.dialog;
    }

    public static AppDialog setDialog(SogouIMELauncher launcher, AppDialog dialog) {
        return launcher.dialog = dialog;
    }

    public static void showDialog(SogouIMELauncher launcher) {
        // Creates the dialog or reuses the existing one, reconfigures it and shows it.
        launcher.buildDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingGuideActivity.instance != null)
            SettingGuideActivity.instance.finish();

        // Both checks must pass to reach doTransferAction; if either fails, the user is sent to
        // SettingGuideActivity, tagged with this launcher's name in activity_name_key.
        if (Environment.isImeEnabled(getApplicationContext())) {
            if (Environment.checkDefault(getApplicationContext())) {
                doTransferAction(this);// 中转action，满足条件跳转到下个界面
            } else {
                // 如果效果页面未完成，则重新显示效果页面
                Intent intent = new Intent(this, SettingGuideActivity.class);
                intent.putExtra("activity_name_key", "SogouIMELauncher");
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, SettingGuideActivity.class);
            intent.putExtra("activity_name_key", "SogouIMELauncher");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Acts only when sogou_transfer_type_from is 1; otherwise, including a null intent, it counts
     * the launch and falls back to routeToHome. sogou_transfer_type_to then selects the target and
     * defaults to 0, the hot dictionary, when the extra is missing; an unknown value just
     * finishes.
     */
    public static final void doTransferActionBody(SogouIMELauncher launcher, Activity activity, JoinPoint joinPoint) {
        Intent intent = launcher.getIntent();
        if (intent != null && intent.getIntExtra("sogou_transfer_type_from", 0) == 1) {
            switch (intent.getIntExtra("sogou_transfer_type_to", 0)) {
                case 0:
                    // 跳转到热词
                    String hotdictDetailId = intent.getStringExtra("sogou_transfer_hotdict_id");
                    // Without an id, the hot-dictionary route degrades to a plain home launch.
                    if (hotdictDetailId == null) {
                        launcher.routeToHome();
                        return;
                    }
                    // The flash setting only decides whether SogouLauncherActivity is shown first.
                    if (SettingManager.getInstance(launcher.getApplicationContext()).isFlashEnabled()) {
                        launcher.startHomeWithHotdict(hotdictDetailId, true);
                    } else {
                        launcher.startHomeWithHotdict(hotdictDetailId, false);
                    }
                    return;
                case 1:
                    // 跳转到浏览器
                    String url = intent.getStringExtra("sogou_transfer_brower_url");
                    // A null URL skips the browser but still finishes and still bumps the counter
                    // below.
                    launcher.openBrowserUrl(url);
                    // getInstance is called for its effect only; its result is discarded before
                    // the static counters array is incremented.
                    StatisticsData.getInstance(launcher.getApplicationContext());
                    StatisticsData.counters[1716]++;
                    return;
                case 2:
                    // 跳转到Webview
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        launcher.routeToHome();
                        return;
                    }
                    if (SettingManager.getInstance(launcher.getApplicationContext()).isFlashEnabled()) {
                        // The full extras bundle, transfer keys included, is copied into the
                        // WebActivity intent.
                        launcher.startWebPage(bundle, true);
                    } else {
                        launcher.startWebPage(bundle, false);
                    }
                    StatisticsData.getInstance(launcher.getApplicationContext());
                    StatisticsData.counters[1714]++;
                    return;
                default:
                    // An unrecognised target closes the launcher without opening anything.
                    launcher.finish();
            }

        } else {
            StatisticsData.getInstance(launcher.getApplicationContext());
            StatisticsData.counters[659]++;
            launcher.routeToHome();
            return;
        }
    }

    @CTANetPermission(
            checkType = 2,
            needFinish = true
    )
    @Keep
    private void doTransferAction(Activity activity) {
        try {
            // The join point records this as both this and target, and activity as its single
            // argument, matching the static part's signature.
            JoinPoint joinPoint = Factory.makeJP(transferActionStaticPart, this, this, activity);
            CTANetPermissionAspect aspect = CTANetPermissionAspect.aspectOf();
            // The array holds the same three values that doTransferActionBody takes, in its
            // parameter order.
            Object[] args = {this, activity, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new TransferActionClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = SogouIMELauncher.transferActionAnnotation;
            // The first call reads the annotation reflectively and stores it in the static field;
            // later calls reuse it.
            if (annotation == null) {
                annotation = SogouIMELauncher.class.getDeclaredMethod("doTransferAction", Activity.class)
                        .getAnnotation(CTANetPermission.class);
                SogouIMELauncher.transferActionAnnotation = annotation;
            }
            // Whether the body runs is left to the aspect's around advice.
            aspect.aroundJoinPoint(proceedingJoinPoint, (CTANetPermission) annotation);
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked ones included, without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 跳转到webview
     */
    private void startWebPage(Bundle bundle, boolean showFlash) {
        Intent internetIntent = new Intent();
        internetIntent.setClass(this, WebActivity.class);
        internetIntent.putExtras(bundle);
        internetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showFlash) {// 先经过闪屏页
            Intent intent = new Intent();
            intent.setClass(this, SogouLauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SogouLauncherActivity receives the WebActivity intent under flash_transfer_intent;
            // flash_start_from is 1 on the forwarded routes and 0 in openLauncherActivity.
            intent.putExtra("flash_transfer_intent", internetIntent);
            intent.putExtra("flash_start_from", 1);
            this.startActivity(intent);
        } else {
            this.startActivity(internetIntent);
        }

        this.finish();
    }

    private void startHomeWithHotdict(String hotdictDetailId, boolean showFlash) {
        Intent intent = new Intent();
        intent.setClass(this, SogouIMEHomeActivity.class);

        // These extras open the home screen on tab 1 and hotdict sub-tab 0, with the id in
        // hotword_id.
        intent.putExtra("selected_tab", 1);
        intent.putExtra("hotdict_tab_index", 0);
        intent.putExtra("extra_can_show_upgrade_dialog", true);
        intent.putExtra("launch_from_keyboard", true);
        intent.putExtra("start_from_notication", true);
        intent.putExtra("hotword_id", hotdictDetailId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 先经过闪屏页
        if (showFlash) {
            Intent launcherIntent = new Intent();
            launcherIntent.setClass(this, SogouLauncherActivity.class);
            launcherIntent.putExtra("flash_transfer_intent", intent);
            launcherIntent.putExtra("flash_start_from", 1);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.startActivity(launcherIntent);
        } else {
            this.startActivity(intent);
        }
        this.finish();
    }

    private void routeToHome() {
        // Goes straight home when the home activity is already running or flash is off; only
        // otherwise is SogouLauncherActivity shown.
        if (SogouIMEHomeActivity.isRunning || !SettingManager.getInstance(getApplicationContext()).isFlashEnabled()) {
            openHomeActivity();
        } else {
            openLauncherActivity();
        }
    }

    private void openBrowserUrl(String url) {
        if (url != null) {
            BrowserLauncher.openUrl(this, url, false);
        }
        // Finishes even when url is null.
        this.finish();
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, SogouIMEHomeActivity.class);
        // CLEAR_TOP clears any activities above an existing home instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_can_show_upgrade_dialog", true);//	APK更新对话框
        this.startActivity(intent);
        StatisticsData.getInstance(this.getApplicationContext());
        StatisticsData.counters[660]++;

        this.finish();
    }

    private void openLauncherActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SogouLauncherActivity.class);
        // No flash_transfer_intent is attached here, unlike the forwarded routes.
        intent.putExtra("flash_start_from", 0);
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            // Falls back to the home screen when the splash activity cannot be started.
            this.openHomeActivity();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before destruction keeps its window from outliving the
        // activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (handler != null) {
            // Passing null removes every pending callback and message from the handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
        Environment.collectGarbage();
    }

    @Override
    public void finish() {
        try {
            // Any exception from the framework finish is swallowed, so the final finish call of
            // every route cannot crash the launcher.
            super.finish();
        } catch (Exception e) {
        }
    }

    private void buildDialog() {
        // An existing dialog is reused and reconfigured on every call; its texts come from string
        // resources.
        if (this.dialog == null) {
            this.dialog = new AppDialog(this);
        }

        this.dialog.setTitleText(this.getString(2131428328));
        this.dialog.setNegativeButtonText(this.getString(2131427800));
        this.dialog.setPositiveButtonText(this.getString(2131427677));
        this.dialog.enableTitle();
        this.dialog.enableNegativeButton();
        this.dialog.setNegativeButtonListener(new LauncherNegativeClickListener(this));
        this.dialog.enablePositiveButton();
        this.dialog.setPositiveButtonListener(new LauncherPositiveClickListener(this));
        this.dialog.setOnDismissListener(new LauncherDialogDismissListener(this));
        this.dialog.show();
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape. The declared RuntimeException is
     * never returned; it only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
