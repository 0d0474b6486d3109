// Stand-in helper for the IR code tables: builds a code from the kind, model index, code set and key.
package com.fbee.ir.etclass;

import java.nio.charset.StandardCharsets;

class IrCodes {
	static byte[] code(char kind, int index, String cmd, int key) {
		byte[] c = (cmd == null ? "" : cmd).getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[7 + c.length];
		r[0] = (byte) kind;
		r[1] = (byte) (index >> 8);
		r[2] = (byte) index;
		r[3] = (byte) (key >> 24);
		r[4] = (byte) (key >> 16);
		r[5] = (byte) (key >> 8);
		r[6] = (byte) key;
		System.arraycopy(c, 0, r, 7, c.length);
		return r;
	}
}
