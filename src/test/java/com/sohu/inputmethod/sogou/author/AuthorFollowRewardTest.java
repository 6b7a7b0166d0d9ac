/*
 * Tests the follow/unfollow screen and the reward screen against a local ContentServer, and a
 * PayManager whose answer each test sets. Before each test the user is signed in as "reader", the
 * order list is empty and payment is answered as not paid. follow and reward build and set up the
 * activities from intent extras. Requests run on their own threads, so waitFor polls while idling
 * the main looper for up to 10 seconds; followResult and payResult build on it. followResult folds
 * the outcome into one string, "resultCode status toast", so a single compare checks all three.
 */
package com.sohu.inputmethod.sogou.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sogou.pay.sdk.PayManager;
import com.sohu.inputmethod.account.AccountLoginActivity;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;

import contentserver.ContentServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorFollowRewardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        ContentServer.start();
        // Every test starts signed in; the tests that need a signed-out user pass null afterwards.
        SettingManager.getInstance(app).setAccountId("reader", false, true);
        // PayManager keeps its answer and orders in static state, so both are reset here;
        // otherwise one test's payments would show up in the next.
        PayManager.answerWith(PayManager.NOT_PAID);
        PayManager.getOrders().clear();
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /**
     * In these tests operate 1 follows and 2 unfollows. followedCount is the count the caller
     * passes in: 200 brings up the limit dialog, while 199 still lets the follow go out.
     */
    private ActivityController<AuthorFollowActivity> follow(int operate, int followedCount) {
        Intent intent = new Intent(app, AuthorFollowActivity.class).putExtra("operate_type", operate)
                .putExtra("author_id", "author7").putExtra("followed_count", followedCount);
        return Robolectric.buildActivity(AuthorFollowActivity.class, intent).setup();
    }

    private ActivityController<AuthorRewardActivity> reward() {
        Intent intent = new Intent(app, AuthorRewardActivity.class).putExtra("author_id", "author7")
                .putExtra("item_id", "item3").putExtra("start_from", 1);
        return Robolectric.buildActivity(AuthorRewardActivity.class, intent).setup();
    }

    /** The reward popup, shown 20 ms after the screen starts. */
    private View popup() {
        // Advancing the looper clock by 20 ms, rather than only idling it, is what runs the
        // delayed show; without it there would be no popup showing yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Runs the main thread until the condition holds (the requests run on their own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test on timeout, rather than letting the caller go on while the condition is
        // still false.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the follow screen to close; its result code, its status and the toast. */
    private String followResult(Activity activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        Intent data = shadowOf(activity).getResultIntent();
        // Example: a follow that succeeds gives "-1 1 <follow_done text>", since RESULT_OK is -1.
        // A cancel without data gives "0 - <toast>".
        return shadowOf(activity).getResultCode() + " " + (data == null ? "-"
                : data.getIntExtra("result_status", -1)) + " " + ShadowToast.getTextOfLatestToast();
    }

    private static void click(Dialog dialog, int buttonId) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        // Idling runs the work the click posts, so the caller sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notSignedInBothOpenSignInAndCloseUnlessSignedInOnReturn() {
        SettingManager.getInstance(app).setAccountId(null, false, true);
        ActivityController<AuthorFollowActivity> follow = follow(1, 0);
        ActivityController<AuthorRewardActivity> reward = reward();
        // Both screens react the same way when nobody is signed in: each opens the sign-in screen
        // with startFrom 3.
        for (ActivityController<?> screen : new ActivityController<?>[] {follow, reward}) {
            Intent login = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(3, login.getIntExtra("startFrom", 0));
            // This lifecycle sequence stands for coming back from the sign-in screen; still signed
            // out, each screen finishes.
            screen.pause().stop().restart().start().resume(); // back from it, not signed in
            assertTrue(screen.get().isFinishing());
        }
        // The follow screen closes with RESULT_CANCELED and no follow is made.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(follow.get()).getResultCode());

        reward = reward();
        // Signing in while away from the screen means that, on return, the reward screen stays
        // open and shows its popup.
        SettingManager.getInstance(app).setAccountId("reader", false, true); // signed in there
        reward.pause().stop().restart().start().resume();
        popup();
        assertFalse(reward.get().isFinishing());
    }

    @Test
    public void followIsRecordedAndReturnsOkWithStatus() throws Exception {
        // 199 is one below the 200 used by the limit test, so this follow is sent and answered
        // with status 1.
        assertEquals("-1 1 " + app.getString(R.string.follow_done),
                followResult(follow(1, 199).get()));
    }

    /** Left while the server has not answered; sent again on return. */
    @Test
    public void followCancelledByLeavingIsSentAgainOnReturn() throws Exception {
        ContentServer.stop();
        ActivityController<AuthorFollowActivity> screen;
        // The socket takes the server's port with a backlog of 1 and never accepts. The follow
        // request connects and gets no answer while the screen is paused and stopped; closing the
        // socket at the end of the block ends that request.
        try (ServerSocket silent = new ServerSocket(ContentServer.PORT, 1,
                InetAddress.getLoopbackAddress())) {
            screen = follow(1, 0);
            screen.pause().stop();
        }
        // Waits for the service to drop the cancelled request of type 136 before restarting the
        // server, so the follow sent on return is a new request.
        waitFor(() -> BackgroundService.getInstance(app).findRequest(136) == -1);
        ContentServer.start();
        screen.restart().start().resume();
        assertEquals("-1 1 " + app.getString(R.string.follow_done), followResult(screen.get()));
    }

    @Test
    public void followAtLimitShowsLimitDialogAndCancels() {
        Activity activity = follow(1, 200).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.follow_limit_reached),
                ((TextView) dialog.findViewById(R.id.app_dialog_content)).getText().toString());
        // The limit dialog offers only its positive button.
        assertEquals(View.GONE, dialog.findViewById(R.id.app_dialog_negative).getVisibility());
        click(dialog, R.id.app_dialog_positive);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The dialog is the only feedback on this path: the screen cancels and no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unfollowAsksFirstThenRemovesTheFollowOnServer() throws Exception {
        // Follows first, so the first unfollow has something to remove. The second unfollow then
        // finds nothing and fails with status 2.
        followResult(follow(1, 0).get());
        String[] expected = {"-1 1 " + app.getString(R.string.unfollow_done),
                "-1 2 " + app.getString(R.string.unfollow_failed)}; // no more follow to remove
        for (String result : expected) {
            Activity activity = follow(2, 0).get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.unfollow_confirm),
                    ((TextView) dialog.findViewById(R.id.app_dialog_content)).getText().toString());
            click(dialog, R.id.app_dialog_positive);
            assertEquals(result, followResult(activity));
        }
        Activity activity = follow(2, 0).get();
        // Declining the confirm dialog closes the screen as cancelled.
        click(ShadowDialog.getLatestDialog(), R.id.app_dialog_negative);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void followWithoutNetworkOrServerCancelsWithToast() throws Exception {
        ContentServer.stop();
        // With the server stopped the follow fails with result 0 and no data. With no active
        // network, a different toast is shown for the same result.
        assertEquals("0 - " + app.getString(R.string.follow_failed),
                followResult(follow(1, 0).get()));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("0 - " + app.getString(R.string.follow_no_network),
                followResult(follow(1, 0).get()));
    }

    /** Chooses 6 yuan in the popup and submits; the popup's views. */
    private View submitSix() {
        View popup = popup();
        // Choosing an amount enables submit; the idle runs the work the submit posts.
        popup.findViewById(R.id.amount_option_6).performClick();
        popup.findViewById(R.id.submit_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /** Waits for the pay result dialog; its text. */
    private String payResult() throws InterruptedException {
        // The dialog may not exist yet, so the condition checks for null before asking whether it
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_result_text))
                .getText().toString();
    }

    @Test
    public void rewardSendsOneOrderToPayAndShowsFailureWhenUnpaid() throws Exception {
        Activity activity = reward().get();
        View popup = popup();
        View submit = popup.findViewById(R.id.submit_reward);
        // Submit stays disabled until an amount is chosen.
        assertFalse(submit.isEnabled());
        popup.findViewById(R.id.amount_option_3).performClick();
        // Picking 6 after 3 moves the selection, so only one option is selected and the amount
        // text follows it.
        popup.findViewById(R.id.amount_option_6).performClick();
        assertTrue(popup.findViewById(R.id.amount_option_6).isSelected());
        assertFalse(popup.findViewById(R.id.amount_option_3).isSelected());
        assertEquals("6 yuan", ((TextView) popup.findViewById(R.id.amount_text)).getText());
        assertTrue(submit.isEnabled());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second click after the first one is handled still leads to only one order reaching
        // PayManager.
        submit.performClick();

        assertEquals(app.getString(R.string.reward_pay_failed), payResult());
        assertEquals(1, PayManager.getOrders().size());
        Map<String, String> order = PayManager.getOrders().get(0);
        // The order takes the account from the sign-in, the author and item from the extras,
        // "expr" as its type and the chosen amount. A signature field is also present.
        assertEquals("reader author7 expr 6 item3", order.get("account") + " " + order.get("author")
                + " " + order.get("type") + " " + order.get("amount") + " " + order.get("item"));
        assertNotNull(order.get("sign"));
        click(ShadowDialog.getLatestDialog(), R.id.pay_result_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidShowsSuccessWithAmountAndCancelledClosesWithToast() throws Exception {
        // A paid answer shows the success text with 6 formatted into it.
        PayManager.answerWith(PayManager.PAID);
        reward();
        submitSix();
        assertEquals(app.getString(R.string.reward_pay_success, 6), payResult());

        // A cancelled payment closes the screen and leaves the cancelled toast.
        PayManager.answerWith(PayManager.CANCELLED);
        Activity activity = reward().get();
        submitSix();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.reward_pay_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSignInAsksToSignInAgain() throws Exception {
        ActivityController<AuthorRewardActivity> reward = reward();
        popup();
        // Signing out after the popup has shown stands for a session ended on the server.
        // Submitting then opens sign-in with the expired toast, and the screen stays open.
        SettingManager.getInstance(app).setAccountId(null, false, true); // ended on the server
        submitSix();
        waitFor(() -> shadowOf(reward.get()).peekNextStartedActivity() != null);
        Intent login = shadowOf(reward.get()).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.reward_login_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(reward.get().isFinishing());

        SettingManager.getInstance(app).setAccountId("reader2", false, true); // signed in again
        // Waits for the request of type 140 to be gone before returning to the screen, so the next
        // submit starts a fresh request with the new account.
        waitFor(() -> BackgroundService.getInstance(app).findRequest(140) == -1);
        reward.pause().stop().restart().start().resume();
        submitSix();
        assertEquals(app.getString(R.string.reward_pay_failed), payResult());
        assertEquals(1, PayManager.getOrders().size());
        // The only order carries the account signed in on return, not the one the session started
        // with.
        assertEquals("reader2", PayManager.getOrders().get(0).get("account"));
    }

    @Test
    public void closeAndBackCloseTheRewardScreen() {
        Activity activity = reward().get();
        popup().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = reward().get();
        popup();
        // The back key also finishes the screen while the popup is shown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardWithoutNetworkOrServerCloses() throws Exception {
        // With the server stopped, the failure dialog appears. With no active network, the screen
        // closes at once and shows the no-network toast.
        ContentServer.stop();
        reward();
        submitSix();
        assertEquals(app.getString(R.string.reward_pay_failed), payResult());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity activity = reward().get();
        submitSix();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.reward_no_network), ShadowToast.getTextOfLatestToast());
    }
}
