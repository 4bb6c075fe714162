/*
 * Plugs into the list-request runnable base by supplying an HTTP request and a JSON-to-list
 * parser; both overrides here return null.
 */
package com.norrilor.ui.main.runable;

import com.norrilor.lib.base.webservices.EMHttpRequestClient;
import com.norrilor.lib.logic.webservices.ListRequestRunnable;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdvGalleryRequest extends ListRequestRunnable{

	@Override
	protected EMHttpRequestClient getEMHttpRequest() {
		return null;
	}

	@Override
	protected ArrayList<?> getResponseData(JSONObject json) {
		return null;
	}	
}
