/*
 * Shows a points-exchange gift product fetched from a server and lets the user redeem it in two
 * steps. onCreate stores the product id and calls checkNet, which either shows the error layout or
 * calls loadData; a successful load fills mProduct and the views through showContent. The exchange
 * button calls order, whose success stores mOder and opens showConfirm, and its positive button
 * calls confirm. When any response has error code 10, a token login is started with LOADPRODUCT,
 * EXCHANGEPRODUCT or USERCONFIRMORDER, and action replays the matching request once the token or a
 * login result arrives.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.Exchange;
import com.renvevik.android.entry.ProductDetail;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.NetworkConnections;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 礼品商品详情
 *
 */
@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseActivity implements TokenHelper.OnTokenListener {

	private static final String TAG = "ProductDetailActivity";
	public static final String PRODUCTID = "productid";
	/**
	 * These three codes identify which request to repeat after a token refresh or login; action
	 * switches on them, and onActivityResult passes its requestCode straight to action, so only
	 * these values trigger a replay.
	 */
	private static final int LOADPRODUCT = 5;
	private static final int EXCHANGEPRODUCT = 6;
	private static final int USERCONFIRMORDER = 7;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.less_gold)
	TextView lessGold;
	@ViewInject(R.id.link)
	TextView link;
	@ViewInject(R.id.grade)
	TextView grade;
	@ViewInject(R.id.subject)
	TextView subject;
	@ViewInject(R.id.produce)
	TextView produce;
	@ViewInject(R.id.exchange)
	TextView exchange;
	@ViewInject(R.id.descrip)
	TextView descrip;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.getway)
	TextView getway;
	@ViewInject(R.id.cover)
	ImageView cover;
	@ViewInject(R.id.error_layout)
	View errorLayout;
	@ViewInject(R.id.scroll)
	View scrollview;
	@ViewInject(R.id.bottom_layout)
	View bottomLayout;
	/**
	 * Product id from the intent extra; it defaults to 0 when the extra is missing, and that 0 is
	 * then sent and signed as the product id.
	 */
	private int mId;
	/**
	 * Set only by a load whose error code is 0; link and exchange check it for null before use
	 * because the views are clickable before the request returns.
	 */
	private ProductDetail mProduct;

	private ImageOptions imageOptions;
	/**
	 * Order returned by a successful order call; confirm and showConfirm read its id and message,
	 * so they must only run after order has succeeded.
	 */
	private Exchange mOder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering the listener before any request means a code-10 response can report back
		// through onSuccess, onTokenTimeOut or onError.
		mHelper.setOnTokenListener(this);
		mId = getIntent().getIntExtra(PRODUCTID, 0);
		ImageOptions.Builder builder = new ImageOptions.Builder()
				.setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setFailureDrawableId(R.mipmap.book_disable_cover);
		imageOptions = builder.build();
		checkNet();
	}

	/*加载*/
	private void checkNet() {
		// Each layout's visibility is set in both branches, so a retry that succeeds hides an
		// error screen shown earlier.
		if (NetworkConnections.isNetworkConnected(getApplicationContext())) {
			errorLayout.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			loadData();
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Event(R.id.btn_back)
	private void finish(View view) {
		finish();
	}
	@Event(R.id.link)
	private void link(View view) {
		// The URL is read from the loaded product at click time; a tap before loading finishes, or
		// an empty URL, does nothing.
		String url = this.mProduct == null ? null : this.mProduct.getPRODUCT_EXTRA_URL();
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("extra_url",url);
			startActivity(intent);
		}
	}
	@Event(R.id.retry)
	private void retry(View view) {
		checkNet();
	}

	private void loadData() {
		// The same millisecond timestamp string goes into both the signature and the cTime
		// parameter, so the server can recompute the hash from the sent values.
		String cTime = System.currentTimeMillis() + "";
		String sign = MD5.md5(cTime + "|" + mId + "|" + getResources().getString(R.string.suny_channel));
		final RequestParams params = new RequestParams("http://www.giftshop.example/applicationproduct/v2/loadProductDetail.do");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("productid", mId + "");
		params.addBodyParameter("sign", sign);  //sign = 时间戳(毫秒) + ‘|’ + 礼品Id + ‘|’ + 频道号
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		// The cache file name is the MD5 of the full request description, so a different product
		// id or timestamp yields a different file name.
		final String path = MD5.md5(params.toString());
		final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
		Log.d(TAG, "loadData: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// The response body is 3DES-decrypted before parsing; a decryption or JSON
					// failure lands in the catch below and the screen is left unchanged with no
					// toast.
					String decrypt = BookUtils.decryptThreeDESECB(result);
					Log.d(TAG, "onSuccess: +" + decrypt);
					MyFileUtils.saveFile(dir, path, decrypt);
					Gson gson = new Gson();
					ProductDetail base = gson.fromJson(decrypt, new TypeToken<ProductDetail>() {
					}.getType());
					// Error codes other than 0, 1, 2 and 10 fall through the switch with no
					// feedback to the user.
					switch (base.getErrorCode()) {
						case 0:
							mProduct = base;
							showContent(base);
							break;
						case 1:
							showToast(base.getErrorInfo());
							break;
						case 2:
							showToast(base.getErrorInfo());
							break;
						case 10:
							//第一次登陆没有Token
							mHelper.loginToken(LOADPRODUCT, ProductDetailActivity.this);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport failures only show a generic toast; the content views keep whatever
				// they showed before.
				showToast(getResources().getString(R.string.error_message));
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//用户申请兑换礼品
	private void order() {
		String cTime = System.currentTimeMillis() + "";
		// This signature orders its fields differently from the load request: channel, timestamp,
		// product id, then the point cost, which is also sent as coins.
		String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + mProduct.getPRODUCT_ID() + "|" + mProduct.getPRODUCT_BILL());
		final RequestParams params = new RequestParams("http://www.giftshop.example/applicationorder/v2/userorder.do");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("productid", mProduct.getPRODUCT_ID() + "");
		params.addBodyParameter("coins", mProduct.getPRODUCT_BILL() + "");
		params.addBodyParameter("sign", sign);  //sign = 频道号 + ‘|’ + 时间戳(毫秒) + ‘|’ + 礼品Id+‘|’+积分数
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadData: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String decrypt = BookUtils.decryptThreeDESECB(result);
					Log.d(TAG, "onSuccess: +" + decrypt);
					Gson gson = new Gson();
					Exchange base = gson.fromJson(decrypt, new TypeToken<Exchange>() {
					}.getType());
					switch (base.getErrorCode()) {
						case 0:
							// The order is kept so the confirm dialog can show its message and
							// confirm can sign with its order id.
							mOder = base;
							//订单申请成功
							showConfirm();
							break;
						case 1:
							//加载到的订单为空
							showToast(base.getErrorInfo());
							break;
						case 8:
							showToast(getResources().getString(R.string.exhcange_repeat));
							break;
						case 10:
							//第一次登陆没有Token
							mHelper.loginToken(EXCHANGEPRODUCT, ProductDetailActivity.this);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(getResources().getString(R.string.error_message));
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//用户确认兑换积分
	private void confirm() {
		String cTime = System.currentTimeMillis() + "";
		// Signature fields here run order id, timestamp, channel; for example an order id 42 at
		// time T on channel C hashes the string "42|T|C".
		String sign = MD5.md5(mOder.getORDER_ID() + "|" + cTime + "|" + getResources().getString(R.string.suny_channel));
		final RequestParams params = new RequestParams("http://www.giftshop.example/applicationorder/v2/userconfirmorder.do");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("orderid", mOder.getORDER_ID() + "");
		params.addBodyParameter("sign", sign);  //sign = 订单Id+‘|’+时间戳+‘|’+频道号
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadData: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String decrypt = BookUtils.decryptThreeDESECB(result);
					Log.d(TAG, "onSuccess: +" + decrypt);
					Gson gson = new Gson();
					Exchange base = gson.fromJson(decrypt, new TypeToken<Exchange>() {
					}.getType());
					switch (base.getErrorCode()) {
						case 0:
							//刷新积分
							sendBroadcast(new Intent("score_change"));
							//兑换成功
							showToast(getResources().getString(R.string.exhcange_success));
							break;
						case 1:
							//加载到的订单为空
							showToast(base.getErrorInfo());
							break;
						case 2:
							//兑换失败
							showToast(base.getErrorInfo());
							break;
						case 8:
							//重复兑换
							showToast(getResources().getString(R.string.exhcange_repeat));
							break;
						case 10:
							//第一次登陆没有Token
							mHelper.loginToken(USERCONFIRMORDER, ProductDetailActivity.this);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(getResources().getString(R.string.error_message));
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 展示数据
	 *
	 * @param product
	 */
	private void showContent(ProductDetail product) {
		//标题
		title.setText(product.getPRODUCT_NAME());
		//商品名称
		name.setText(product.getPRODUCT_NAME());
		//原价
		SpannableString msp = new SpannableString("原价: ￥"+getPrice(product.getPRODUCT_PRICE()));
		// Index 3 is the space right after the colon in "原价: ", so the color covers the currency
		// sign and the number but not the label.
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1E1E")), 3, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		grade.setText(msp);
		//现价
		SpannableString msp1 = new SpannableString("现价: " + product.getPRODUCT_BILL() + "积分");
		// Same offset as above: the label "现价:" stays uncolored and the point count plus unit is
		// colored.
		msp1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1E1E")), 3, msp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		subject.setText(msp1);
		//截止日期
		produce.setText("截止日期: " + product.getPRODUCT_EXPIRE_DATE());
		//兑换，积分不够
		if (!product.isUSER_CAN_EXCHANGE()) {
			// Only one of the two views is visible at a time: the shortage notice when the user
			// cannot exchange, otherwise the exchange button.
			lessGold.setVisibility(View.VISIBLE);
			exchange.setVisibility(View.GONE);
		} else {
			exchange.setVisibility(View.VISIBLE);
			lessGold.setVisibility(View.GONE);
		}

		//商品详情
		descrip.setText(product.getPRODUCT_DETAIL());
		// This span is built from the extra URL, but the link view is not given text here; the
		// click handler reads the URL from mProduct instead.
		if (product.getPRODUCT_EXTRA_URL() != null) {
			SpannableString msp2 = new SpannableString(product.getPRODUCT_EXTRA_URL());
			msp2.setSpan(new URLSpan(product.getPRODUCT_EXTRA_URL()), 0, product.getPRODUCT_EXTRA_URL().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		//兑换地点
		SpannableString msp3 = new SpannableString("店铺地址:  " + product.getPRODUCT_BILL() + "积分");
		msp3.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5, msp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The address view shows the product's explain text; the spannable built just above is not
		// applied to any view.
		address.setText(product.getPRODUCT_EXPLAIN());
		//图片
		x.image().bind(cover, product.getPRODUCT_IMAGE(), imageOptions, null);

	}

	/**
	 * 格式化价格，去掉末尾的".0"
	 *
	 * @param price
	 */
	private String getPrice(double price) {
		// Example: 12.0 becomes "12.0", ends with ".0" and is returned as "12"; 12.5 becomes
		// "12.5" and is returned unchanged.
		String rmb = String.valueOf(price);
		if (rmb.endsWith(".0") ) {
			rmb = rmb.replace(".0", "");
		}
		return rmb;
	}

	/*返回*/
	@Event(R.id.back)
	private void back(View view) throws DbException {
		finish();
	}

	/*兑换*/
	@Event(R.id.exchange)
	private void exchange(View view) throws DbException {
		// Both checks guard order, which dereferences mProduct, and the server-side exchange flag
		// is respected even if the button were somehow visible.
		if (mProduct != null && mProduct.isUSER_CAN_EXCHANGE()) {
			order();
		}

	}

	@Override
	public void onSuccess(int type) {
		// Called after the token helper obtains a token; the type is the code passed to
		// loginToken, so the failed request is sent again.
		action(type);
	}

	@Override
	public void onTokenTimeOut(int type) {
		// On token timeout the user is sent to login with the same type, which later comes back as
		// the requestCode in onActivityResult.
		gotoLogin(this, type);
	}

	@Override
	public void onError() {

	}

	private void action(int type) {
		switch (type) {
			case LOADPRODUCT:
				loadData();
				break;
			case EXCHANGEPRODUCT:
				order();
				break;
			case USERCONFIRMORDER:
				confirm();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A replay needs result data and a result other than LOGIN_FAIL; a cancelled login with no
		// data does nothing.
		if (data != null && resultCode != LoginActivity.LOGIN_FAIL) {
			action(requestCode);
		}
	}


	/*显示确认对话框*/
	private void showConfirm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The second request runs only after explicit user approval; the cancel button
				// just dismisses, leaving the order unconfirmed.
				confirm();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// The dialog message is the server's info text from the order response rather than a local
		// string.
		builder.setMessage(mOder.getErrorInfo());
		// With cancelling turned off, back or an outside tap cannot close the dialog; the user
		// must pick confirm or cancel.
		builder.setCancelable(false);
		builder.show();
	}

}
