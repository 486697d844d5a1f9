/*
 * Turns a caller string into a name plus an optional numeric role, and compares clients by all
 * three fields. "app=3" gives a role-match client with role 3, "app>2" a role-precede client with
 * role 2, and anything else a no-role client with role 0.
 */
package com.taobao.spas.sdk.svcbase.auth.entity;

public class AuthClient {
	public static final byte TYPE_NO_ROLE = 0;
	public static final byte TYPE_ROLE_MATCH = 1;
	public static final byte TYPE_ROLE_PRECEDE = 2;
	
	private String name;
	private byte type;
	private int role;
	
	@SuppressWarnings("unused")
	private AuthClient() {

	}
	
	public AuthClient(String caller) {
		// The separator must follow at least one character. For "=3", i is 0, so the string falls
		// through and becomes the no-role name "=3". "=" is checked before ">", so "a=1>2" is a
		// match whose role text "1>2" makes parseInt throw.
		int i = caller.indexOf("=");
		if(i > 0) {
			type = TYPE_ROLE_MATCH;
			name = caller.substring(0, i);
			role = Integer.parseInt(caller.substring(i+1));
			return;
		}
		
		i = caller.indexOf(">");
		if(i > 0) {
			type = TYPE_ROLE_PRECEDE;
			name = caller.substring(0, i);
			role = Integer.parseInt(caller.substring(i+1));
			return;
		}
		
		type = TYPE_NO_ROLE;
		name = caller;
		role = 0;
	}
	
	public boolean equals(Object o) {
		if(!(o instanceof AuthClient))
			return false;
		
		AuthClient that = (AuthClient)o;
		return name.equals(that.name) && type == that.type && role == that.role;
	}

	public int hashCode() {
		return name.hashCode() + (type << 8) + (role << 16);
	}

	public String getName() {
		return name;
	}

	public byte getType() {
		return type;
	}

	public int getPrivilege() {
		return role;
	}
}
