/*
 * Robolectric tests of the app's chat features, run against a new StubServer and with any chat
 * login or ISLOGIN flag left by an earlier test cleared before each test. appLogin signs user 1001
 * in through the app's login screen and waits until the chat helper's YWIMKit is the kit logged in
 * as 1001. peer, say and tribe make other kits that write to 1001, so that 1001's screens then
 * have conversations, contacts, tribes and unread counts to show. The tests then walk the screens
 * as a user would: the chat tab's pages, the unread badge, forwarding a question card to a friend
 * or tribe, contact and tribe cards inside a chat, a profile, and the notification settings. Views
 * are found by walking view trees and by asking adapters for their rows, and the main looper is
 * idled after each step so posted work has run before an assertion.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.stub.StubServer;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.SelectContactToSendCardActivity;
import com.taobao.openimui.sample.SendChoiceActivity;
import com.taobao.openimui.sample.SendFriendActivity;
import com.taobao.openimui.sample.SendTribeActivity;
import com.taobao.openimui.sample.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat: login with the app's user, the chat tab, the unread badge, question and contact cards, profiles, settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The server for the current test, started in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        // The helper is a process-wide singleton, so a chat login from an earlier test would
        // otherwise still be active.
        LoginSampleHelper.getInstance().loginOut_Sample();
        // ISLOGIN is static and outlives a test; several tests wait for it to become true.
        FragmentTabs.ISLOGIN = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks that are due now without moving the looper's clock, so delayed posts stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on an @Event view: xUtils drops a click within 300 ms (wall clock) of the one before. */
    private static void tap(View view) {
        // Backend.click forgets xUtils' last click first; the idle lets the click's posted work
        // run before the caller asserts.
        Backend.click(view);
        idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Each call takes the next started intent off the shadow's queue and checks that it
        // targets the expected screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in through LoginActivity (phone 13800000001, user 1001), which also logs in the chat. */
    private static void appLogin(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.userEmail)).setText("13800000001");
        EditText pwd = (EditText) login.findViewById(R.id.userPwd);
        pwd.setText("123456");
        // Robolectric tracks the activity's focus separately, so the password field is focused
        // here by hand.
        shadowOf(login).setCurrentFocus(pwd);
        tap(login.findViewById(R.id.submit));
        Backend.until(login::isFinishing);
        // Waiting on isFinishing is not enough: the app login also logs the chat in, and that
        // completes later, on the helper's own kit.
        Backend.until(() -> YWIMKit.findLoggedIn("1001") == LoginSampleHelper.getInstance().getIMKit());
    }

    /** Another chat user, logged in on its own kit. */
    private static YWIMKit peer(String id) {
        // A separate kit per user id with the app's key. Its login passes no callback, so later
        // steps idle the looper rather than wait on a result.
        YWIMKit kit = new YWIMKit(RuntimeEnvironment.getApplication(), id, AppContext.ALIKEY);
        kit.getIMCore().login("pw", null);
        return kit;
    }

    private static void say(YWIMKit from, String to, int times) {
        IYWConversationService service = from.getConversationService();
        YWConversation conversation = service.getConversation(YWConversationType.P2P, to);
        for (int i = 0; i < times; i++) {
            // Sends "hi 0" through "hi times-1", so two messages end with "hi 1", which is the
            // text the chat tab test expects as the last message.
            service.sendMessage(conversation, YWMessageChannel.createTextMessage("hi " + i), null);
        }
        idle();
    }

    private static YWTribe tribe(YWIMKit owner, String name) {
        // A one-element array lets the anonymous callback hand the tribe back. The result stays
        // null if onSuccess has not run by the time of the idle, or if an error came instead.
        final YWTribe[] made = new YWTribe[1];
        // The only member listed is 1001, the app's chat user.
        owner.getTribeService().createTribe(name, Arrays.asList("1001"), new com.alibaba.mobileim.channel.event.IWxCallback() {
            public void onSuccess(Object... result) {
                made[0] = (YWTribe) result[0];
            }

            public void onProgress(int progress) {
            }

            public void onError(int code, String info) {
            }
        });
        idle();
        return made[0];
    }

    private static List<YWMessage> messages(YWIMKit kit, YWConversationType type, String target) {
        // The conversation as the given kit sees it, so a peer's kit shows what 1001 sent it.
        return kit.getConversationService().getConversation(type, target).getMessages();
    }

    /** The texts of a list's rows, as its adapter draws them. */
    private static String rows(ListView list) {
        // Rows come from adapter.getView with no recycled view, so rows that are not laid out
        // count too. Each row's text ends with '|', so "tab-friend (2) hi 1|" matches one whole
        // row, and an empty adapter gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    /**
     * Unlike BooksTest.texts, visibility is ignored. Child texts are joined by one space and only
     * the ends are trimmed, so children "a", "" and "b" give "a  b", with two spaces inside.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private static void tapRow(ListView list, String text) {
        // The first row whose text contains the key, as a substring, is chosen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // performClick returns false when the row has no click listener of its own, and
                // then the list's item click runs instead, with i as both position and id.
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                idle();
                return;
            }
        }
        // The failure message lists every row's text so a mismatch can be seen.
        throw new AssertionError(text + " not in " + rows(list));
    }

    private static ListView listIn(View view) {
        // The first ListView found depth first, in pre-order; null if there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static Fragment fragment(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            // Only a fragment that is added and has a view counts, so detached or not-yet-created
            // instances are skipped.
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static void touchTab(Activity main, int id) {
        View tab = main.findViewById(id);
        // DOWN and UP at the same instant and point, so the tab sees a complete touch.
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static FragmentTabs chatTab(MainActivity main) {
        touchTab(main, R.id.item_c);
        // Null if the chat tab's fragment has not been added.
        return (FragmentTabs) fragment(main.getSupportFragmentManager().getFragments(), FragmentTabs.class);
    }

    private static int unread(String userId) {
        // A new kit for the user, read without logging in: it sums the unread counts of all the
        // user's conversations.
        return new YWIMKit(RuntimeEnvironment.getApplication(), userId, AppContext.ALIKEY).getConversationService().getAllUnreadCount();
    }

    // ---- 1. chat login, the chat tab, logout ----

    @Test
    public void chatTabAtStartShowsConversationsTribesAndContacts() {
        appLogin(new Intent());
        YWIMKit friend = peer("tab-friend");
        // The friend adds 1001, so a contact row for the friend is expected on the chat tab's
        // third page.
        friend.getContactService().addContact("1001", null);
        // A tribe that includes 1001, expected on the tribe page.
        tribe(friend, "tab-tribe");
        say(friend, "1001", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen sets ISLOGIN once it sees the chat logged in; the tab is read only after
        // that.
        Backend.until(() -> FragmentTabs.ISLOGIN);
        FragmentTabs tabs = chatTab(main);
        assertTrue(tabs.mViewPager.isShown());
        List<Fragment> pages = tabs.getChildFragmentManager().getFragments();
        // Page 0 lists conversations; a row shows the peer, its unread count and its last message.
        // The assertion message is the rows, so a failure shows what was drawn.
        assertTrue(rows(listIn(pages.get(0).getView())), rows(listIn(pages.get(0).getView())).contains("tab-friend (2) hi 1|"));
        tabs.mViewPager.setCurrentItem(1);
        idle();
        // Page 1 lists tribes and page 2 lists contacts. Each page is read after the pager moves
        // and the looper runs.
        assertTrue(rows(listIn(tabs.getChildFragmentManager().getFragments().get(1).getView())).contains("tab-tribe|"));
        tabs.mViewPager.setCurrentItem(2);
        idle();
        assertTrue(rows(listIn(tabs.getChildFragmentManager().getFragments().get(2).getView())).contains("tab-friend|"));
    }

    @Test
    public void chatLoginAfterAppLoginAndLogoutWithTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabs tabs = chatTab(main);
        // Before any login the pager is hidden and a prompt with a login button is shown instead.
        assertFalse(tabs.mViewPager.isShown());
        assertTrue(texts(tabs.getView()).contains("登录后才能聊天"));
        tap(findButton(tabs.getView(), "登录"));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The tab starts the login for a result under this request code.
        assertEquals(220, login.requestCode);
        appLogin(login.intent);
        Backend.until(() -> FragmentTabs.ISLOGIN);
        // The fragment is fetched again after login rather than reusing tabs.
        FragmentTabs chat = (FragmentTabs) fragment(main.getSupportFragmentManager().getFragments(), FragmentTabs.class);
        assertTrue(chat.mViewPager.isShown());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.loginout));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Logging out needs the confirmation dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Logout clears the helper's kit, the logged-in lookup for 1001, ISLOGIN and the pager's
        // visibility.
        assertNull(LoginSampleHelper.getInstance().getIMKit());
        assertNull(YWIMKit.findLoggedIn("1001"));
        assertFalse(FragmentTabs.ISLOGIN);
        assertFalse(chat.mViewPager.isShown());
    }

    private static View findButton(View view, String text) {
        // Only a Button whose whole text matches; Button extends TextView, so the cast holds.
        if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- 2. the unread badge ----

    @Test
    public void unreadBadgeCountsAndCapsAt99() {
        // The count is read first, so the badge is checked against this value plus 3 rather than
        // against 3.
        int before = unread("1001");
        YWIMKit friend = peer("badge-friend");
        say(friend, "1001", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touchTab(main, R.id.item_d);
        appLogin(new Intent());
        Backend.until(() -> FragmentTabs.ISLOGIN);
        TextView badge = (TextView) main.findViewById(R.id.main_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the exact total while it is 99 or less.
        assertEquals(String.valueOf(before + 3), badge.getText().toString());

        // A hundred more messages push the total above 99, and a newly started main screen shows
        // "99+" instead.
        say(friend, "1001", 100);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> "99+".equals(((TextView) again.findViewById(R.id.main_unread)).getText().toString()));
    }

    // ---- 3. a question card to a friend or a tribe ----

    /** The question's detail, its resend button tapped: the forwarding screen as it opens. */
    private static SendChoiceActivity resendQuestion() {
        // Question 1's detail; the resend button is shown only once the question has loaded.
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra(QuestionDetailActivity.QUESTIONID, 1)).setup().get();
        Backend.until(() -> detail.findViewById(R.id.resend).getVisibility() == View.VISIBLE);
        tap(detail.findViewById(R.id.resend));
        return Robolectric.buildActivity(SendChoiceActivity.class, next(detail, SendChoiceActivity.class)).setup().get();
    }

    private static void assertCard(List<YWMessage> messages) {
        // The card is the last message in the conversation. The message on failure is the card's
        // content, so a failure shows the JSON that was actually sent.
        YWMessage card = messages.get(messages.size() - 1);
        assertEquals("[问答]", card.getMessageBody().getSummary());
        assertTrue(card.getMessageBody().getContent(), card.getMessageBody().getContent().contains("\"questTitle\":\"“春眠不觉晓”的下一句是什么？\""));
    }

    /** Types a key into a picker's search, checks the results, then clears it with its button. */
    private static void searchAndClear(Activity picker, int resultList, String key, String expected) {
        // Tapping the search bar opens the results layout. The results are read right after
        // setText, with no idle in between.
        tap(picker.findViewById(R.id.aliwx_search_layout));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_result_layout).getVisibility());
        EditText search = (EditText) picker.findViewById(R.id.aliwx_search_key);
        search.setText(key);
        ListView results = (ListView) picker.findViewById(resultList);
        assertEquals(expected, rows(results));
        // The delete button empties both the key and the results.
        tap(picker.findViewById(R.id.delete_icon));
        assertEquals("", search.getText().toString());
        assertEquals("", rows(results));
    }

    @Test
    public void questionCardToAFriendWithSearch() {
        appLogin(new Intent());
        YWIMKit friend = peer("card-friend");
        friend.getContactService().addContact("1001", null);
        // A second contact, so that the search below must tell the two apart.
        peer("card-other").getContactService().addContact("1001", null);
        idle();
        SendChoiceActivity choice = resendQuestion();
        tap(choice.findViewById(R.id.choice_friend));
        SendFriendActivity picker = Robolectric.buildActivity(SendFriendActivity.class, next(choice, SendFriendActivity.class)).setup().get();
        assertTrue(rows((ListView) picker.findViewById(R.id.menu_listview)).contains("card-friend|"));
        // "card-f" matches only card-friend, not card-other.
        searchAndClear(picker, R.id.send_friend_listview, "card-f", "card-friend|");

        // Tapping the friend sends the card and opens the chat with that friend.
        tapRow((ListView) picker.findViewById(R.id.menu_listview), "card-friend");
        Intent chat = next(picker, ChattingActivity.class);
        assertEquals("card-friend", chat.getStringExtra(ChattingActivity.EXTRA_TARGET));
        assertCard(messages(friend, YWConversationType.P2P, "1001"));
        // The friend's side shows the card as its one unread message.
        assertEquals(1, friend.getConversationService().getConversation(YWConversationType.P2P, "1001").getUnreadCount());
    }

    @Test
    public void questionCardToATribeWithSearchAndFromRecentChats() {
        appLogin(new Intent());
        YWIMKit owner = peer("tribe-owner");
        YWTribe tribe = tribe(owner, "tribe-class");
        SendChoiceActivity choice = resendQuestion();
        tap(choice.findViewById(R.id.choice_tribe));
        SendTribeActivity picker = Robolectric.buildActivity(SendTribeActivity.class, next(choice, SendTribeActivity.class)).setup().get();
        searchAndClear(picker, R.id.send_tribe_listview, "tribe-cl", "tribe-class|");
        tapRow((ListView) picker.findViewById(R.id.menu_listview), "tribe-class");
        // A tribe chat is targeted by the tribe id as a string.
        assertEquals(String.valueOf(tribe.getTribeId()), next(picker, ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_TARGET));
        assertCard(messages(owner, YWConversationType.Tribe, String.valueOf(tribe.getTribeId())));

        SendChoiceActivity again = resendQuestion();
        // The second forward shows recent chats, and the tribe used just before is among them.
        assertEquals(View.VISIBLE, again.findViewById(R.id.recent).getVisibility());
        tapRow((ListView) again.findViewById(R.id.menu_listview), "tribe-class");
        next(again, ChattingActivity.class);
        // Two messages in the new tribe: one card from each forward.
        assertEquals(2, messages(owner, YWConversationType.Tribe, String.valueOf(tribe.getTribeId())).size());
    }

    @Test
    public void forwardingWaitsForTheLoginItAsksFor() {
        // The forwarding screen is opened with no chat login; it asks for login for a result and
        // stays open meanwhile.
        ActivityController<SendChoiceActivity> controller = Robolectric.buildActivity(SendChoiceActivity.class,
                new Intent().putExtra(SendChoiceActivity.SEND_MESSAGE, YWMessageChannel.createTextMessage("card"))).setup();
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(controller.get().isFinishing());
        appLogin(login.intent);
        // The login result is handed back by hand, because Robolectric does not pass it between
        // the separately built activities.
        shadowOf(controller.get()).receiveResult(login.intent, 220, new Intent());
        idle();
        SendChoiceActivity choice = controller.get();
        tap(choice.findViewById(R.id.choice_friend));
        Intent friends = next(choice, SendFriendActivity.class);
        // The original message is carried on to the friend picker as a serializable extra.
        assertEquals("card", ((YWMessage) friends.getSerializableExtra(SendChoiceActivity.SEND_MESSAGE)).getMessageBody().getContent());
    }

    // ---- 4. a contact or tribe card inside a chat ----

    @Test
    public void contactAndTribeCardsSentInAChat() {
        appLogin(new Intent());
        YWIMKit friend = peer("chat-friend");
        friend.getContactService().addContact("1001", null);
        peer("chat-mate").getContactService().addContact("1001", null);
        tribe(friend, "chat-tribe");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent("chat-friend")).setup().get();

        // The first round sends a contact card and the second a tribe card.
        for (String kind : new String[] {"contact", "tribe"}) {
            findButton(chat.getWindow().getDecorView(), "名片").performClick();
            FragmentActivity select = Robolectric.buildActivity(SelectContactToSendCardActivity.class,
                    next(chat, SelectContactToSendCardActivity.class)).setup().get();
            select.findViewById("contact".equals(kind) ? R.id.choice_friend : R.id.choice_tribe).performClick();
            idle();
            assertEquals("contact".equals(kind) ? "选择联系人" : "选择群组", ((TextView) select.findViewById(R.id.title_self_title)).getText().toString());
            ListView list = listIn(select.findViewById(R.id.contact_list_container));
            ((TextView) select.findViewById(R.id.right_button)).performClick();
            assertFalse(select.isFinishing());
            tapRow(list, "contact".equals(kind) ? "chat-mate" : "chat-tribe");
            // Confirming after a row is picked finishes the picker.
            select.findViewById(R.id.right_button).performClick();
            idle();
            assertTrue(select.isFinishing());
        }
        List<YWMessage> got = messages(friend, YWConversationType.P2P, "1001");
        // The contact card is second to last and names chat-mate; the tribe card is last.
        assertEquals("[名片]", got.get(got.size() - 2).getMessageBody().getSummary());
        assertTrue(got.get(got.size() - 2).getMessageBody().getContent().contains("\"userId\":\"chat-mate\""));
        assertEquals("[群名片]", got.get(got.size() - 1).getMessageBody().getSummary());
        // The chat's own list shows the tribe card with its summary and the tribe's name.
        assertTrue(rows(listIn(chat.getWindow().getDecorView())).contains("[群名片] chat-tribe"));
    }

    // ---- 5. an author's profile, notification settings ----

    @Test
    public void authorProfileAddsTheAuthorAsContact() {
        // The question's author, 1002, logged in on its own kit, so the profile can add it.
        YWIMKit author = new YWIMKit(RuntimeEnvironment.getApplication(), "1002", AppContext.ALIKEY);
        author.getIMCore().login("im1002", null);
        appLogin(new Intent());
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra(QuestionDetailActivity.QUESTIONID, 2)).setup().get();
        Backend.until(() -> detail.findViewById(R.id.resend).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.user_name).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next(detail, UserProfileActivity.class)).setup().get();
        String shown = texts(profile.getWindow().getDecorView());
        // The profile shows the author's id and an add button; the message on failure is the
        // profile's text.
        assertTrue(shown, shown.contains("ID：1002") && shown.contains("加为联系人"));
        findButton(profile.getWindow().getDecorView(), "加为联系人").performClick();
        idle();
        // After adding, the button's label changes to show the author is already a contact.
        assertTrue(texts(profile.getWindow().getDecorView()).contains("已是联系人"));
        // The author's cached contacts now begin with 1001.
        assertEquals("1001", author.getContactService().getContactsFromCache().get(0).getUserId());
    }

    @Test
    public void notificationSoundAndVibrationSettingsKept() {
        appLogin(new Intent());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Sound starts out on.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.on_translate).getVisibility());
        tap(setting.findViewById(R.id.setting_sound_layout));
        // Tapping the sound row turns sound off, and the whole-notification switch stays on.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.off_translate).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.on_whole).getVisibility());

        YWIMKit friend = peer("ring-friend");
        say(friend, "1001", 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first notification for the new message has the sound bit cleared and the vibrate bit
        // set.
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new settings screen still shows sound off, so the choice is kept; tapping once more
        // turns it back on.
        assertEquals(View.VISIBLE, again.findViewById(R.id.off_translate).getVisibility());
        tap(again.findViewById(R.id.setting_sound_layout));
        assertEquals(View.VISIBLE, again.findViewById(R.id.on_translate).getVisibility());
    }
}
