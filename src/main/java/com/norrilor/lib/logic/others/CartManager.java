/*
 * Queues a GetCartRunable that reads one page of cart products from the local cache; startIndex is
 * a 1-based page number and count is the page size.
 */
package com.norrilor.lib.logic.others;

import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;

public class CartManager {

	public static void getProductList(OnListDataLoadListener<EMProduct> lis,
			int startIndex, int count) {
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		GetCartRunable runable = new GetCartRunable(lis);
		runable.setLoadIndex(startIndex, count);
		util.addRequestTast(runable);
	}
}
