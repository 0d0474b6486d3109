// Stand-in for the camera SDK's network client: the camera cloud is not reached; a login answers
// error_code 0 with the name it was given as the phone. As the camera app does once logged in, it
// keeps the account's cameras where this app reads them: "login_info" yoo_dev, yoo_dev_name and
// password, "app_config" probe_data_jxj, taken from stubs/cameras.json (or the file named by the
// system property "cameras.data"), whose cameras are the folders of stubs/pictures.
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NetManager {
	private static final NetManager instance = new NetManager();
	private Context ctx;

	public static NetManager getInstance(Context ctx) {
		instance.ctx = ctx.getApplicationContext();
		return instance;
	}

	public JSONObject login(String user, String pwd) {
		try {
			JSONObject cameras = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("cameras.data",
					"stubs/cameras.json"))), StandardCharsets.UTF_8));
			ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("yoo_dev", cameras.getString("yoo_dev"))
					.putString("yoo_dev_name", cameras.getString("yoo_dev_name")).putString("password", pwd).commit();
			ctx.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
					.putString("probe_data_jxj", cameras.getJSONArray("probe_data_jxj").toString()).commit();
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
