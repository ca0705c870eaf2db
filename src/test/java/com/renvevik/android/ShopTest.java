/*
 * Robolectric tests of the score shop against the stub backend started by Backend.up(). They cover
 * listing and paging products, exchanging one, and the user's and the merchant's order lists. Each
 * test first logs in with a stub account. It then opens screens through the score centre's buttons
 * or builds them directly with Robolectric, and it waits on view text, toasts or the score with
 * Backend.until. The ScoreTest helpers do the navigating and reading, and the local helpers add
 * waiting for an exact row count and tapping a row by adapter position. Several tests end by
 * running refreshAfterExpiryThenOffline on the list they used.
 */
package com.renvevik.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.activity.BusinessOrderListActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.OrderListActivity;
import com.renvevik.android.activity.ProductDetailActivity;
import com.renvevik.android.activity.ScoreActivity;
import com.renvevik.android.activity.ScoreStoreActivity;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.renvevik.android.Backend.click;
import static com.renvevik.android.Backend.logIn;
import static com.renvevik.android.ScoreTest.call;
import static com.renvevik.android.ScoreTest.expireSession;
import static com.renvevik.android.ScoreTest.next;
import static com.renvevik.android.ScoreTest.open;
import static com.renvevik.android.ScoreTest.pull;
import static com.renvevik.android.ScoreTest.refreshAfterExpiryThenOffline;
import static com.renvevik.android.ScoreTest.row;
import static com.renvevik.android.ScoreTest.rows;
import static com.renvevik.android.ScoreTest.text;
import static com.renvevik.android.ScoreTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The score shop: products, exchanging them, the user's orders and the merchant's. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the score text equals the given string, so later steps run against the loaded
     * account ("490" for the first stub account).
     */
    private static ScoreActivity scoreCentre(String shown) {
        ScoreActivity score = open(ScoreActivity.class);
        Backend.until(() -> text(score, R.id.score).equals(shown));
        return score;
    }

    /**
     * Waits for exactly the given number of data rows, not at least that many.
     */
    private static PullToRefreshListView list(android.app.Activity a, int id, int rows) {
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(id);
        Backend.until(() -> rows(list) == rows);
        return list;
    }

    /** A tap on a data row, at the position the list itself reports (its header row counts). */
    private static void tap(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // With one header view, index 3 becomes position 4. The item id is read from the adapter
        // at that same position.
        int position = lv.getHeaderViewsCount() + index;
        lv.performItemClick(row(list, index), position, lv.getAdapter().getItemId(position));
    }

    private static void visible(View row, int id) {
        assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
    }

    private static void gone(View row, int id) {
        assertEquals(View.GONE, row.findViewById(id).getVisibility());
    }

    @Test
    public void shopListsProductsPagesAndOpensTheRowTapped() throws Exception {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        click(score.findViewById(R.id.score_store));
        ScoreStoreActivity store = next(score, ScoreStoreActivity.class);
        // Four products; row 0 is checked field by field.
        PullToRefreshListView list = list(store, R.id.listview, 4);
        assertEquals("儿童故事书", text(row(list, 0), R.id.name));
        assertEquals("原价: ￥29.8", text(row(list, 0), R.id.grade));
        assertEquals("现价: 300积分", text(row(list, 0), R.id.subject));
        assertEquals("截止日期: 2030-12-31", text(row(list, 0), R.id.produce));
        // One pull each way. Four rows afterwards shows that neither pull added or dropped rows.
        pull(list, true);
        Backend.until(() -> !list.isRefreshing());
        pull(list, false);
        Backend.until(() -> !list.isRefreshing());
        assertEquals(4, rows(list));

        tap(list, 0);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // second tap's intent: row 0 gives product 1, row 3 gives product 4.
        assertEquals(1, shadowOf(store).getNextStartedActivity().getIntExtra(ProductDetailActivity.PRODUCTID, 0));
        tap(list, 3);
        assertEquals(4, shadowOf(store).getNextStartedActivity().getIntExtra(ProductDetailActivity.PRODUCTID, 0));
        refreshAfterExpiryThenOffline(list);
    }

    @Test
    public void exchangeMakesAnOrderAndPaysTheScore() {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        click(score.findViewById(R.id.score_store));
        ScoreStoreActivity store = next(score, ScoreStoreActivity.class);
        // The second row is the 150-point product.
        tap(list(store, R.id.listview, 4), 1);
        ProductDetailActivity detail = next(store, ProductDetailActivity.class);
        Backend.until(() -> text(detail, R.id.name).equals("文具套装"));
        assertEquals("现价: 150积分", text(detail, R.id.subject));
        assertEquals("兑换后到学校图书角领取", text(detail, R.id.address));
        // The low-score notice stays hidden because 490 covers the price of 150.
        gone(detail.getWindow().getDecorView(), R.id.less_gold);

        click(detail.findViewById(R.id.exchange));
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog names both the price and the product.
        assertEquals("确定用150积分兑换“文具套装”吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> detail.getString(R.string.exhcange_success).equals(toast()));
        // the score centre hears score_change and shows the score paid
        Backend.until(() -> text(score, R.id.score).equals("340"));
    }

    @Test
    public void exchangeIsRefusedWithoutEnoughScore() {
        logIn("13800000002", "654321");
        // Product 1 costs 300 points. Account 2 cannot pay that, so the notice shows and the
        // exchange button is hidden.
        Intent intent = new Intent().putExtra(ProductDetailActivity.PRODUCTID, 1);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Backend.until(() -> text(detail, R.id.name).equals("儿童故事书"));
        visible(detail.getWindow().getDecorView(), R.id.less_gold);
        gone(detail.getWindow().getDecorView(), R.id.exchange);
    }

    @Test
    public void tapsOnAProductThatFailedToLoadDoNothing() {
        logIn("13800000001", "123456");
        // Product 99 does not exist on the stub, so the screen never gets a product.
        Intent intent = new Intent().putExtra(ProductDetailActivity.PRODUCTID, 99);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Backend.until(() -> "商品不存在".equals(toast()));
        click(detail.findViewById(R.id.link));
        click(detail.findViewById(R.id.exchange));
        // Neither tap starts anything once loading has failed.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void myOrdersConfirmTheExchange() throws Exception {
        logIn("13800000001", "123456");
        ScoreActivity score = scoreCentre("490");
        click(score.findViewById(R.id.order_view));
        OrderListActivity orders = next(score, OrderListActivity.class);
        PullToRefreshListView list = list(orders, R.id.voice_listview, 2);
        View placed = row(list, 0);
        assertEquals("订单号：RV201709050003", text(placed, R.id.order_no));
        assertEquals("儿童故事书", text(placed, R.id.order_name));
        assertEquals("价格: ￥300积分", text(placed, R.id.order_price));
        assertEquals("学校图书角", text(placed, R.id.shop_address));
        assertEquals("待确认", text(placed, R.id.user_not_confirm));
        // Only the order awaiting confirmation shows the confirm controls; the second row's do
        // not.
        visible(placed, R.id.order_confirm_layout);
        assertEquals("未领取", text(row(list, 1), R.id.user_not_confirm));
        gone(row(list, 1), R.id.order_confirm_layout);

        // Confirming updates the row view already drawn, and row(list, 0) read afresh shows the
        // same.
        placed.findViewById(R.id.confirm).performClick();
        Backend.until(() -> orders.getString(R.string.exhcange_success).equals(toast()));
        gone(placed, R.id.order_confirm_layout);
        assertEquals("未领取", text(placed, R.id.user_not_confirm));
        View redrawn = row(list, 0);
        gone(redrawn, R.id.order_confirm_layout);
        assertEquals("未领取", text(redrawn, R.id.user_not_confirm));
        // The 300-point order is paid on confirmation: 490 - 300 = 190.
        Backend.until(() -> text(score, R.id.score).equals("190"));
        // A tap on the old row's button reaches the server again and is refused as a repeat.
        placed.findViewById(R.id.confirm).performClick();
        Backend.until(() -> orders.getString(R.string.exhcange_repeat).equals(toast()));
        refreshAfterExpiryThenOffline(list);
    }

    @Test
    public void cancellingTheLoginAfterTheTokenExpiredDoesNotAskAgain() throws Exception {
        logIn("13800000001", "123456");
        expireSession();
        call("login.do?phoneNo=13800000001&pwd=e10adc3949ba59abbe56e057f20f883e", null); // signed in elsewhere
        OrderListActivity orders = open(OrderListActivity.class);
        // The order list answers the expired session by starting the login for a result.
        Backend.until(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toLogin = shadowOf(orders).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // left_rl backs out of the login, and its result is then handed back to the order list.
        click(login.findViewById(R.id.left_rl));
        shadowOf(orders).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Runs the main looper for 1.5 s in 20 ms steps, so any delayed second login request would
        // have been posted. The first request was taken off the queue above, so null means no
        // second one.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(orders).getNextStartedActivityForResult());
    }

    @Test
    public void merchantSeesOrdersAfterThreeLongPressesAndConfirmsTheHandOver() throws Exception {
        logIn("13800000003", "888888");
        ScoreActivity score = scoreCentre("100");
        View store = score.findViewById(R.id.score_store);
        // Two long presses leave the merchant entry hidden; the third shows it.
        store.performLongClick();
        store.performLongClick();
        gone(score.getWindow().getDecorView(), R.id.order_business);
        store.performLongClick();
        visible(score.getWindow().getDecorView(), R.id.order_business);
        click(score.findViewById(R.id.order_business));
        BusinessOrderListActivity orders = next(score, BusinessOrderListActivity.class);
        PullToRefreshListView list = list(orders, R.id.voice_listview, 3);
        // The three rows cover a user not yet confirmed, an order already handed over, and one
        // awaiting hand-over.
        visible(row(list, 0), R.id.user_not_confirm);
        visible(row(list, 1), R.id.order_state);
        View toHand = row(list, 2);
        assertEquals("订单号：RV201709030001", text(toHand, R.id.order_no));
        assertEquals("价格: ￥150积分", text(toHand, R.id.order_price));
        visible(toHand, R.id.order_confirm_layout);

        // Confirming the hand-over swaps the confirm controls for the order state, both in the
        // drawn row and in the row read again.
        toHand.findViewById(R.id.confirm).performClick();
        Backend.until(() -> "确认成功".equals(toast()));
        gone(toHand, R.id.order_confirm_layout);
        visible(toHand, R.id.order_state);
        View handed = row(list, 2);
        gone(handed, R.id.order_confirm_layout);
        visible(handed, R.id.order_state);
        // A second confirmation of the same order is refused as a repeat.
        toHand.findViewById(R.id.confirm).performClick();
        Backend.until(() -> orders.getString(R.string.exhcange_repeat).equals(toast()));
        refreshAfterExpiryThenOffline(list);
    }

    @Test
    public void merchantOrdersRefuseAUserWhoIsNoMerchant() {
        logIn("13800000001", "123456");
        open(BusinessOrderListActivity.class);
        // Opening the merchant list with a non-merchant account only gives this toast.
        Backend.until(() -> "当前账号不是商家账号".equals(toast()));
    }
}
