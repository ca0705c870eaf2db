/*
 * Drives the word-game screens under Robolectric against a stub server that is started before each
 * test and stopped after it. Helpers open an activity from an intent, read the intent it started
 * next, and settle the main looper before reading the newest alert dialog. They also lay grids out
 * at a fixed size so that their child cells exist to be clicked or read. The tests go from the
 * main tab to the games screen, solve riddles by typing one character per grid cell, check the
 * lock icons and pull-to-load of the level gateways, and play chain gateways by picking characters
 * from an answer grid.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.activity.ExpandActivity;
import com.renvevik.android.activity.ExpandDetailActivity;
import com.renvevik.android.activity.IdiomActivity;
import com.renvevik.android.activity.IdiomLevel;
import com.renvevik.android.activity.IdomGuess;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word games: riddles, the idiom chain's levels and gateways, and playing a gateway. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Set in setUp and stopped in tearDown; the pull test stops it and then assigns a new one,
     * which tearDown stops instead.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
    }

    /** A tap on an @Event view: xUtils drops a click within 300 ms (wall clock) of the one before. */
    private static void tap(Activity activity, int id) {
        Backend.click(activity.findViewById(id));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs create, start, resume and visible, so the views exist and whatever onCreate
     * requests has already been sent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent off the shadow's queue, so each call consumes one start; it
     * returns the intent so a test can check its extras or open the target.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Idling first runs any posted show() calls, so the newest dialog is the one the last
        // action produced.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so comparisons fail as assertions
        // rather than with a NullPointerException.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets posted dismiss and listener work finish before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(Activity activity, int gridId, int position) {
        GridView grid = grid(activity, gridId);
        // A GridView creates no child views until it is laid out, so it is measured at exactly
        // 1080 px wide and at most 1920 px tall, then laid out at that height; getChildAt indexes
        // visible children, which matches adapter positions only while the grid is scrolled to the
        // top.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getChildAt(position);
    }

    private static GridView grid(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The pull-to-refresh wrapper is unwrapped to its inner GridView; any other id is cast
        // directly.
        return view instanceof PullToRefreshGridView ? ((PullToRefreshGridView) view).getRefreshableView() : (GridView) view;
    }

    // ---- riddles (IdomGuess) ----

    private IdomGuess guess(int button) {
        // Opens the games screen, taps a riddle button, opens IdomGuess with the intent that tap
        // started, and waits until the question text has loaded.
        ExpandActivity expand = open(ExpandActivity.class, new Intent());
        tap(expand, button);
        IdomGuess guess = open(IdomGuess.class, next(expand, IdomGuess.class));
        Backend.until(() -> text(guess, R.id.guess_question).length() > 0);
        return guess;
    }

    private static void answer(IdomGuess guess, String answer) {
        // Character i goes into cell i, so a shorter answer leaves the later cells untouched; for
        // example, "人山人" fills cells 0 to 2 and leaves cell 3 empty.
        for (int i = 0; i < answer.length(); i++) {
            ((EditText) cell(guess, R.id.choose_grid, i).findViewById(R.id.edit_guess_item))
                    .setText(String.valueOf(answer.charAt(i)));
        }
        tap(guess, R.id.commit);
    }

    @Test
    public void findTabOpensTheGames() {
        MainActivity main = open(MainActivity.class, new Intent());
        View tab = main.findViewById(R.id.item_b);
        long t = SystemClock.uptimeMillis();
        // A down and an up are sent at (0,0) with the same timestamp, and the looper is then idled
        // so the posted tab switch runs before the grid is laid out.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        cell(main, R.id.classify, 10).performClick();
        next(main, ExpandActivity.class);
    }

    @Test
    public void idiomRiddleRightWrongIncompleteHintAndNext() {
        IdomGuess guess = guess(R.id.chengyucai);
        assertEquals("看图猜成语", text(guess, R.id.title_guess));
        assertEquals("形容人非常多", text(guess, R.id.guess_question));
        assertEquals(4, ((GridView) guess.findViewById(R.id.choose_grid)).getAdapter().getCount());

        // Three characters for four boxes draws the incomplete-answer toast.
        answer(guess, "人山人");
        assertEquals("请输入完整答案哦~", ShadowToast.getTextOfLatestToast());

        answer(guess, "人山人山");
        assertEquals("猜错了", ShadowToast.getTextOfLatestToast());
        // After a wrong guess, the last box is checked to be empty again.
        assertEquals("", ((EditText) cell(guess, R.id.choose_grid, 3).findViewById(R.id.edit_guess_item)).getText().toString());

        answer(guess, "人山人海");
        AlertDialog right = dialog();
        assertEquals("回答正确！", message(right));
        press(right, DialogInterface.BUTTON_POSITIVE);
        // Confirming the correct-answer dialog moves on to the second question.
        assertEquals("比喻死守狭隘经验，不知变通", text(guess, R.id.guess_question));

        // The tip dialog reveals the answer to the current question, and confirming it skips to
        // the third question.
        tap(guess, R.id.tip);
        AlertDialog tip = dialog();
        assertTrue(message(tip), message(tip).endsWith("谜底：守株待兔"));
        press(tip, DialogInterface.BUTTON_POSITIVE);
        assertEquals("比喻做了多余的事，反而不恰当", text(guess, R.id.guess_question));

        // Refresh shows the first question again.
        tap(guess, R.id.refresh_guess);
        assertEquals("形容人非常多", text(guess, R.id.guess_question));
    }

    @Test
    public void characterRiddleHasOneBox() {
        IdomGuess guess = guess(R.id.wordgue);
        assertEquals("猜字谜", text(guess, R.id.title_guess));
        assertEquals("一口咬掉牛尾巴", text(guess, R.id.guess_question));
        assertEquals(1, ((GridView) guess.findViewById(R.id.choose_grid)).getAdapter().getCount());
        answer(guess, "告");
        assertEquals("回答正确！", message(dialog()));
    }

    // ---- idiom chain levels (IdiomLevel) ----

    private static boolean locked(IdiomLevel level, int position) {
        // A gateway counts as locked while its cell's lock icon is visible.
        return cell(level, R.id.level_grid, position).findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void levelButtonsOpenGatewaysLockedBeyondTheHighestPassed() throws Exception {
        ExpandActivity expand = open(ExpandActivity.class, new Intent());
        tap(expand, R.id.level1);
        Intent intent = next(expand, IdiomLevel.class);
        // The level1 button passes level 1 and the name 初级; the detail screen's level3 button
        // passes level 3.
        assertEquals(1, intent.getIntExtra("level", 0));
        assertEquals("初级", intent.getStringExtra("chengyu_difficulty_level"));
        ExpandDetailActivity detail = open(ExpandDetailActivity.class, new Intent());
        tap(detail, R.id.detail_level3);
        assertEquals(3, next(detail, IdiomLevel.class).getIntExtra("level", 0));

        IdiomLevel level = open(IdiomLevel.class, intent);
        GridView grid = grid(level, R.id.level_grid);
        // The stub serves two gateways. Only the first is open, and clicking the locked second one
        // starts nothing.
        Backend.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("初级", text(level, R.id.chengyu_level));
        assertEquals("2", ((TextView) cell(level, R.id.level_grid, 1).findViewById(R.id.name)).getText().toString());
        assertTrue(!locked(level, 0) && locked(level, 1));
        cell(level, R.id.level_grid, 1).performClick();
        assertNull(shadowOf(level).getNextStartedActivity());
        cell(level, R.id.level_grid, 0).performClick();
        Intent play = next(level, IdiomActivity.class);
        // Gateway numbers are 1-based, and the level's gateway count goes along as geteway_size.
        assertEquals(1, play.getIntExtra("chengyu_difficulty_level", 0));
        assertEquals(1, play.getIntExtra("geteway", 0));
        assertEquals(2, play.getIntExtra("geteway_size", 0));

        PullToRefreshGridView more = (PullToRefreshGridView) level.findViewById(R.id.level_grid);
        // The same pull runs once with the server up and once after stopping it; in both runs the
        // refresh must end and the count must stay at 2.
        for (boolean online : new boolean[] {true, false}) { // a pull that fails ends as well
            if (!online) {
                server.stop();
            }
            long t = SystemClock.uptimeMillis();
            // The intercept sees a 100 px upward drag from y=400 to 300, which starts the pull;
            // the moves to 290 and -600 and the release at -600 drag far past the trigger
            // distance, so refreshing begins.
            more.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
            more.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
            for (int y : new int[] {290, -600}) {
                more.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            }
            more.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -600, 0));
            assertTrue(more.isRefreshing());
            Backend.until(() -> !more.isRefreshing());
            assertEquals(2, grid.getAdapter().getCount());
        }
        // A new server is started so that tearDown has a running one to stop.
        server = Backend.up();
    }

    // ---- playing a gateway (IdiomActivity) ----

    private static IdiomActivity play(int level, int gateway, int gateways) {
        // Waits until the answer grid has characters before returning.
        Intent intent = new Intent().putExtra("chengyu_difficulty_level", level).putExtra("geteway", gateway).putExtra("geteway_size", gateways);
        IdiomActivity game = open(IdiomActivity.class, intent);
        GridView answers = grid(game, R.id.answer_grid);
        Backend.until(() -> answers.getAdapter().getCount() > 0);
        return game;
    }

    private static String slots(IdiomActivity game) {
        // Joins the text of every choose_grid cell, and empty slots add nothing; "一心一意意" is the
        // given idiom in cells 0 to 3 plus 意 in cell 4, with the rest empty.
        StringBuilder sb = new StringBuilder();
        GridView grid = grid(game, R.id.choose_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((TextView) cell(game, R.id.choose_grid, i).findViewById(R.id.level_txt)).getText());
        }
        return sb.toString();
    }

    /**
     * Returns the first answer cell showing c and throws an AssertionError naming c if none does;
     * cell() lays the grid out again on each call.
     */
    private static View answerCell(IdiomActivity game, String c) {
        GridView grid = grid(game, R.id.answer_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = cell(game, R.id.answer_grid, i);
            if (((TextView) v.findViewById(R.id.level_txt)).getText().toString().equals(c)) {
                return v;
            }
        }
        throw new AssertionError(c);
    }

    private static void pick(IdiomActivity game, String chars) {
        for (int i = 0; i < chars.length(); i++) {
            // The click goes to the inner level_txt view, not to the cell itself.
            answerCell(game, String.valueOf(chars.charAt(i))).findViewById(R.id.level_txt).performClick();
        }
    }

    @Test
    public void fillRemoveRightNextIdiomAndTips() {
        IdiomActivity game = play(1, 1, 2);
        assertEquals("第1关", text(game, R.id.chengyu_level));
        assertEquals("一心一意意", slots(game));
        pick(game, "气云");
        assertEquals("一心一意意气云", slots(game));
        // Cell 6 holds 云 (0 to 3 一心一意, 4 意, 5 气, 6 云), so tapping it empties that slot and shows 云
        // again in the answer grid.
        cell(game, R.id.choose_grid, 6).findViewById(R.id.level_txt).performClick();
        assertEquals(View.VISIBLE, answerCell(game, "云").getVisibility());
        cell(game, R.id.choose_grid, 6).findViewById(R.id.level_txt).performClick(); // already empty: nothing more goes
        // This fills 意气风发, and idling one second lets the delayed step run: the chain shifts to
        // "意气风发发" and the done count reads 1.
        pick(game, "风发");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("意气风发发", slots(game));
        assertEquals("1", text(game, R.id.done_count));

        // The tip fills the remaining 愤图强, drops the counter from 3 to 2 and completes the
        // gateway, storing 1 under the key chengyu_difficulty_level1.
        tap(game, R.id.tips);
        assertEquals("提示(2)", text(game, R.id.tips));
        assertEquals("意气风发发愤图强", slots(game));
        AlertDialog done = dialog();
        assertEquals("恭喜你完成关卡！", message(done));
        assertEquals(1, game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).getInt("chengyu_difficulty_level1", 0));
        // Confirming loads gateway 2, whose label is 第2关, and resets the tips to 3.
        press(done, DialogInterface.BUTTON_POSITIVE);
        Backend.until(() -> "人山人海海".equals(slots(game)));
        assertEquals("第2关", text(game, R.id.chengyu_level));
        assertEquals("提示(3)", text(game, R.id.tips));
    }

    @Test
    public void wrongAnswerAndTimeOutFail() {
        IdiomActivity game = play(1, 1, 2);
        // 云水火 does not complete 意气风发, so a failure dialog gives the correct answer, and confirming
        // it restores the start and shows 云 again.
        pick(game, "云水火");
        AlertDialog wrong = dialog();
        assertEquals("接龙失败", String.valueOf(shadowOf(wrong).getTitle()));
        assertTrue(message(wrong).startsWith("正确答案：意气风发"));
        press(wrong, DialogInterface.BUTTON_POSITIVE);
        assertEquals("一心一意意", slots(game));
        assertEquals(View.VISIBLE, answerCell(game, "云").getVisibility());

        // After 29 s the timer reads 1s; one more second opens a second failure dialog, separate
        // from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("1s", text(game, R.id.time_txt));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog late = dialog();
        assertTrue(late != wrong && "接龙失败".equals(String.valueOf(shadowOf(late).getTitle())));
    }

    @Test
    public void progressUnlocksTheNextGatewayAndTheLastOneEnds() {
        // The controller is kept so that the level screen's lifecycle can be driven after the
        // gateway is played.
        ActivityController<IdiomLevel> controller = Robolectric.buildActivity(IdiomLevel.class,
                new Intent().putExtra("level", 1).putExtra("chengyu_difficulty_level", "初级")).setup();
        IdiomLevel level = controller.get();
        Backend.until(() -> grid(level, R.id.level_grid).getAdapter().getCount() == 2);

        IdiomActivity game = play(1, 1, 2);
        pick(game, "气风发");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(game, "愤图强");
        AlertDialog passed = dialog();
        assertEquals("闯关成功", String.valueOf(shadowOf(passed).getTitle()));
        // The negative button of the passed dialog finishes the game, and cycling the level screen
        // through restart and resume then shows gateway 2 without its lock.
        press(passed, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
        controller.pause().stop().restart().start().resume();
        assertTrue(!locked(level, 1));

        // On a level with a single gateway, completing it shows the completion message with its
        // positive button gone.
        IdiomActivity last = play(2, 1, 1);
        pick(last, "舞足蹈");
        AlertDialog end = dialog();
        assertEquals("恭喜你完成关卡！", message(end));
        assertEquals(View.GONE, end.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
