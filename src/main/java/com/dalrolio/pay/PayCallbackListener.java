/*
 * Relays payment SDK callbacks to the shared PayContext instance as asynchronous status events
 * tagged PayInit, PayCancelled, PayFailed, PayPending or PaySuccess. Every callback does nothing
 * when PayContext.Instance is null, and every callback returns false.
 */
package com.dalrolio.pay;

import com.elextech.payment.android.CallbackGame;
import com.elextech.payment.model.Order;

public class PayCallbackListener extends CallbackGame {

	@Override
	public boolean onCancelled() {
		if(PayContext.Instance != null)
			PayContext.Instance.dispatchStatusEventAsync("PayCancelled","");
		return false;
	}

	@Override
	public boolean onFailed(Order order) {
		if(PayContext.Instance != null)
			PayContext.Instance.dispatchStatusEventAsync("PayFailed",getOrderString(order));
		return false;
	}

	@Override
	public boolean onPending(Order order) {
		if(PayContext.Instance != null)
			PayContext.Instance.dispatchStatusEventAsync("PayPending",getOrderString(order));
		return false;
	}

	@Override
	public boolean onSuccess(Order order) {
		if(PayContext.Instance != null){
			String strResult = getOrderString(order);
			PayContext.Instance.dispatchStatusEventAsync("PaySuccess",strResult); 
		}
		return false;
	}
	
	// orderId,productId,channel,uid
	private String getOrderString(Order order){
		return new StringBuilder(String.valueOf(order.getOrderId())).append(",").
				append(order.getProductId()).append(",").append(order.getChannel()).append(",").append(order.getUid()).toString();
	}

	@Override
	public boolean onInit(int status) {
		// 支付初始化
		if(PayContext.Instance != null){
			// Only status 100 counts as success. Any other value, for example 0, dispatches
			// "fail".
			if(status == 100){
				PayContext.Instance.dispatchStatusEventAsync("PayInit","success");
			}
			else{
				PayContext.Instance.dispatchStatusEventAsync("PayInit","fail");
			}
		}
		return false;
	}
}
