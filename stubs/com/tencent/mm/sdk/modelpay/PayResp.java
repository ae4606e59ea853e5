/*
 * Stand-in for the WeChat SDK: the answer to a pay request, naming the prepay order.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
