/*
 * Enumerates account sources, each with a fixed integer id, and finds a source by id or by exact
 * constant name, returning null when none matches.
 */
package com.taobao.spas.sdk.common.service;

public enum AccountSourceEnum {
	DEFAULT(0), ALIYUN(1), TOP(4);

	private int id;

	private AccountSourceEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static AccountSourceEnum getSourceById(int id) {
		for (AccountSourceEnum item : values()) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	public static AccountSourceEnum getSourceByName(String name) {
		for (AccountSourceEnum item : values()) {
			if (item.name().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
