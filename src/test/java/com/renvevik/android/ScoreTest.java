/*
 * Exercises the score screens under Robolectric against a stub server started and stopped around
 * each test. Accounts log in through Backend.logIn; screens are built with Robolectric and
 * followed through the intents they start; server answers are awaited with Backend.until.
 * Pull-to-refresh lists are driven by synthetic touch drags and counted through the inner
 * ListView's adapter, leaving out header and footer views. Session expiry is simulated by calling
 * the server's logout directly with the app's cached cookie, so tests can check that requests
 * recover once the token renews the session.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.RecommendDetailActivity;
import com.renvevik.android.activity.ScoreActivity;
import com.renvevik.android.activity.ScoreDetailActivity;
import com.renvevik.android.activity.SharedActivity;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.renvevik.android.Backend.click;
import static com.renvevik.android.Backend.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Score centre, spending score, invitation codes, score history and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Built with the default intent and run through setup(), which takes the screen up to
        // resumed.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen the given one started last, with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call moves on to the
        // next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row views the list's own adapter makes for its data rows. */
    static View row(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // Data rows start after the header views; passing a null convertView makes the adapter
        // create a fresh row view.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
    }

    static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // For example, one header view, five data rows and one footer view give an adapter count
        // of 7, which yields 5.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * A finger dragged down (or up) over the list and released, again if the first drag only
     * scrolled the list to its end, until the list refreshes.
     */
    static void pull(PullToRefreshListView list, boolean up) {
        // Every drag starts at the centre of the list; sign makes the moves go down (positive y)
        // or, for up, negative y.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        int sign = up ? -1 : 1;
        // At most three drags are tried, and the loop stops as soon as one of them starts a
        // refresh.
        for (int i = 0; i < 3 && !list.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // layout passes, scrolling
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The moves step 30, 40 and 50 px and then jump to 600 px from the start point; the UP
            // event is sent at the 600 px point.
            for (int d : new int[]{30, 40, 50, 600}) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + sign * d, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + sign * 600, 0));
        }
        assertTrue(list.isRefreshing());
    }

    /**
     * A pull down after the server forgot the session shows the rows once; a pull up without
     * network stops spinning and keeps the rows.
     */
    static void refreshAfterExpiryThenOffline(PullToRefreshListView list) throws IOException {
        ListView lv = list.getRefreshableView();
        int shown = rows(list);
        // The first data item is kept by identity, so a reload that makes new objects counts as a
        // change even when the count stays the same.
        Object first = lv.getAdapter().getItem(lv.getHeaderViewsCount());
        expireSession();
        pull(list, false);
        // Waits for the reload to land, then checks that the rows were replaced rather than added
        // a second time.
        Backend.until(() -> lv.getAdapter().getItem(lv.getHeaderViewsCount()) != first || rows(list) != shown);
        assertEquals(shown, rows(list));
        System.setProperty("http.proxyPort", "1"); // no network
        pull(list, true);
        // The offline pull must still stop spinning, and the rows already shown must stay.
        Backend.until(() -> !list.isRefreshing());
        assertEquals(shown, rows(list));
    }

    /** Calls the server directly, as another device or the server's own session expiry would. */
    static void call(String path, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.edu-portal.example/applicationuser/v2/" + path).openConnection();
        // The session cookie is sent only when one is given; a null cookie makes a call without a
        // session.
        if (cookie != null) {
            c.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
        }
        // Reading the response code forces the request to be sent; the body is never read.
        c.getResponseCode();
        c.disconnect();
    }

    /** The server forgets the app's session (the token still renews it). */
    static void expireSession() throws IOException {
        // Logs out the very session the app holds by sending its cached cookie, so the app's next
        // request meets an expired session.
        call("userLogout.do", AppContext.CACHE_COOKIES);
    }

    private static ScoreActivity scoreCentre(String shown) {
        ScoreActivity score = open(ScoreActivity.class);
        // Waits for the server's answer until the score view shows exactly the expected text.
        Backend.until(() -> text(score, R.id.score).equals(shown));
        return score;
    }

    private static void spend(ScoreActivity score, String amount, String remark) {
        click(score.findViewById(R.id.inputGold));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.score_et)).setText(amount);
        ((EditText) d.findViewById(R.id.mark_et)).setText(remark);
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the caller checks
        // toasts or waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText enterCode(ScoreActivity score, String code) {
        click(score.findViewById(R.id.goid));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) d.findViewById(R.id.edit_txt);
        edit.setText(code);
        d.findViewById(R.id.txt_confirm).performClick();
        // The field is returned so a caller can check how it looks right after confirming.
        return edit;
    }

    @Test
    public void guestIsSentToLoginThenSeesScore() {
        ScoreActivity score = open(ScoreActivity.class);
        // Opened without a login, the score centre starts LoginActivity for a result.
        ShadowActivity.IntentForResult toLogin = shadowOf(score).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        LoginActivity login = logIn(toLogin.intent, "13800000002", "654321");
        // Handing the login screen's result back lets the score centre load the score.
        shadowOf(score).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Backend.until(() -> text(score, R.id.score).equals("90"));
        // 小红 entered 小明's invitation code: checkFix shows it
        Backend.until(() -> score.findViewById(R.id.shared).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestWhoCancelsLoginLeavesScoreCentre() {
        ScoreActivity score = open(ScoreActivity.class);
        ShadowActivity.IntentForResult toLogin = shadowOf(score).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        click(login.findViewById(R.id.left_rl));
        // Closing the login screen with left_rl and returning its result makes the score centre
        // finish.
        shadowOf(score).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(score.isFinishing());
    }

    @Test
    public void spendingRoundsDownToHundredsAndShowsInHistory() {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        spend(score, "250", "买书");
        // A spend of 250 takes 200 off the score, from 490 to 290.
        Backend.until(() -> text(score, R.id.score).equals("290"));
        assertEquals(score.getString(R.string.consume_success), toast());
        spend(score, "50", "");
        // The later spend of 50 with an empty remark takes 100 off, leaving 190.
        Backend.until(() -> text(score, R.id.score).equals("190"));

        click(score.findViewById(R.id.detail));
        ScoreDetailActivity detail = next(score, ScoreDetailActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.voice_listview);
        // Seven rows are listed with the newest first: row 0 is the second spend under the label
        // 消费, and row 1 the first spend with its remark.
        Backend.until(() -> rows(list) == 7);
        assertEquals("-100积分", text(row(list, 0), R.id.score));
        assertEquals("消费", text(row(list, 0), R.id.score_detail));
        assertEquals("-200积分", text(row(list, 1), R.id.score));
        assertEquals("买书", text(row(list, 1), R.id.score_detail));
    }

    @Test
    public void spendingMoreThanTheScoreOrNoNumberIsRefused() {
        logIn("13800000002", "654321");
        ScoreActivity score = scoreCentre("90");
        spend(score, "100", "");
        // The refusal of 100 against a score of 90 is the server's own message.
        Backend.until(() -> "积分不足".equals(toast()));
        spend(score, "abc", "");
        assertEquals(score.getString(R.string.input_score), toast());
        // Clears the toasts so the next assertion cannot pass on the toast left by the "abc"
        // input.
        ShadowToast.reset();
        spend(score, "99999999999", "");
        assertEquals(score.getString(R.string.input_score), toast());
        // Reopening still shows 90, so none of the refused spends were taken.
        scoreCentre("90");
    }

    @Test
    public void spendingAfterTheSessionExpiredIsSentAgainOnceTheTokenRenewedIt() throws IOException {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        expireSession();
        spend(score, "100", "");
        // The spend made after the expiry still succeeds, so the score drops by 100.
        Backend.until(() -> text(score, R.id.score).equals("390"));
        assertEquals(score.getString(R.string.consume_success), toast());
    }

    @Test
    public void invitationCodeCreditsOnce() {
        logIn("13800000003", "888888");
        ScoreActivity score = scoreCentre("100");
        // A lower-case code is accepted.
        enterCode(score, "rv1001");
        Backend.until(() -> score.getString(R.string.share_success).equals(toast()));
        // A second code is refused once a code has been entered.
        enterCode(score, "RV1002");
        Backend.until(() -> "您已经填写过邀请码".equals(toast()));

        // A fresh score centre shows 200, so the first code added 100 to the score.
        ScoreActivity again = scoreCentre("200");
        Backend.until(() -> again.findViewById(R.id.shared).getVisibility() == View.VISIBLE);
        // Clears the latest dialog, so the null that follows shows that tapping goid now opens
        // none.
        ShadowDialog.reset();
        click(again.findViewById(R.id.goid));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badInvitationCodeShowsTheServersMessage() {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        EditText edit = enterCode(score, "NOSUCH");
        // Right after confirming, the field's text colour is 0xFF888888, fully opaque grey.
        assertEquals(0xFF888888, edit.getCurrentTextColor());
        Backend.until(() -> "邀请码不存在".equals(toast()));
        enterCode(score, "");
        // An empty code is refused before any call is made, with the input_shared_code toast.
        assertEquals(score.getString(R.string.input_shared_code), toast());
    }

    @Test
    public void historyPagesWithoutRepeatingRows() throws IOException {
        logIn("13800000001", "123456");
        ScoreDetailActivity detail = open(ScoreDetailActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.voice_listview);
        // The history screen opens directly, without going through the score centre, and lists
        // five rows.
        Backend.until(() -> rows(list) == 5);
        assertEquals("-150积分", text(row(list, 0), R.id.score));
        assertEquals("兑换 文具套装", text(row(list, 0), R.id.score_detail));
        assertEquals("+500积分", text(row(list, 4), R.id.score));
        pull(list, true);
        Backend.until(() -> !list.isRefreshing());
        // Pulling up and then down each leave the count at 5, so no row is listed twice.
        assertEquals(5, rows(list));
        pull(list, false);
        Backend.until(() -> !list.isRefreshing());
        assertEquals(5, rows(list));
        refreshAfterExpiryThenOffline(list);
    }

    @Test
    public void inviteSharesTheAppAndListsTheUsersInvited() throws IOException {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        click(score.findViewById(R.id.share));
        SharedActivity shared = next(score, SharedActivity.class);
        // The share is cleared first, so the assertions that follow read only the share made by
        // this click.
        OnekeyShare.lastShare = null;
        click(shared.findViewById(R.id.btn_share));
        assertEquals("http://app.edu-portal.example/app/RENVEVIK/download?code=RV1001", OnekeyShare.lastShare.url);
        assertEquals("手机、平板秒变学习机！", OnekeyShare.lastShare.title);

        click(shared.findViewById(R.id.recommend_detail));
        RecommendDetailActivity invited = next(shared, RecommendDetailActivity.class);
        assertEquals(invited.getString(R.string.shared_person), text(invited, R.id.title_guess));
        PullToRefreshListView list = (PullToRefreshListView) invited.findViewById(R.id.voice_listview);
        // The invited-users list holds one row, named 小红.
        Backend.until(() -> rows(list) == 1);
        assertEquals("小红", text(row(list, 0), R.id.lv_item_tv));
        refreshAfterExpiryThenOffline(list);
    }
}
