/*
 * Returns the first webview that SDK.obtainAllIWebview lists, or null when the list is empty.
 */
package com.f321.shop.App;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;

public class SDKHelper {

	public static IWebview getMainWebview(){
		ArrayList<IWebview> all = SDK.obtainAllIWebview();
		int j = 0;
		IWebview mainWebview = null;
		for (IWebview iWebview : all) {
			j++;
			// Only the first iteration assigns, and later entries are passed over.
			if (j==1) {
				mainWebview = iWebview;
			}
		}
		return mainWebview;
	}
}
