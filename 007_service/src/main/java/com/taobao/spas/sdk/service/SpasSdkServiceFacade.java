/*
 * Exposes a broad static API whose signatures take access keys, resources, signatures, account
 * stores, key centers and properties, yet every member, the constructor included, throws a
 * RuntimeException as its first and only statement. The class has no fields and no shared state,
 * so call order does not matter and no call leaves anything behind. Each message is built when the
 * exception is thrown, from the class's fully qualified name and the class loader that defined it,
 * so the text reports which loader this copy of the class came from. The message text is the same
 * for every member, so only the stack trace shows which method was called.
 */
package com.taobao.spas.sdk.service;

import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.key.EncryptKeyCenter;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.SignParams;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;

import java.util.List;
import java.util.Map;

/**
 * Placeholder facade; every member fails unless the real class is supplied by the Pandora container.
 */
public class SpasSdkServiceFacade {

    /**
     * Throwing here means no instance can ever be created, and any subclass constructor fails when
     * its implicit super() call reaches this. Every other member is static, so callers never need
     * an instance.
     */
    public SpasSdkServiceFacade() {
        // The message is concatenated on each throw: the class's fully qualified name, then the
        // defining loader's toString(). If the bootstrap loader defined the class,
        // getClassLoader() returns null and the text reads "was loaded by null". With an
        // application loader the text starts "com.taobao.spas.sdk.service.SpasSdkServiceFacade was
        // loaded by " and then that loader's own description.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Although declared to throw Exception, init only throws the unchecked RuntimeException, so a
     * caller's catch of Exception also catches it. Nothing is recorded under name, so a later free
     * or lookup for that name finds no earlier init.
     */
    public static void init(String name, String accesskey, String secretkey) throws Exception {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The credential-loader form fails the same way as the key-pair form and calls no method on
     * the SpasCredentialLoader, so a null loader gives this RuntimeException rather than a
     * NullPointerException.
     */
    public static void init(String name, SpasCredentialLoader credential) throws Exception {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * This method always throws, even for a name that was never initialised. Shutdown code
     * that calls it should expect an exception, not a silent no-op.
     */
    public static void free(String name) {
        // No init ever succeeds, so there is no registration here to release. The message text
        // matches init's, so logs can tell the two apart only by the stack trace.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * This one-argument overload is chosen whenever the static type is AuthParams. params is never
     * dereferenced, so null also ends in this RuntimeException, and the caller never receives a
     * boolean, true or false.
     */
    public static boolean checkPermission(AuthParams params) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Like the boolean form but declared to return SpasAuthorityResult. The throw is the only
     * statement, which Java accepts without a return, so callers never receive a result object,
     * not even null.
     */
    public static SpasAuthorityResult checkPermissionDetail(AuthParams params) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The SignParams form of signature verification. No field of params is read, so the outcome
     * does not depend on what the object holds.
     */
    public static boolean verifySignature(SignParams params) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * This check names no service. It still fails the same way, so the missing service name makes
     * no difference here.
     */
    public static boolean checkAuthority(String accesskey, String resource, String action, String via, String serviceVersion) {
        // Five string arguments give this overload a different arity from the six- and
        // seven-argument checkPermission forms, so overload resolution never mixes them up. Each
        // argument reaches only this throw.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The six-string checkPermission. userLogInfo is not written anywhere by this code, and the
     * only output, the exception message, carries none of the arguments.
     */
    public static boolean checkPermission(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Adds userData as a seventh string. Passing null for it still compiles without ambiguity,
     * because arity alone selects this overload, and the call still throws.
     */
    public static boolean checkPermission(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData)
    {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The "Multiple" form takes an extra svcName string but behaves the same as the single
     * form. It always throws, whatever that string holds.
     */
    public static boolean checkPermissionMultiple(String svcName, String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData)
    {
        // Eight parameters, all String, with svcName first. Swapping svcName with accesskey still
        // compiles, so callers must watch argument order. Here either order yields the same
        // exception.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The method takes no userLogInfo argument, unlike the checkPermissionDetail overloads. Its
     * failure is identical to theirs.
     */
    public static SpasAuthorityResult checkAuthorityDetail(String accesskey, String resource, String action, String via, String serviceVersion) {
        // Returns SpasAuthorityResult like the detail forms below, and its five-argument shape
        // mirrors checkAuthority. A caller moving from checkAuthority to this method keeps the
        // same arguments and the same failure.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The six-string detail check, paired with the boolean checkPermission of the same arity. The
     * two differ only in return type, and both throw the same message.
     */
    public static SpasAuthorityResult checkPermissionDetail(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The seven-string detail form adds userData. As with the six-string form, nothing is
     * allocated except the exception and its message string.
     */
    public static SpasAuthorityResult checkPermissionDetail(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData)
    {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * This method always throws, so there is never a partial or combined result for the
     * svcName input.
     */
    public static SpasAuthorityResult checkPermissionDetailMultiple(String svcName, String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData)
    {
        // The service-scoped detail variant takes the same eight strings as
        // checkPermissionMultiple, svcName first, but is declared to return SpasAuthorityResult
        // instead of boolean.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * None of the verifySignature overloads compare a signature. The via and serviceVersion
     * values are never parsed, so a malformed or repeated value still gives the same
     * RuntimeException rather than false.
     */
    public static boolean verifySignature(String signature, String accesskey, String data, String via, String serviceVersion, SigningAlgorithm algorithm) {
        // Takes data as a String plus an explicit SigningAlgorithm. The algorithm is never
        // consulted, so a null algorithm fails the same way as a set one.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The svcName argument is never read or stored. The call throws before any key handling.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, String data, String via, String serviceVersion, SigningAlgorithm algorithm) {
        // String data with an explicit algorithm, scoped by svcName. Its seven parameters are the
        // matching verifySignature's six with svcName placed first.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The String-data form without a SigningAlgorithm. The throw comes before any step that could
     * pick an algorithm, so no default is chosen.
     */
    public static boolean verifySignature(String signature, String accesskey, String data, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Service-scoped twin of the previous overload. Both take the same arguments after svcName,
     * and both throw.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, String data, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * byte[] data overload. A bare null for data cannot select it: null matches the String, byte[]
     * and List<ParamNode> forms of the same arity equally, so the call fails to compile as
     * ambiguous. Callers must cast, e.g. (byte[]) null.
     */
    public static boolean verifySignature(String signature, String accesskey, byte[] data, String via, String serviceVersion, SigningAlgorithm algorithm) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The svcName and data arguments are both ignored. The outcome equals every other
     * verifySignatureMultiple form.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, byte[] data, String via, String serviceVersion, SigningAlgorithm algorithm) {
        // The array is neither read nor copied, so its length, zero included, has no effect.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * byte[] form without an algorithm. Like its String twin, it reaches the same throw with no
     * default algorithm applied.
     */
    public static boolean verifySignature(String signature, String accesskey, byte[] data, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Service-scoped byte[] form without an algorithm. The Multiple overloads cover String, byte[]
     * and List data, each with and without an algorithm.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, byte[] data, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * List<ParamNode> data overload. The list is never iterated, so an empty list, a list holding
     * nulls and a null list all reach this throw.
     */
    public static boolean verifySignature(String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion, SigningAlgorithm algorithm) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Service-scoped list form with an algorithm. The element type is checked only at compile
     * time, and nothing here inspects the elements.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion, SigningAlgorithm algorithm) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * List form without an algorithm. This completes six verifySignature forms that take a
     * signature, three data types each with and without an algorithm, alongside the one SignParams
     * form.
     */
    public static boolean verifySignature(String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Last of the six verifySignatureMultiple forms. Each takes svcName first, and each throws
     * before reading it.
     */
    public static boolean verifySignatureMultiple(String svcName, String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * A caller that tests this before deciding whether to run checks gets an exception, not true
     * or false. A call site that must not fail has to catch it around this guard.
     */
    public static boolean isAuthOn(String svcName) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Even the version query throws. Code that reads the version during startup fails at that
     * point instead of getting a value.
     */
    public static String getVersion() {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Neither getAccount overload returns an AuthAccount or null. A lookup with an unknown
     * name or access key fails the same way as a known one.
     */
    public static AuthAccount getAccount(String name, String accesskey) {
        // Two-string lookup. The RuntimeException propagates without any AuthAccount being
        // created.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The source-qualified form puts an AccountSourceEnum first. The enum is never switched on, so
     * every constant, and null, ends the same way.
     */
    public static AuthAccount getAccount(AccountSourceEnum source, String name, String accesskey) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Registration stores nothing. No field holds the AccountStore, so a later getAccount for the
     * same source and name cannot see it, and that call throws anyway.
     */
    public static void registerAccountStore(AccountSourceEnum source, String name, AccountStore store) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The AuthService is neither kept nor invoked. Registering the same name twice gives two
     * identical exceptions, not a duplicate-name error.
     */
    public static void registerAuthService(String name, AuthService authService) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Keyed by appName, yet no key center is recorded. encryptData and decryptData for that
     * appName therefore have nothing to use, and they throw on their own anyway.
     */
    public static void registerKeyCenter(String appName, EncryptKeyCenter keyCenter) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The data is returned neither encrypted nor unchanged. Every encrypt and decrypt member
     * throws before touching the data or keygetterParams, so a null map is not the cause of the failure.
     */
    public static String encryptData(String appName, String peerAppName, String src, Map<String, String> keygetterParams) {
        // peerAppName selects no key here. The src string is never transformed, so no string of
        // any kind is returned.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Counterpart of encryptData. An encrypt-then-decrypt round trip cannot be exercised, because
     * the first call already throws.
     */
    public static String decryptData(String appName, String peerAppName, String encrypted, Map<String, String> keygetterParams) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The access-key variants behave the same as the peerAppName ones. The accessKey string is never
     * examined.
     */
    public static String encryptDataByAccessKey(String serverName, String accessKey, String src, Map<String, String> keygetterParams) {
        // serverName takes the place appName has in encryptData. No key is looked up under it.
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Decrypting by access key throws like every other decrypt member. The encrypted text is never
     * checked for format, so malformed input is not what causes the failure.
     */
    public static String decryptDataByAccessKey(String serverName, String accessKey, String encrypted, Map<String, String> keygetterParams) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The class has no property map, so key and value are not kept and no JVM system property
     * changes. The call throws for any key, null included.
     */
    public static void setProperty(String key, String value) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The per-app variant scopes the key by appName but also keeps nothing. Like every other
     * member, it throws as its only statement.
     */
    public static void setAppProperty(String appName, String key, String value) {
        throw new RuntimeException(SpasSdkServiceFacade.class.getName() + " was loaded by " +
                SpasSdkServiceFacade.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class." +
                " please refer to http://git.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
