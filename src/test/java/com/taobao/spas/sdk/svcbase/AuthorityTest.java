/*
 * Drives the permission checks of SpasSdkServiceBase from config files: info and grants write a
 * server's authority settings through BehindLicence, BehindLicence.start brings that server's
 * centers up, and each test asserts both the pass flag and the SpasAuthorityCode from
 * checkPermissionDetail. The shared server S is configured once in configure before any test runs.
 * Tests that change settings after start use their own server names and poll, because a write
 * reaches a running server only after a delay.
 */
package com.taobao.spas.sdk.svcbase;

import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthResult;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.SpasAuthorityCode;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.UUID;

import static com.taobao.spas.sdk.svcbase.auth.entity.BehindLicence.start;
import static com.taobao.spas.sdk.svcbase.auth.entity.BehindLicence.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AuthorityTest {

    private static final String S = "svc" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Writes to group spas_info under the id authority_<server><suffix>, so info(S, "_level", "4")
     * fills authority_<S>_level.
     */
    static void info(String server, String suffix, String content) throws Exception {
        write("spas_info", "authority_" + server + suffix, content);
    }

    /** One item page with the given grants: resource => JSON of client => actions. */
    static void grants(String server, String... resourceAndJson) throws Exception {
        StringBuilder page = new StringBuilder("[");
        for (int i = 0; i < resourceAndJson.length; i += 2) {
            page.append(i == 0 ? "" : ",").append('"').append(resourceAndJson[i]).append('"');
            write("spas_authority_" + server, resourceAndJson[i], resourceAndJson[i + 1]);
        }
        info(server, "_page_num", "1");
        info(server, "_page_1", page.append("]").toString());
    }

    @BeforeClass
    public static void configure() throws Exception {
        info(S, "_level", "4");
        grants(S, "res1", "{\"clientApp\":[\"read\"],\"grp\":[\"read\"]}",
                "pat/*", "{\"clientApp\":[\"*\",\"-delete\"]}",
                "ipres", "{\"clientApp\":[\"read\"]}");
        info(S, "_white_list", "[\"goodApp\"]");
        info(S, "_black_list", "[\"badApp\"]");
        info(S, "_owner_list", "[\"ownerApp\"]");
        write("spas_owner_" + S, "ownerApp", "[\"owned\"]");
        // Makes memberApp a member of grp, so it inherits grp's read on res1.
        info(S, "_group_user_relation", "{\"grp\":{\"memberApp\":[3]}}");
        info(S, "_role_owners", "[\"roleOwner\"]");
        // Role reader grants read on roleres to its client roleApp; roleres is on no grant page
        // for S.
        write("spas_role_owner_" + S, "roleOwner_role_authority", "{\"reader\":{\"roleres\":[\"read\"]}}");
        write("spas_role_owner_" + S, "roleOwner_role_clients", "{\"reader\":[\"roleApp\"]}");
        info(S, "_ip_black", "{\"ipres\":[\"10.0.0.0/8\"]}");
        info(S, "_ip_white", "{\"ipres\":[\"172.16.0.1\"]}");
        // The malformed entry bad-ip sits beside a valid range, and the tests expect the range
        // still to apply.
        info(S, "_ip_limit", "{\"limited\":[\"192.168.1.0/24\", \"bad-ip\"]}");
        // Lets any app perform ping on res1, even one on the black list.
        info(S, "_white_actions", "{\"res1\":[\"ping\"]}");
        // Comes after every write above because the centers read the files as they initialise;
        // later writes show up only after a delay.
        start(S);
    }

    static AuthParams params(String server, String app, String resource, String action, String ip) {
        AuthParams params = new AuthParams();
        params.serverName = server;
        params.appName = app;
        params.resource = resource;
        params.action = action;
        params.ip = ip;
        return params;
    }

    static SpasAuthorityResult check(String app, String resource, String action) {
        return SpasSdkServiceBase.checkPermissionDetail(params(S, app, resource, action, null));
    }

    static void assertResult(boolean pass, SpasAuthorityCode code, SpasAuthorityResult result) {
        assertEquals(result.toString(), code.getCode(), result.getCode());
        assertEquals(result.toString(), pass, result.getResult());
    }

    @Test
    public void grantsDecideAtTheExecutingLevel() {
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, check("clientApp", "res1", "read"));
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, check("clientApp", "res1", "write"));
        // An app with no grant on a listed resource is refused, and checkPermission gives the same
        // answer as a boolean.
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, check("otherApp", "res1", "read"));
        assertFalse(SpasSdkServiceBase.checkPermission(params(S, "otherApp", "res1", "read", null)));
        assertResult(true, SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED, check("otherApp", "unknownRes", "read"));
    }

    @Test
    public void patternGroupAndRoleGrants() {
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, check("clientApp", "pat/x", "update"));
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, check("clientApp", "pat/x", "delete"));
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, check("memberApp", "res1", "read"));
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, check("roleApp", "roleres", "read"));
        // roleres appears only in the role's grants and not on S's grant page, so an action the
        // role lacks passes as unrestricted instead of being refused.
        assertResult(true, SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED, check("roleApp", "roleres", "write"));
    }

    @Test
    public void ownersListsAndWhiteActions() {
        // Owning a resource passes any action. Other apps are refused on owned even though no
        // grant page lists it.
        assertResult(true, SpasAuthorityCode.PASS_OWNER, check("ownerApp", "owned", "delete"));
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, check("clientApp", "owned", "read"));
        // The server's own name, used as the app, counts as owner.
        assertResult(true, SpasAuthorityCode.PASS_OWNER, check(S, "res1", "write"));
        assertResult(true, SpasAuthorityCode.PASS_WHITE_LIST, check("goodApp", "res1", "write"));
        assertResult(false, SpasAuthorityCode.FAIL_BLACK_LIST, check("badApp", "res1", "read"));
        // The white action outweighs the black list for badApp.
        assertResult(true, SpasAuthorityCode.PASS_ACTION_UNRESTRICTED, check("badApp", "res1", "ping"));
    }

    @Test
    public void ipBlackWhiteAndLimitLists() {
        assertResult(false, SpasAuthorityCode.FAIL_IP_BLACK,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "clientApp", "ipres", "read", "10.1.2.3")));
        assertResult(true, SpasAuthorityCode.PASS_IP_WHITE,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "otherApp", "ipres", "read", "172.16.0.1")));
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "clientApp", "ipres", "read", "11.1.2.3")));
        assertResult(false, SpasAuthorityCode.FAIL_IP_LIMITED,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "otherApp", "limited", "read", "192.168.2.1")));
        assertResult(false, SpasAuthorityCode.FAIL_IP_LIMITED,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "otherApp", "limited", "read", null)));
        // An address inside the range passes, and since limited has no grants it counts as
        // unrestricted.
        assertResult(true, SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED,
                SpasSdkServiceBase.checkPermissionDetail(params(S, "otherApp", "limited", "read", "192.168.1.77")));
    }

    @Test
    public void badParametersGiveBadParamCodes() {
        // Each bad parameter gives its own code; a null app maps to the access-key code.
        assertResult(false, SpasAuthorityCode.BADPARAM_RESOURCE_EMPTY, check("clientApp", "", "read"));
        assertResult(false, SpasAuthorityCode.BADPARAM_ACTION_EMPTY, check("clientApp", "res1", null));
        assertResult(false, SpasAuthorityCode.BADPARAM_ACCESSKEY_EMPTY, check(null, "res1", "read"));
    }

    @Test
    public void watchLevelPassesWithWarningAndPushedConfigChangesTheResult() throws Exception {
        // Separate server, so S keeps level 4. Here level 2 turns a denial into
        // PASS_WARN_UNAUTHORIZED.
        String server = S + "watch";
        info(server, "_level", "2");
        grants(server, "res1", "{\"clientApp\":[\"read\"]}");
        start(server);
        AuthParams denied = params(server, "clientApp", "res1", "write", null);
        assertResult(true, SpasAuthorityCode.PASS_WARN_UNAUTHORIZED, SpasSdkServiceBase.checkPermissionDetail(denied));
        info(server, "_level", "4");
        // Polls at most 50 times at 100 ms, about five seconds, until level 4 takes hold. The
        // assertion below catches a push that never arrives.
        for (int i = 0; i < 50 && SpasSdkServiceBase.checkPermission(denied); i++) {
            Thread.sleep(100);
        }
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, SpasSdkServiceBase.checkPermissionDetail(denied));
        // Adding write to the grant should turn the same request into a pass.
        write("spas_authority_" + server, "res1", "{\"clientApp\":[\"read\",\"write\"]}");
        for (int i = 0; i < 50 && !SpasSdkServiceBase.checkPermission(denied); i++) {
            Thread.sleep(100);
        }
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, SpasSdkServiceBase.checkPermissionDetail(denied));
    }

    @Test
    public void rolePushesReplaceTheGrantsAndNumbersMayEndInANewline() throws Exception {
        String server = S + "role";
        // The trailing newline must still read as level 4, since the denial below expects a
        // failure.
        info(server, "_level", "4\n");
        grants(server, "roleres", "{\"clientApp\":[\"read\"]}");
        info(server, "_role_owners", "[\"roleOwner\"]");
        write("spas_role_owner_" + server, "roleOwner_role_authority", "{\"reader\":{\"roleres\":[\"read\"]}}");
        write("spas_role_owner_" + server, "roleOwner_role_clients", "{\"nobody\":null,\"reader\":[\"roleApp\"]}");
        start(server);
        AuthParams read = params(server, "roleApp", "roleres", "read", null);
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED, SpasSdkServiceBase.checkPermissionDetail(read));
        write("spas_role_owner_" + server, "roleOwner_role_authority", "{\"reader\":{\"other/*\":[\"read\"]}}");
        for (int i = 0; i < 50 && SpasSdkServiceBase.checkPermission(read); i++) {
            Thread.sleep(100);
        }
        assertResult(false, SpasAuthorityCode.FAIL_UNAUTHORIZED, SpasSdkServiceBase.checkPermissionDetail(read));
    }

    @Test
    public void registeredAuthServiceAllowsOrDenies() throws Exception {
        String server = S + "svc";
        info(server, "_level", "4");
        SpasSdkServiceBase base = SpasSdkServiceBase.getInstance(server);
        base.registerAuthService(new AuthService() {
            public void init() {
            }

            public void free() {
            }

            public AuthResult checkPermission(String resource, String action, String owner, AuthAccount account) {
                return "allow".equals(action) ? AuthResult.ALLOW : "deny".equals(action) ? AuthResult.DENY : AuthResult.PENDING;
            }
        });
        start(server);
        // ALLOW maps to PASS_AUTHORIZED and DENY to FAIL_EXPLICIT_DENY. PENDING leaves the
        // decision to the configured rules, and with no grants here a pass is expected.
        assertResult(true, SpasAuthorityCode.PASS_AUTHORIZED,
                SpasSdkServiceBase.checkPermissionDetail(params(server, "anyApp", "anyRes", "allow", null)));
        assertResult(false, SpasAuthorityCode.FAIL_EXPLICIT_DENY,
                SpasSdkServiceBase.checkPermissionDetail(params(server, "anyApp", "anyRes", "deny", null)));
        assertTrue(SpasSdkServiceBase.checkPermission(params(server, "anyApp", "anyRes", "other", null)));
    }
}
