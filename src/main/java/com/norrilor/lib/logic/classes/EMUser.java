/*
 * Serializable account record; the constructors fill only the login name and password, plus
 * recommend for sign-up, and every other field stays unset until assigned elsewhere.
 */
package com.norrilor.lib.logic.classes;

import java.io.Serializable;

public class EMUser implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uid;
	public String dynamicKey;
	public String userName;
	public String pwd;
	public String recommend;
	public String realName;
	public String tel;
	public String email;
	public String credentialsNo;
	public int credentialsType;
	public float givemoney;
	public String vip;
	public int ordernum;
	public int couponsnum;
	public int favoritynum;
	public String tvuid;
	public String identity;

	public EMUser() {
	}

	public EMUser(String userName, String pwd) {
		this.userName = userName;
		this.pwd = pwd;
	}

	public EMUser(String userName, String pwd, String recommend) {
		this(userName, pwd);
		this.recommend = recommend;
	}

	/**
	 * An identity document type, shown by its name.
	 */
	public class Credential {
		public int type;
		public String name;

		public Credential(int type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			// Returns name alone, so adapters and string joins show the type's name; as an inner
			// class, each Credential needs an enclosing EMUser to be created.
			return name;
		}
	}
}
