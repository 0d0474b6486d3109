package com.galmelia.zyy_home.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fbee.zllctl.IRDataInfo;
import com.galmelia.zyy_home.TApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own database: the custom voice commands, and the IR codes the gateway reported for its
 * IR remotes.
 * A voice command of type 1 runs a scene; one of type 2 acts on a device (command type 1 sets its
 * state to value1, 2 its level, 3 its hue and saturation).
 */
public class DataManager extends SQLiteOpenHelper {
	private static DataManager helper;

	private DataManager(Context ctx) {
		super(ctx.getApplicationContext(), "zyy_home.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE voice (name TEXT PRIMARY KEY, type INTEGER, group_id INTEGER, id INTEGER,"
				+ " cmd_type INTEGER, value1 INTEGER, value2 INTEGER, value3 INTEGER, scene_name TEXT,"
				+ " group_name TEXT, device_name TEXT)");
		db.execSQL("CREATE TABLE irdata (uid INTEGER, type TEXT, ir_id INTEGER, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static synchronized SQLiteDatabase db(Context ctx) {
		if (helper == null) helper = new DataManager(ctx);
		return helper.getWritableDatabase();
	}

	public static void insertVoice(Context ctx, String name, int type, int groupId, int id, int cmdType, int v1,
			int v2, int v3, String sceneName, String groupName, String deviceName) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("type", type);
		cv.put("group_id", groupId);
		cv.put("id", id);
		cv.put("cmd_type", cmdType);
		cv.put("value1", v1);
		cv.put("value2", v2);
		cv.put("value3", v3);
		cv.put("scene_name", sceneName);
		cv.put("group_name", groupName);
		cv.put("device_name", deviceName);
		db(ctx).insertWithOnConflict("voice", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteVoice(Context ctx, String name) {
		db(ctx).delete("voice", "name = ?", new String[] { name });
	}

	public static List<String> getAllVoiceName(Context ctx) {
		List<String> names = new ArrayList<String>();
		Cursor c = db(ctx).rawQuery("SELECT name FROM voice ORDER BY rowid", null);
		while (c.moveToNext()) names.add(c.getString(0));
		c.close();
		return names;
	}

	/** Every command as a map of its columns, in the order they were saved. */
	public static List<Map<String, Object>> getAllVoice(Context ctx) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor c = db(ctx).rawQuery("SELECT * FROM voice ORDER BY rowid", null);
		while (c.moveToNext()) {
			Map<String, Object> m = new HashMap<String, Object>();
			for (int i = 0; i < c.getColumnCount(); i++)
				m.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i));
			list.add(m);
		}
		c.close();
		return list;
	}

	/** Runs the named command on the gateway; gives the scene or device it acted on, or "". */
	public static String execVoiceCommand(Context ctx, String name) {
		Cursor c = db(ctx).rawQuery("SELECT type, id, cmd_type, value1, value2, scene_name, device_name FROM voice"
				+ " WHERE name = ?", new String[] { name });
		String result = "";
		if (c.moveToFirst()) {
			TApplication app = TApplication.instance;
			int id = c.getInt(1);
			if (c.getInt(0) == 1) {
				app.serial.setSence((short) id);
				result = c.getString(5);
			} else if (c.getInt(0) == 2) {
				int cmd = c.getInt(2), v1 = c.getInt(3), v2 = c.getInt(4);
				int ret = cmd == 2 ? app.setDeviceHueSat(id, -1, -1, v1)
						: cmd == 3 ? app.setDeviceHueSat(id, v1, v2, -1) : app.setDeviceState(id, v1);
				if (ret == 0) result = c.getString(6);
			}
		}
		c.close();
		return result;
	}

	/** Keeps an IR code the gateway reported; a name "kind-key" (such as 电视-开关) gives its kind. */
	public static void saveIRData(Context ctx, IRDataInfo info) {
		String name = info.getIRDataName();
		int dash = name.indexOf('-');
		ContentValues cv = new ContentValues();
		cv.put("uid", info.getUId());
		cv.put("type", dash < 0 ? name : name.substring(0, dash));
		cv.put("ir_id", info.getIRDataId() & 0xffff);
		cv.put("name", name.substring(dash + 1));
		db(ctx).delete("irdata", "uid = ? AND ir_id = ?", new String[] { String.valueOf(info.getUId()),
				String.valueOf(info.getIRDataId() & 0xffff) });
		db(ctx).insert("irdata", null, cv);
	}

	/** The kinds of code learnt on the remote uid, each as a map with "irdataName" and "uid". */
	public static void loadIRDB(Context ctx, List<Map<String, Object>> out, int uid, boolean all) {
		out.clear();
		Cursor c = all ? db(ctx).rawQuery("SELECT DISTINCT type, uid FROM irdata", null)
				: db(ctx).rawQuery("SELECT DISTINCT type, uid FROM irdata WHERE uid = ?", new String[] { String.valueOf(uid) });
		while (c.moveToNext()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("irdataName", c.getString(0));
			m.put("uid", c.getInt(1));
			out.add(m);
		}
		c.close();
	}

	/** The codes of the kind at position typePos of the list loadIRDB filled last. */
	public static void loadIRDataDB(Context ctx, List<IRDataInfo> out, int typePos) {
		out.clear();
		List<Map<String, Object>> types = TApplication.instance.irtypelist;
		if (typePos < 0 || typePos >= types.size()) return;
		Map<String, Object> t = types.get(typePos);
		Cursor c = db(ctx).rawQuery("SELECT uid, ir_id, name FROM irdata WHERE type = ? AND uid = ?",
				new String[] { String.valueOf(t.get("irdataName")), String.valueOf(t.get("uid")) });
		while (c.moveToNext()) out.add(new IRDataInfo(c.getInt(0), (short) c.getInt(1), c.getString(2)));
		c.close();
	}
}
