// Stand-in for the Baidu auto-update SDK: no update service is reached, so the check completes
// with nothing to offer.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context ctx, UICheckUpdateCallback cb) {
		cb.onCheckComplete();
	}
}
