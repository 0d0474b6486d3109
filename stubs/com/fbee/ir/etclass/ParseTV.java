// Stand-in for the IR code tables (com.fbee.ir.etclass): the code for a key is derived from the
// model index, the code-set string and the key, so each remote key sends a distinct code.
package com.fbee.ir.etclass;

public class ParseTV {
	public static byte[] search(int index, String cmd, int key) throws Exception {
		return IrCodes.code('T', index, cmd, key);
	}
}
