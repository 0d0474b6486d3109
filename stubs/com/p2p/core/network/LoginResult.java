// Stand-in for the camera SDK's login reply.
package com.p2p.core.network;

public class LoginResult {
	public String error_code, contactId, phone, email, sessionId, rCode1, rCode2, countryCode;
}
