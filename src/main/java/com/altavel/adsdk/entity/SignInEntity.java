/*
 * Holds the fields of a sign-in result as a plain mutable bean with getters, setters and a
 * toString that prints every field; nothing here checks or parses the values.
 */
package com.altavel.adsdk.entity;

import java.util.ArrayList;

public class SignInEntity {
	/**
	 * Starts at -1 so an instance that was never filled in has a distinct result code; the field
	 * is public as well as having accessors.
	 */
	public int ret = -1;
	private String aid;
	private String rid;
	String url;
	String slf;
	ArrayList<String> pkgList = new ArrayList<String>();

	public String getSlf() {
		return slf;
	}

	public void setSlf(String slf) {
		this.slf = slf;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getPkgList() {
		return pkgList;
	}

	public void setPkgList(ArrayList<String> pkgList) {
		this.pkgList = pkgList;
	}

	@Override
	public String toString() {
		return "SignInEntity{" +
				"ret=" + ret +
				", aid='" + aid + '\'' +
				", rid='" + rid + '\'' +
				", url='" + url + '\'' +
				", slf='" + slf + '\'' +
				", pkgList=" + pkgList +
				'}';
	}
}
