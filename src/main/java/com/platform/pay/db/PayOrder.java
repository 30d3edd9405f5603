/*
 * Holds one payment order's fields, each defaulting to an empty string. getMap copies them into a
 * new HashMap keyed by the same names as PayDB's column constants, so PayDB.addOrder(Map) can read
 * the map back.
 */
package com.platform.pay.db;

import java.util.HashMap;
import java.util.Map;

public class PayOrder {
	public String action = "";
	public String amt = "";
	public String billno = "";
	public String newsdk = "";
	public String openid = "";
	public String openkey = "";
	public String pf = "";
	public String pfkey = "";
	public String zoneid = "";
	public PayOrder() {
	}
	
	public Map<String,String> getMap(){
		Map<String,String> payOrderMap = new HashMap<String,String>();
		payOrderMap.put("action", action);
		payOrderMap.put("amt", amt);
		payOrderMap.put("billno", billno);
		payOrderMap.put("newsdk", newsdk);
		payOrderMap.put("openid", openid);
		payOrderMap.put("openkey", openkey);
		payOrderMap.put("pf", pf);
		payOrderMap.put("pfkey", pfkey);
		payOrderMap.put("zoneid", zoneid);
		return payOrderMap;
	}
	
}
