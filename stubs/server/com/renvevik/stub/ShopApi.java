package com.renvevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in ({@link StubServer}): the score shop. An order goes through the
 * states the app shows: {@link #PLACED} (the user has yet to confirm), confirmed by the user, which
 * spends the score, to {@link #TO_COLLECT}, then confirmed by a seller account when the gift is
 * handed over, to {@link #DONE}. Refusals use the codes the screens handle: 1 and 2 with their
 * text, 8 for a repeated exchange.
 */
final class ShopApi {
    static final int PLACED = 1;
    static final int DONE = 3;
    static final int TO_COLLECT = 4;
    private static final String PRODUCT = "/applicationproduct/v2/";
    private static final String ORDER = "/applicationorder/v2/";

    private final Store store;

    ShopApi(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.on(PRODUCT + "loadAllProduct.do", this::products);
        server.on(PRODUCT + "loadProductDetail.do", this::productDetail);
        server.on(ORDER + "userorder.do", this::placeOrder);
        server.on(ORDER + "userconfirmorder.do", this::userConfirm);
        server.on(ORDER + "userorderlist.do", this::userOrders);
        server.on(ORDER + "salerorderlist.do", this::sellerOrders);
        server.on(ORDER + "salerconfirmorder.do", this::sellerConfirm);
    }

    private JsonObject products(StubServer.Request r) {
        if (store.user(r) == null) {
            return Json.needLogin();
        }
        JsonObject answer = Json.ok();
        answer.addProperty("imgBase", Store.IMAGE_BASE);
        answer.add("products", Json.pickAll(Json.page(store.list("products"), r.getInt("pageNo", 0), r.getInt("pageSize", 30)),
                "PRODUCT_ID", "PRODUCT_NAME", "PRODUCT_PRICE", "PRODUCT_BILL", "PRODUCT_EXPIRE_DATE", "PRODUCT_IMAGE"));
        return answer;
    }

    private JsonObject productDetail(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject product = Store.find(store.list("products"), "PRODUCT_ID", r.getInt("productid", 0));
        if (product == null) {
            return Json.fail(1, "商品不存在");
        }
        JsonObject answer = Json.pick(product, "PRODUCT_ID", "PRODUCT_NAME", "PRODUCT_PRICE", "PRODUCT_BILL",
                "PRODUCT_EXPIRE_DATE", "PRODUCT_DETAIL", "PRODUCT_EXTRA_URL", "PRODUCT_EXPLAIN");
        answer.addProperty("errorCode", 0);
        answer.addProperty("PRODUCT_IMAGE", Store.IMAGE_BASE + Json.str(product, "PRODUCT_IMAGE"));
        answer.addProperty("USER_CAN_EXCHANGE", !expired(product) && store.score(user) >= Json.num(product, "PRODUCT_BILL"));
        return answer;
    }

    private JsonObject placeOrder(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject product = Store.find(store.list("products"), "PRODUCT_ID", r.getInt("productid", 0));
        if (product == null) {
            return Json.fail(1, "商品不存在");
        }
        if (expired(product)) {
            return Json.fail(1, "商品已过期");
        }
        if (store.score(user) < Json.num(product, "PRODUCT_BILL")) {
            return Json.fail(1, "积分不足");
        }
        List<JsonObject> orders = store.list("orders");
        for (JsonObject order : Store.filter(orders, "USER_ID", Json.num(user, "USER_ID"))) {
            if (Json.num(order, "ORDER_PRODUCT_ID") == Json.num(product, "PRODUCT_ID") && Json.num(order, "ORDER_STATUS") == PLACED) {
                return Json.fail(8, "该商品已有待确认的兑换");
            }
        }
        int id = Store.nextId(orders, "ORDER_ID");
        JsonObject order = new JsonObject();
        order.addProperty("ORDER_ID", id);
        order.addProperty("USER_ID", Json.num(user, "USER_ID"));
        order.addProperty("ORDER_PRODUCT_ID", Json.num(product, "PRODUCT_ID"));
        order.addProperty("ORDER_PRODUCT_BILL", Json.num(product, "PRODUCT_BILL"));
        order.addProperty("ORDER_TRADE_NO", "RV" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        order.addProperty("ORDER_STATUS", PLACED);
        order.addProperty("ORDER_CREATE_TIME", Json.now());
        orders.add(order);
        JsonObject answer = Json.ok();
        answer.addProperty("ORDER_ID", id);
        answer.addProperty("errorInfo", "确定用" + Json.num(product, "PRODUCT_BILL") + "积分兑换“" + Json.str(product, "PRODUCT_NAME") + "”吗？");
        return answer;
    }

    /** The user confirms the exchange: the score is spent and the gift waits to be collected. */
    private JsonObject userConfirm(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        JsonObject order = Store.find(store.list("orders"), "ORDER_ID", r.getInt("orderid", 0));
        if (order == null || Json.num(order, "USER_ID") != Json.num(user, "USER_ID")) {
            return Json.fail(1, "订单不存在");
        }
        if (Json.num(order, "ORDER_STATUS") != PLACED) {
            return Json.fail(8, "该订单已兑换");
        }
        int bill = Json.num(order, "ORDER_PRODUCT_BILL");
        if (store.score(user) < bill) {
            return Json.fail(2, "积分不足，兑换失败");
        }
        store.addScore(user, -bill, "兑换 " + Json.str(product(order), "PRODUCT_NAME"));
        order.addProperty("ORDER_STATUS", TO_COLLECT);
        return Json.ok();
    }

    private JsonObject userOrders(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        return orderList(Store.filter(store.list("orders"), "USER_ID", Json.num(user, "USER_ID")), r);
    }

    private JsonObject sellerOrders(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        if (!Json.flag(user, "saler")) {
            return Json.fail(1, "当前账号不是商家账号");
        }
        return orderList(new ArrayList<>(store.list("orders")), r);
    }

    /** The seller hands the gift over. */
    private JsonObject sellerConfirm(StubServer.Request r) {
        JsonObject user = store.user(r);
        if (user == null) {
            return Json.needLogin();
        }
        if (!Json.flag(user, "saler")) {
            return Json.fail(1, "当前账号不是商家账号");
        }
        JsonObject order = Store.find(store.list("orders"), "ORDER_ID", r.getInt("orderid", 0));
        if (order == null) {
            return Json.fail(1, "订单不存在");
        }
        int status = Json.num(order, "ORDER_STATUS");
        if (status == DONE) {
            return Json.fail(8, "该订单已领取");
        }
        if (status != TO_COLLECT) {
            return Json.fail(2, "用户尚未确认兑换");
        }
        order.addProperty("ORDER_STATUS", DONE);
        JsonObject answer = Json.ok();
        answer.addProperty("errorInfo", "确认成功");
        return answer;
    }

    /** Newest first, one page (pageNo, pageSize), with the product's name, picture and address. */
    private JsonObject orderList(List<JsonObject> orders, StubServer.Request r) {
        Collections.reverse(orders);
        JsonArray rows = new JsonArray();
        for (JsonObject order : Json.page(orders, r.getInt("pageNo", 0), r.getInt("pageSize", 20))) {
            JsonObject row = Json.pick(order, "ORDER_ID", "ORDER_TRADE_NO", "ORDER_PRODUCT_BILL", "ORDER_STATUS", "ORDER_CREATE_TIME");
            JsonObject product = product(order);
            row.addProperty("PRODUCT_NAME", Json.str(product, "PRODUCT_NAME"));
            row.addProperty("P_IMAGE", Json.str(product, "PRODUCT_IMAGE"));
            row.addProperty("SHOP_ADDRESS", Json.str(product, "SHOP_ADDRESS"));
            rows.add(row);
        }
        JsonObject answer = Json.ok();
        answer.addProperty("imageBase", Store.IMAGE_BASE);
        answer.add("orders", rows);
        return answer;
    }

    private JsonObject product(JsonObject order) {
        return Store.find(store.list("products"), "PRODUCT_ID", Json.num(order, "ORDER_PRODUCT_ID"));
    }

    /** Dates are yyyy-MM-dd, so they compare as text. */
    private static boolean expired(JsonObject product) {
        return Json.str(product, "PRODUCT_EXPIRE_DATE").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }
}
