// Stand-in for part of the UnionPay payment plug-in (a billing service that is not part of this
// build): the list that RegisterActivity's menu offers and the chosen index. The entries are
// placeholder texts.
package com.unionpay.upomp.bypay.other;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class bp {
	public static int l_4;
	public static List<String> a_15 = new ArrayList<String>(Arrays.asList(
			"Option 1", "Option 2", "Other (enter below)"));
}
