package com.bramelio.plugin;

import android.app.Activity;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskContext;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.net.InitPluginTask;
import com.bramelio.plugin.core.task.net.QueryOrderTask;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

import java.util.HashMap;

/**
 * Pays an order off the UI thread: InitPluginTask registers it with the gateway, QueryOrderTask
 * reads its state, and the receiver gets 00 paid, 02 not paid, 01 with the gateway's message on an
 * error answer, 03 on a timeout.
 */
public class BramelioPayPlugin {

	private final Activity activity;

	private final TaskContext taskContext;

	public BramelioPayPlugin(Activity activity) {
		this.activity = activity;
		this.taskContext = new TaskContext(activity);
	}

	public BramelioPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		MerchantRouteManager.getInstance().setReceiver(receiver);
		return this;
	}

	public void pay(final String orderJson) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					deliver(resultOf(orderJson));
				} catch (Throwable e) {
					MerchantRouteManager.getInstance().callMerchantThrowable(e);
				}
			}
		}).start();
	}

	private ResponseParams resultOf(String orderJson) {
		TaskMessage init = new InitPluginTask(taskContext).execute(orderJson);
		if (init.status != BASIC_STATUS_CODE.HANDLE_SUCCESS) {
			return failure(init);
		}
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("funcode", "WP002");
		query.put("mhtOrderNo", init.mask.get("mhtOrderNo"));
		TaskMessage state = new QueryOrderTask(taskContext).execute(IPPackDataManager.pack(query));
		if (state.status != BASIC_STATUS_CODE.HANDLE_SUCCESS) {
			return failure(state);
		}
		boolean paid = BRAMELIO_STATUS_CODE.SUCCESS.getCode().equals(state.mask.get("tradeStatus"));
		return new ResponseParams(paid ? "00" : "02", paid ? "支付成功" : "未支付");
	}

	private static ResponseParams failure(TaskMessage message) {
		String code = message.status == BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT ? "03" : "01";
		return new ResponseParams(code, message.respMsg);
	}

	private void deliver(final ResponseParams params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				taskContext.dismissProgress();
				MerchantRouteManager.getInstance().callMerchantResult(params);
			}
		});
	}
}
