// Stand-in for the camera SDK's network client: the camera cloud is not reached; a login answers
// error_code 0 with the name it was given as the phone.
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONObject;

public class NetManager {
	private static final NetManager instance = new NetManager();

	public static NetManager getInstance(Context ctx) {
		return instance;
	}

	public JSONObject login(String user, String pwd) {
		try {
			String phone = user.substring(user.lastIndexOf('-') + 1);
			return new JSONObject().put("error_code", "0").put("contactId", "0" + Math.abs(phone.hashCode() % 10000000))
					.put("phone", phone).put("email", "").put("sessionId", Integer.toHexString(pwd.hashCode()))
					.put("rCode1", "1").put("rCode2", "2").put("countryCode", "86");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static LoginResult createLoginResult(JSONObject o) {
		LoginResult r = new LoginResult();
		r.error_code = o.optString("error_code", "-1");
		r.contactId = o.optString("contactId");
		r.phone = o.optString("phone");
		r.email = o.optString("email");
		r.sessionId = o.optString("sessionId");
		r.rCode1 = o.optString("rCode1", "0");
		r.rCode2 = o.optString("rCode2", "0");
		r.countryCode = o.optString("countryCode");
		return r;
	}
}
