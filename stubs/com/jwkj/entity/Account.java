// Stand-in for the camera SDK's account bean.
package com.jwkj.entity;

public class Account {
	public String three_number, phone, email, sessionId, rCode1, rCode2, countryCode;
}
