package com.galmelia.zyy_home.model;

import java.util.HashMap;

/** One record of a server reply: its keys and their text values. */
public class Doc extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
