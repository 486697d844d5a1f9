/*
 * Names the two forms an API's parameters can take, query string or JSON, and pairs each with a
 * lowercase text value.
 */
package com.taobao.spas.sdk.common.filter;

/**
 * API的参数类型，可为请求URL的query形式，也可是json报文
 *
 */
public enum ApiParamType {

    /**
     * query字符串
     */
    QUERY("query"),
    /**
     * json字符串
     */
    JSON("json");

	private String text;

	private ApiParamType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * 根据文本值获取对应的ApiParamType
	 * @param text 文本值
	 * @return 对应的ApiParamType，若没有，返回null
	 */
	public static ApiParamType getTypeByText(String text) {
		// Compares case-sensitively in declaration order, so "JSON" or a null text matches nothing
		// and the method returns null.
		for (ApiParamType type : ApiParamType.values()) {
			if (type.text.equals(text)) {
				return type;
			}
		}
		return null;
	}
	
}
