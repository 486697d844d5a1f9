/*
 * Pairs each authorization outcome with a numeric code and an English message. The hundreds digit
 * gives the group, so a caller can classify a code by integer division: 105 / 100 = 1 puts
 * PASS_WARN_UNAUTHORIZED among the granted results.
 */
package com.taobao.spas.sdk.common.service;

/**
 * 返回码定义
 * 1XX： 权限控制成功(有权限)
 * 2XX： 权限控制失败(未授权)/资源鉴权失败
 * 3XX： 参数错误
 */
public enum SpasAuthorityCode {
    // with authority, code start with 1---------------------------------------------------
    PASS_AUTHORIZED(100, "Resource is authorized"),

    PASS_WHITE_LIST(101, "Client is in white list"),

    /**
     * Codes within a group are not consecutive (101 is followed by 103), so neither ordinal() nor
     * arithmetic on neighbouring constants yields a code.
     */
    PASS_RESOURCE_UNRESTRICTED(103, "Resource is unrestricted"),

    PASS_AUTHORIZATION_OFF(104, "Authorization is turned off"),

    /**
     * Grants access even though its message reports the resource as unauthorized; the 1xx code,
     * not the message text, decides the group.
     */
    PASS_WARN_UNAUTHORIZED(105, "WARN: Resource is unauthorized"),

    PASS_APPNAME_UNRESTRICTED(106, "Client is not restricted"),

    PASS_OWNER(107, "Client is resource owner"),

    PASS_ACTION_UNRESTRICTED(108, "Action is unrestricted"),

    PASS_IP_WHITE(109, "IP is in white list"),

    // without authority, code start with 2-------------------------------------
    FAIL_UNAUTHORIZED(200, "Resource is unauthorized"),

    FAIL_ACCESSKEY_UNKNOWN(201, "AccessKey is unknown"),

    FAIL_SYSTEM_ERROR(202, "Internal system failure"),

    FAIL_BLACK_LIST(203, "Client is in black list"),

    FAIL_RESOURCE_UNKNOWN(204, "Resource unknown"),

    FAIL_EXPLICIT_DENY(205, "Explicit deny"),

    FAIL_IP_BLACK(206, "IP is in black list"),

    FAIL_IP_LIMITED(207, "IP is not in limited list"),

    FAIL_TOKEN_INVALID(208, "Token is invalid"),

    // with invalid parameters, code start with 3----------------------------------
    BADPARAM_MISSING_REQUIRED(300, "Missing required parameter"),

    BADPARAM_ACCESSKEY_NULL(301, "AccessKey is null"),

    BADPARAM_ACCESSKEY_EMPTY(302, "AccessKey is empty"),

    BADPARAM_RESOURCE_NULL(303, "Resource is null"),

    BADPARAM_RESOURCE_EMPTY(304, "Resource is empty"),

    BADPARAM_ACTION_NULL(305, "Action is null"),

    BADPARAM_ACTION_EMPTY(306, "Action is empty"),

    BADPARAM_OWNER_NULL(307, "Resource owner is null"),

    BADPARAM_OWNER_EMPTY(308, "Resource owner is empty");
    /**
     * Set only by the constructor and with no setter, so each constant's code and message stay
     * paired.
     */
    private int code;
    private String message;

    SpasAuthorityCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
