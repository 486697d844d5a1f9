/*
 * Holds the shared constant values of the service base: the SDK version reported by
 * SpasSdkServiceBase.getVersion, diamond call timeouts and batch size, int codes for authority
 * levels, limit types, policy results and signing and logging switches, wildcard and tag strings,
 * and the string fragments for diamond group names and data ids. Every member is a static final
 * value; the class has no state or behavior.
 */
package com.taobao.spas.sdk.svcbase;

import com.taobao.spas.sdk.common.SpasSdkVersion;

public class Constants {
    /**
     * SpasSdkServiceBase.getVersion returns this constant's toString, so the version text callers
     * see comes from this enum value.
     */
    public static final SpasSdkVersion VERSION = SpasSdkVersion.SPAS_V1_0;

    /*
     * diamond
     */
    public final static long DIAMOND_TIME_OUT = 3000;// call diamond time-out
                                                     // 3s
    public final static long DIAMOND_BATCH_TIME_OUT = 10000;// call diamond
                                                            // batch time-out
                                                            // 10s
    public final static int DIAMOND_CONFIG_BATCH = 1000;// config batch size
    public static final int KEY_PAGE_NUM = 20;
    /**
     * Authority levels are plain ints numbered 0 to 4 in declaration order, so any numeric
     * comparison of them depends on that order being kept when a level is added.
     */
    public static final int AUTHLEVEL_NOAUTH = 0;
    public static final int AUTHLEVEL_STANDBY = 1;
    public static final int AUTHLEVEL_WATCH = 2;
    public static final int AUTHLEVEL_LIMITED = 3;
    public static final int AUTHLEVEL_EXECUTE = 4;
    /**
     * Service levels reuse 0 to 2, so a service level and an authority level with the same number
     * compare equal as ints; keep the two families apart when storing or comparing.
     */
    public static final int SVC_AUTHLEVEL_NULL = 0;
    public static final int SVC_AUTHLEVEL_STANDBY = 1;
    public static final int SVC_AUTHLEVEL_WATCH = 2;
    public static final int LIMIT_TYPE_RESTRICT = 0;
    public static final int LIMIT_TYPE_UNRESTRICT = 1;
    /**
     * Three distinct policy codes; POLICY_NULL is its own third state, not an alias of
     * POLICY_FAIL.
     */
    public static final int POLICY_PASS = 0;
    public static final int POLICY_FAIL = 1;
    public static final int POLICY_NULL = 2;
    /**
     * LOG_CUSTOM_OFF, LOG_DISABLED and SIGN_OFF all equal 0, so a stored 0 reads as off in each
     * family.
     */
    public static final int SIGN_ON = 1;
    public static final int SIGN_OFF = 0;
    public static final int LOG_ENABLED = 1;
    public static final int LOG_DISABLED = 0;
    public static final int LOG_CUSTOM_OFF = 0;
    public static final int LOG_CUSTOM_PART = 1;
    public static final int LOG_CUSTOM_ALL = 2;
    /**
     * LOG_DUMP_DEFAULT of 1 lies inside the LOG_DUMP_MIN to LOG_DUMP_MAX range of 0 to 24; any new
     * default should stay inside it too.
     */
    public static final int LOG_SIZE_DEFAULT = 1000;
    public static final int LOG_GAP_DEFAULT = 1000;
    public static final int LOG_DUMP_MIN = 0;
    public static final int LOG_DUMP_MAX = 24;
    public static final int LOG_DUMP_DEFAULT = 1;
    public static final long STATISTIC_DEFAULT = 0;
    public static final int OWNER_PAGE_NUM_DEFAULT = 0;
    /**
     * ACT_ALL and APP_RESTRICTED hold equal strings but are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String ACT_ALL = "*";
    public static final String ACT_NULL = "";
    public static final String ACT_NEG_PREFIX = "-";
    public static final String APP_RESTRICTED = "*";
    public static final String PRIVILEGE_TAG_MATCH = "=";
    public static final String PRIVILEGE_TAG_PRECEDE = ">";
    /*
     * diamond group
     */
    public static final String SPAS_AUTHORITY_GROUP_PREFIX = "spas_authority_";
    /**
     * These are fragments rather than whole names: the leading or trailing underscore on most
     * values marks where another part is joined on.
     */
    public static final String SPAS_INFO_GROUP = "spas_info";
    public static final String SPAS_KEY_PAGE_NUM = "spas_key_page_num";
    /*
     * diamond dataid
     */
    public static final String KEY_DATAID_POSTFIX = "_key_relation_info_";
    public static final String AUTHOITY_PREFIX = "authority_";
    public static final String PAGENUM_POSTFIX = "_page_num";
    /**
     * Fragments that end in an underscore, such as PAGE_MIDDLE, OWNER_PAGE_POSTFIX and
     * DISABLE_TOKEN_PAGE_MIDDLE, are followed by a further part, whereas the others end a name.
     */
    public static final String PAGE_MIDDLE = "_page_";
    public static final String LEVEL_POSTFIX = "_level";
    public static final String SVC_LEVEL_POSTFIX = "_service_level";
    public static final String DEFAULT_POLICY_POSTFIX = "_default_policy";
    public static final String ACTION_POLICY_POSTFIX = "_action_policy";
    public static final String VERIFY_SIGN_POSTFIX = "_verify_sign";
    public static final String LIST_POSTFIX = "_restrict_list";
    public static final String LIMIT_TYPE_POSTFIX = "_limit_type";
    public static final String LOG_SIZE_POSTFIX = "_log_size";
    public static final String LOG_GAP_POSTFIX = "_log_gap";
    public static final String LOG_ENABLE_POSTFIX = "_log_enable";
    public static final String LOG_CUSTOM_POSTFIX = "_log_custom";
    public static final String LOG_DUMP_POSTFIX = "_log_dump";
    public static final String STATISTIC_POSTFIX = "_statistic";
    public static final String SPAS_AUTH_URL = "spas_authentication_url";
    public static final String SEC_VERSION_POSTFIX = "_secret_version";
    public static final String WHITE_LIST_POSTFIX = "_white_list";
    public static final String BLACK_LIST_POSTFIX = "_black_list";
    public static final String OWNER_LIST_POSTFIX = "_owner_list";
    public static final String OWNER_PAGE_NUM_POSTFIX = "_owner_page_num";
    public static final String OWNER_PAGE_POSTFIX = "_owner_page_";
    public static final String OWNER_LEVELS_POSTFIX = "_owner_levels";
    public static final String ROSTER_OWNER_LIST_POSTFIX = "_roster_owner_list";
    public static final String GROUP_USER_POSTFIX = "_group_user_relation";
    public static final String SPAS_OWNER_GROUP_PREFIX = "spas_owner_";
    public static final String WHITE_ACTION_POSTFIX = "_white_actions";
    public static final String ROLE_OWNERS_POSTFIX = "_role_owners";
    public static final String ROLE_OWNER_GROUP_PREFIX = "spas_role_owner_";
    public static final String ROLE_AUTHORITY_POSTFIX = "_role_authority";
    public static final String ROLE_CLIENTS_POSTFIX = "_role_clients";
    public static final String IP_WHITE_POSTFIX = "_ip_white";
    public static final String IP_BLACK_POSTFIX = "_ip_black";
    public static final String IP_LIMIT_POSTFIX = "_ip_limit";
    public static final String SPAS_API_GROUP = "spas_api";
    public static final String API_AUTH_CONFIG_PREFIX = "api_auth_config_";
    public static final String TOKEN_INFO_GROUP = "token_info";
    public static final String DISABLE_TOKEN_PAGES_POSTFIX = "_disable_token_pages";
    public static final String DISABLE_TOKEN_PAGE_MIDDLE = "_disable_token_page_";

    /*
     * others
     */
    public static final String NO_SERVER_NAME = "";
}
