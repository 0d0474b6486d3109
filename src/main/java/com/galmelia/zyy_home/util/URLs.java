/*
 * Holds the server endpoints the app calls, each built by joining a scheme and host (or host:port)
 * constant with a fixed path at class load. It also has a helper that adds a scheme to bare URL
 * strings, and a serializable holder for an object key, id and type read through plain getters and
 * setters.
 */
package com.galmelia.zyy_home.util;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Besides the static endpoints, each instance carries objKey (empty by default), objId and objType
 * (0 by default).
 */
public class URLs implements Serializable {
	
	public final static String HTTPS = "http://";
	
	public final static String HTTP = "http://";

	public final static String HOST_LOGIN = "203.0.113.20";
	public final static String HOST_TIANQI = "http://open.weather.com.cn/data/";
	public final static String HOST_TULING = "http://www.tuling123.com/";
	public final static String HOST_ZYYZN="https://www.smarthome.example";
	
	public final static String HOST = "203.0.113.10:9111";
	public final static String HOST_ALARM = "203.0.113.10:8111";
	public  final static String HOST_YOO = "203.0.113.10:8999";
	
	public  final static String URL_HOST = "http://" + HOST + "/";
	public  final static String URL_ALARM_HOST = "http://" + HOST_ALARM + "/";
	/**
	 * This host is private and reaches callers only through the picture, create-directory and
	 * file-delete actions built on it.
	 */
	private final static String URL_YOO_HOST = "http://" + HOST_YOO + "/";
	public final static String URL_LOGIN_HOST = "http://" + HOST_LOGIN + "/api/";
	
	public  final static String ACTION_IMAGE_GETPICTURE=URL_YOO_HOST+"api/video/GetPicture";
	public  final static String ACTION_IMAGE_GETPIC =URL_HOST+"api/video/GetPicture";
	public  final static String UPDATE_VERSION = URL_HOST + "action/newjson/21gmMobile.jsp";
	public  final static String ACTION_IMAGE_CREATEDIR=URL_HOST+"api/video/CreateDirctory";
	public  final static String ACTION_IMAGE_GETDATAFILE=URL_HOST+"api/video/GetDateFile";
	public  final static String ACTION_IMAGE_DELDATE=URL_HOST+"api/video/FolderDelete";
	public  final static String ACTION_IMAGE_DELFILE=URL_HOST+"api/video/fileDelete";
	public  final static String ACTION_IMAGE_CREATEDIR_YOO=URL_YOO_HOST+"api/video/CreateDirctory";
	public  final static String ACTION_IMAGE_DELFILE_YOO=URL_YOO_HOST+"api/video/fileDelete";
	public  final static String TULING_API = HOST_TULING+"openapi/api";
	
	public  final static String ACTION_VEDIA_DEFENCE=URL_HOST+"api/video/DisarmingOrArming";
	public  final static String ACTION_SEND_SOS=URL_HOST+"api/video/SendByAiias";
	/**
	 * HOST_ZYYZN ends without a slash, so each of these paths begins with "/".
	 */
	public final static String ACTION_GETVERSION= HOST_ZYYZN+"/APi/GetVersionUrl.aspx";
	public final static String ACTION_GETACCOUT=HOST_ZYYZN+"/APi/LoginUserNew.aspx";
	public final static String ACTION_CHANGEPSW=HOST_ZYYZN+"/APi/UpdatePwdNew.aspx";
	public final static String ACTION_DELHOST=HOST_ZYYZN+"/APi/DelHostNew.aspx";
	public final static String ACTION_SETHOST=HOST_ZYYZN+"/APi/SetHostPNew.aspx";
	public final static String ACTION_ADDHOST=HOST_ZYYZN+"/APi/AddHostNew.aspx";
	public final static String ACTION_UPPOD=HOST_ZYYZN+"/APi/UpdatePowNew.aspx";
	public final static String ACTION_CHECKHOST=HOST_ZYYZN+"/APi/CheckInfoNew.aspx";
	public final static String ACTION_SETUSER=HOST_ZYYZN+"/APi/SetUserNew.aspx";
	
	private final static String URL_SPLITTER = "/";
	private String objKey = "";
	private int objId;
	private int objType;
	
	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	
	public static final URLs parseURL(String url)
	{
		if(StringUtils.isEmpty(url))
		{
			return null;
		}else{
			url = formatURL(url);
			try {
				new URL(url);
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	
	private final static String parseObjId(String url,String url_type)
	{
		int p = url.indexOf(url_type)+url_type.length();
		String obj = url.substring(p);
		String id = "";
		if(obj.contains(URL_SPLITTER)){
			id = obj.split(URL_SPLITTER)[0];
		}else{
			id = obj;
		}
		return id;
	}
	
	private final static String parseObjKey(String url,String url_type)
	{
		url = URLDecoder.decode(url);
		int p = url.indexOf(url_type)+url_type.length();
		String obj = url.substring(p);
		String id = "";
		if(obj.contains("?")){
			id = obj.split("\\?")[0];
		}else{
			id = obj;
		}
		return id;
	}
	
	private final static String formatURL(String url)
	{
		if(!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://"+url;
		return url;
	}

}
