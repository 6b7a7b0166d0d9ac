/*
 * Fetches product data for a barcode over HTTP in a background request and reports the outcome to
 * a Handler. handleRequest queues a request on BackgroundService with this controller bound to it.
 * onWork then calls fetchDimProduct, forwards the result code to any foreground listener, sends
 * one of three message codes and cancels itself. Only the three-argument constructor sets handler
 * and requestUrl, and onWork relies on both.
 */
package com.sohu.inputmethod.settings.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.dex.DimProduct;
import com.sohu.util.FileOperator;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

import unnamed.BackgroundRequest;
import unnamed.BaseRequestController;
import unnamed.ProductHttpClient;
import unnamed.RequestFactory;

public class LingDongResultController extends BaseRequestController {
	private Context context;

	private String requestUrl;

	private DimProduct dimProduct;

	private Message message;

	private Handler handler;// 消息传递的类

	private String osName = "android";
	private String barcode = null;

	public LingDongResultController(Context context, String barcode, Handler handler) {
		this(context);
		this.barcode = barcode;
		// Each controller asks for the product of its own barcode.
		requestUrl = this.context.getString(R.string.imsearch_lingdong_url) + barcode + ".do";
		this.handler = handler;
	}

	public LingDongResultController(Context context) {
		super(context);
		this.context = context;
		// mIC is the HTTP client that fetchDimProduct uses and that cancel stops.
		mIC = new ProductHttpClient(this.context, null);
	}

	public void handleRequest() {
		BackgroundRequest request = RequestFactory.createRequest(49, null, null, null, this,
				false);
		this.bindRequest(request);
		BackgroundService.getInstance(context.getApplicationContext()).addRequest(request);
	}

	/**
	 * 根据其他参数值构建参数列表
	 */
	public Map<String, String> buildParams(String signature, String nonce) {
		Map<String, String> params = new HashMap<String, String>();
		SettingManager settings = SettingManager.getInstance(context);
		// A null signature or nonce falls back to a fixed default; os, OS version and device model
		// are always added.
		if (signature == null)
			params.put("signature", "SIGNATURE_PLACEHOLDER");// 默认签名值
		else
			params.put("signature", signature);
		if (nonce == null)
			params.put("nonce", "1368771758131");
		else
			params.put("nonce", nonce);
		params.put("os", osName);
		params.put("osver", settings.getOsVersion());
		params.put("mobileModels", settings.getMobileModel());
		return params;
	}

	/**
	 * 默认参数构造策略
	 */
	public Map<String, String> buildDefaultParams() {
		return this.buildParams(null, null);
	}

	public DimProduct getDimProduct() {
		return dimProduct;
	}

	private void setDimProduct(DimProduct dimProduct) {
		this.dimProduct = dimProduct;
	}

	@Override
	public void onWork(HttpClient hc, BackgroundRequest req) {
		if (mForegroundListener != null)
			mForegroundListener.onWorkStart();
		FileOperator.createDirectory(Environment.DIMPRODUCT_UPLOAD_FILE, true, false);
		mResult = fetchDimProduct();
		if (mForegroundListener != null)
			mForegroundListener.onWorkResult(mResult);
		// fetchDimProduct only returns 70, 18 or 0, so the last branch runs when the fetch
		// returned 70 but the product carries an error.
		if (mResult == 70 && dimProduct != null && dimProduct.getError() == null) {
			message = handler.obtainMessage();
			message.what = 2131623956;
			handler.sendMessage(message); // 发送结果
			setDimProduct(dimProduct);
		} else if (mResult == 0
				|| mResult == 18) {
			message = handler.obtainMessage();
			message.what = 2131623957;
			handler.sendMessage(message); // 发送结果
		} else {
			message = handler.obtainMessage();
			message.what = 2131623955;
			handler.sendMessage(message); // 发送结果
			// Clearing the product makes getDimProduct return null after an error response.
			setDimProduct(null);
		}
		// cancel clears mForegroundListener, so an onFinish call after this point finds no
		// listener.
		this.cancel();
	}

	@Override
	public void onFinish(HttpClient hc, BackgroundRequest req) {
		if (mForegroundListener != null) {
			mForegroundListener.onWorkFinish();
		}
	}

	@Override
	public void cancel() {
		done = false;
		mForegroundListener = null;
		if (mRequest != null)
			mRequest.setAction(BackgroundRequest.ACTION_CANCEL);
		mIC.cancelRequest();
	}

	private int fetchDimProduct() {
		Map<String, String> params = new HashMap<String, String>();
		int state = 0;
		params.putAll(buildDefaultParams());
		final int result = mIC.request(requestUrl, params);
		// On 200 the client's parsed product is taken, and it is given the requested barcode when
		// it has none.
		if (result == 200) {
			dimProduct = mIC.getDimProduct();// 构造获取的对象
			if (dimProduct.getBarcode()== null
					&& barcode != null) {
				dimProduct.setBarcode(barcode);
			}
			state = 70;// 获取成功
		} else if (result == 18) {
			state = 18;
		}
		return state;
	}

}
