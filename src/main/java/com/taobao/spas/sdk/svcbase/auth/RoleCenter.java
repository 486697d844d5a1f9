/*
 * Keeps role-based permissions for one server name and answers whether a client may perform any of
 * a list of actions on a resource. At init the owner list is read from diamond, and each owner
 * then gets two further configs: one mapping roles to resource grants and one mapping roles to
 * member names. Both are loaded at once and reloaded when listeners receive pushes. Loads are
 * serialized on ownerLock and write into ownerRoleMap and into clientOwners, the reverse index
 * from member name to owners. checkRoleAuthority reads these maps, walking the owners' roles for a
 * matching member and grant.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.auth.entity.ResourcePattern;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于角色管理
 * 
 */
public final class RoleCenter extends AuthServiceComponent {

    /**
     * Key in a role's data map for exact-name grants: resource name mapped to its allowed actions.
     */
    private static final String ROLE_KEY_RESOURCES = "resources";
    
    /**
     * Key for grants whose resource key ResourcePattern reports as a pattern, mapped from the
     * parsed ResourcePattern to its actions.
     */
    private static final String ROLE_KEY_PATTERNS = "patterns";
    
    /**
     * Key for the role's member set, which checkRoleAuthority matches against a client name or
     * against the client's user groups.
     */
    private static final String ROLE_KEY_CLIENTS = "clients";    
    
    /**
     * Owner name to role name to role data; the role data holds up to the three keys above, and a
     * key is removed rather than stored empty when the role has nothing for it.
     */
    private Map<String, Map<String, Map<String, Object>>> ownerRoleMap = new ConcurrentHashMap<>();
    // 优化权限验证过程，维护client与权限所有者之间的对应关系
    private Map<String, Set<String>> clientOwners = new ConcurrentHashMap<>();
    
    /**
     * Serializes loadRoleOwners, loadRoleAuthority and loadRoleClients, which all edit the same role
     * data maps; it is taken before the monitor of the synchronized updateClientOwners, never after.
     */
    private Object ownerLock = new Object();
    
    /**
     * Only stores the arguments through AuthServiceComponent; nothing is loaded until doInit.
     */
    public RoleCenter(String serverName, SpasSdkServiceBase serviceBase) {
        super(serverName, serviceBase);
    }
    
    /**
     * Receives pushes for every owner's authority config; the owner is the dataId minus its
     * suffix, so "shop_role_authority" loads owner "shop". A null config counts as removal and
     * loads an empty map, which strips the grants from all of that owner's roles. Parse and load
     * errors are logged and dropped.
     */
    private SharedManagerListenerAdapter roleAuthListener = new SharedManagerListenerAdapter() {
        
        public void innerReceive(String dataId, String group, String configInfo) {
            if (dataId == null || !dataId.endsWith("_role_authority")) {
                // ignore
                return;
            }
            String ownerName = 
                    dataId.substring(0, dataId.length() - "_role_authority".length());
            try {
                Map<String, Map<String, Set<String>>> roleAuthMap;
                if (configInfo == null) {
                    SpasLogger.info(serverName, "SPAS role authority for " + ownerName + " is removed");
                    roleAuthMap = new HashMap<String, Map<String, Set<String>>>();
                } else {
                    roleAuthMap = JSON.parseObject(configInfo, 
                            new TypeReference<Map<String, Map<String, Set<String>>>>() {});
                }
                loadRoleAuthority(ownerName, roleAuthMap);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0112, serverName, 
                        "SPAS role authority for " + ownerName + " parse error!", e);
            }
        }
        
    };
    
    /**
     * Same flow for member lists: a null config loads an empty map, which drops every role's
     * members and, through updateClientOwners, unlinks the owner from every client.
     */
    private SharedManagerListenerAdapter roleClientsListener = new SharedManagerListenerAdapter() {
        
        public void innerReceive(String dataId, String group, String configInfo) {
            if (dataId == null || !dataId.endsWith("_role_clients")) {
                // ignore
                return;
            }
            String ownerName = dataId.substring(0, dataId.length() - "_role_clients".length());
            try { 
                Map<String, Set<String>> roleClientMap = null;             
                if (configInfo == null) {
                    SpasLogger.info(serverName, "SPAS role clients for " + ownerName + " is removed");
                    roleClientMap = new HashMap<String, Set<String>>();
                } else {
                    roleClientMap = JSON.parseObject(configInfo, 
                            new TypeReference<Map<String, Set<String>>>() {});
                }
                loadRoleClients(ownerName, roleClientMap);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0113, serverName, 
                        "SPAS role clients for " + ownerName + " parse error!", e);
            }
        }
        
    };
    
    /**
     * Receives the server's owner list as a JSON string array; a null config becomes an empty
     * list, so every known owner is removed along with its listeners.
     */
    private ManagerListener roleOwnersListener = new ManagerListenerAdapter() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                List<String> newOwners;
                if (configInfo == null) {
                    SpasLogger.info(serverName, "SPAS role owner list is removed");
                    newOwners = new ArrayList<String>();
                } else {
                    newOwners = JSON.parseArray(configInfo, String.class);
                }
                loadRoleOwners(newOwners);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0114, serverName, 
                        "SPAS role owner list parse error!", e);
            }            
        }
        
    };
    
    /**
     * Diffs the new list against the owners already in ownerRoleMap. With a and b known and [b, c]
     * pushed, c is added and a removed, while b keeps its data and listeners. With nothing known
     * yet, the whole list is added. An IOException from addRoleOwner stops the loop, so later
     * owners in the list are not added.
     */
    private void loadRoleOwners(List<String> newOwners) throws IOException {
        synchronized (ownerLock) {
            List<String> oldOwners = new ArrayList<String>(ownerRoleMap.keySet());
            List<String> addList;
            if (oldOwners.isEmpty()) {
                addList = newOwners;
            } else {
                addList = new ArrayList<String>(newOwners);
                addList.removeAll(oldOwners);
                oldOwners.removeAll(newOwners);
                for (String ownerName : oldOwners) {
                    removeRoleOwner(ownerName);
                }
            }

            for (String ownerName : addList) {
                addRoleOwner(ownerName);
            }
        }
    }
    
    /**
     * Replaces the grants of each role named in roleAuthMap and strips grants from roles missing
     * from it. Role entries and their member sets are kept, so a role can remain with members but
     * no grants. Holding ownerLock keeps this from interleaving with a member-list load or an
     * owner change.
     */
    private void loadRoleAuthority(String ownerName, Map<String, Map<String, Set<String>>> roleAuthMap) {
        synchronized (ownerLock) {
            Map<String, Map<String, Object>> roleMap = ownerRoleMap.get(ownerName);
            // The member config may be loaded first, so either loader creates the owner's role map
            // on demand.
            if (roleMap == null) {
                roleMap = new ConcurrentHashMap<>();
                ownerRoleMap.put(ownerName, roleMap);
            }
            // 移除不存在的角色
            for (Map.Entry<String, Map<String, Object>> entry : roleMap.entrySet()) {
                // Only the grant keys go; the role entry stays so the member set written by
                // loadRoleClients survives.
                if (!roleAuthMap.keySet().contains(entry.getKey())) {
                    // 移除角色的资源授权
                    Map<String, Object> roleData = entry.getValue();
                    if (roleData != null) {
                        roleData.remove(ROLE_KEY_RESOURCES);
                        roleData.remove(ROLE_KEY_PATTERNS);
                    }
                }
            }
            // 更新角色资源授权
            for (Map.Entry<String, Map<String, Set<String>>> entry : roleAuthMap.entrySet()) {
                Map<String, Object> roleData = roleMap.get(entry.getKey());
                if (roleData == null) {
                    roleData = new ConcurrentHashMap<String, Object>();
                    roleMap.put(entry.getKey(), roleData);
                }
                Map<String, Set<String>> authData = entry.getValue();
                Map<String, Set<String>> resourcePerms = new HashMap<String, Set<String>>();
                Map<ResourcePattern, Set<String>> patternPerms = new HashMap<ResourcePattern, Set<String>>();
                // Each key is classified by ResourcePattern.isPattern: plain keys go into the
                // exact map under the raw string, and patterns go into a map keyed by the parsed
                // ResourcePattern. A null grant map for a role throws here; every caller catches
                // and logs that, and roles handled before it keep their new grants.
                for (Map.Entry<String, Set<String>> authItem : authData.entrySet()) {
                    ResourcePattern pattern = new ResourcePattern(authItem.getKey());
                    if (pattern.isPattern()) {
                        patternPerms.put(pattern, authItem.getValue());
                    } else {
                        resourcePerms.put(authItem.getKey(), authItem.getValue());
                    }
                }
                // Each of the two maps is built locally and stored with one put, so a reader sees
                // either the old or the new map for that key, never one half filled.
                if (!resourcePerms.isEmpty()) {
                    roleData.put(ROLE_KEY_RESOURCES, resourcePerms);
                } else {
                    roleData.remove(ROLE_KEY_RESOURCES);
                }
                if (!patternPerms.isEmpty()) {
                    roleData.put(ROLE_KEY_PATTERNS, patternPerms);
                } else {
                    roleData.remove(ROLE_KEY_PATTERNS);
                }
            }
        }
    }
    
    /**
     * Mirror of loadRoleAuthority for membership. Roles missing from roleClientMap lose their
     * clients key, and listed roles get their set. The union of all listed sets is then pushed
     * into clientOwners. updateClientOwners is entered while ownerLock is held, in the lock order
     * noted on ownerLock.
     */
    private void loadRoleClients(String ownerName, Map<String, Set<String>> roleClientMap) {
        synchronized (ownerLock) {
            Map<String, Map<String, Object>> roleMap = ownerRoleMap.get(ownerName);
            if (roleMap == null) {
                roleMap = new ConcurrentHashMap<>();
                ownerRoleMap.put(ownerName, roleMap);
            }
            // 移除不存在的角色
            for (Map.Entry<String, Map<String, Object>> entry : roleMap.entrySet()) {
                if (!roleClientMap.keySet().contains(entry.getKey())) {
                    // 移除角色的客户方列表
                    Map<String, Object> roleData = entry.getValue();
                    if (roleData != null) {
                        roleData.remove(ROLE_KEY_CLIENTS);
                    }
                }
            }
            // 更新角色拥有的secret(或工号)
            Set<String> clients = new HashSet<String>();
            // Collects every member across the owner's roles, so a name found in two roles is
            // stored once; roles with a null set add nothing.
            for (Map.Entry<String, Set<String>> entry : roleClientMap.entrySet()) {
                Map<String, Object> roleData = roleMap.get(entry.getKey());
                if (roleData == null) {
                    roleData = new ConcurrentHashMap<String, Object>();
                    roleMap.put(entry.getKey(), roleData);
                }
                // A null client set removes the entry; the check treats a missing and an empty set
                // the same way.
                if (entry.getValue() != null) {
                    roleData.put(ROLE_KEY_CLIENTS, entry.getValue());
                    clients.addAll(entry.getValue());
                } else {
                    roleData.remove(ROLE_KEY_CLIENTS);
                }
            }
            // Passes the local union set, which updateClientOwners trims in place.
            updateClientOwners(ownerName, clients);
        }
    }

    /**
     * Sets up one owner. For each of its two dataIds, in group spas_role_owner_<serverName>, it
     * reads the current config, registers the shared listener if none is present, and then loads
     * the config. An empty or blank config is only logged, so nothing is loaded for that dataId
     * until a push arrives. Parse or load failures are logged and the second dataId is still
     * handled; the declared IOException propagates to loadRoleOwners.
     */
    private void addRoleOwner(String ownerName) throws IOException {
        String group = "spas_role_owner_" + serverName;
        String dataId = ownerName + "_role_authority";
        // 创建Listener前先获取配置信息
        String configInfo = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
        List<ManagerListener> listeners = diamond.getListeners(dataId, group);
        // Registering only when no listener exists keeps a repeated add from stacking listeners
        // that would load each push more than once.
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, group, Arrays.asList(roleAuthListener));
            saveDataId(dataId, group); // 保存dataid和group
        }
        if (configInfo == null || configInfo.trim().isEmpty()) {
            SpasLogger.info(serverName, "SPAS role authority for " + ownerName + " is empty");
        } else {
            try {
                Map<String, Map<String, Set<String>>> roleAuthMap = JSON.parseObject(configInfo, 
                        new TypeReference<Map<String, Map<String, Set<String>>>>() {});
                loadRoleAuthority(ownerName, roleAuthMap);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0112, serverName, 
                        "SPAS role authority for " + ownerName + " parse error!", e);
            }
        }
        
        // Same group as the authority dataId; only the suffix differs.
        dataId = ownerName + "_role_clients";
        // 创建Listener前先获取配置信息
        configInfo = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
        listeners = diamond.getListeners(dataId, group);
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, group, Arrays.asList(roleClientsListener));
            saveDataId(dataId, group); // 保存dataid和group
        }
        
        if (configInfo == null || configInfo.trim().isEmpty()) {
            SpasLogger.info(serverName, "SPAS role clients for " + ownerName + " is empty");
        } else {
            try {               
                Map<String, Set<String>> roleClientMap = JSON.parseObject(configInfo, 
                        new TypeReference<Map<String, Set<String>>>() {});
                loadRoleClients(ownerName, roleClientMap);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0113, serverName, 
                        "SPAS role clients for " + ownerName + " parse error!", e);
            }
        }
    }

    /**
     * Undoes addRoleOwner: removes every listener on the owner's two dataIds, forgets the saved
     * dataIds, unlinks the owner from all clients and drops its roles. Called only from
     * loadRoleOwners, under ownerLock.
     */
    private void removeRoleOwner(String ownerName) {
        String group = "spas_role_owner_" + serverName;
        String dataId = ownerName + "_role_authority";
        List<ManagerListener> listeners = diamond.getListeners(dataId, group);
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                diamond.removeListener(dataId, group, listener);
            }
            removeDataId(dataId, group); // 移除保存的dataid和group
        }
        
        dataId = ownerName + "_role_clients";
        listeners = diamond.getListeners(dataId, group);
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                diamond.removeListener(dataId, group, listener);
            }
            removeDataId(dataId, group); // 移除保存的dataid和group
        }
        // 解除client与owner之间的绑定关系
        updateClientOwners(ownerName, null);
        // 清除角色相关配置对象
        ownerRoleMap.remove(ownerName);
    }
    
    /**
     * Makes the set of clients that point at ownerName equal clients. Each existing entry gains
     * the owner if listed and loses it otherwise, entries left with no owner are removed, and
     * listed names with no entry get a new set. Example: with x->{o1} and y->{o2}, a call for o1
     * with {y, z} removes x, makes y->{o1, o2} and adds z->{o1}. A null set unlinks the owner
     * everywhere. The passed set is modified.
     */
    private synchronized void updateClientOwners(String ownerName, Set<String> clients) {
        if (clients == null) {
            clients = new HashSet<String>();
        }
        Set<String> toDelete = new HashSet<String>();
        for (Map.Entry<String, Set<String>> entry : clientOwners.entrySet()) {
            String client = entry.getKey();
            Set<String> owners = entry.getValue();
            if (clients.contains(client)) {
                owners.add(ownerName);
            } else {
                if (owners.remove(ownerName)) {
                    if (owners.isEmpty()) {
                        toDelete.add(client);
                    }
                }
            }
        }
        // Entries are dropped after the scan, and only those whose last owner was ownerName.
        for (String client : toDelete) {
            clientOwners.remove(client);
        }
        // 移除clients中已存在的client，剩下的为需要新增的client
        clients.removeAll(clientOwners.keySet());
        // 新增
        for (String client : clients) {
            // A concurrent set, since checks iterate it while pushes edit it in place
            Set<String> owners = ConcurrentHashMap.newKeySet();
            owners.add(ownerName);
            clientOwners.put(client, owners);
        }
    }
    
    @Override
    protected void doInit() throws Exception {
        // Loading the owner list also loads every listed owner's grants and members.
        initRoleOwners();
    }
    
    /**
     * Reads the owner list from dataId authority_<serverName>_role_owners in group spas_info,
     * registers roleOwnersListener if no listener is present, and loads the list. Unlike the
     * listener path, a parse error here is not caught and leaves doInit with an exception. An
     * empty config loads nothing.
     */
    private void initRoleOwners() throws IOException {
        String dataId = "authority_" + serverName + "_role_owners";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.asList(roleOwnersListener));
            saveDataId(dataId, "spas_info"); // 保存dataid和group
        }
        if (configInfo == null || configInfo.trim().length() == 0) {
            SpasLogger.info(serverName, "SPAS role owner list is empty");
        } else {
            List<String> newOwners = JSON.parseArray(configInfo, String.class);
            loadRoleOwners(newOwners);
        }
    }
    
    /**
     * 检查权限
     * @param clientName secret或工号
     * @param resource 资源名称
     * @param actions 操作
     * @param owners 指定权限所有者列表
     * @return true，权限验证通过;false，权限验证失败
     */
    public boolean checkRoleAuthority(String clientName, String resource, 
            List<String> actions, Set<String> owners) {
        // A blank client, a blank resource or an empty action list is denied.
        if (clientName == null || clientName.isEmpty() || resource == null 
                || resource.isEmpty() || actions == null || actions.isEmpty()) {
            return false;
        }
        
        // Without explicit owners, the owners come from clientOwners by the exact client name. A
        // name that appears in no role's member set, such as a user reached only through its
        // groups, has no entry and is denied here. Group membership therefore counts only when
        // owners are passed in.
        if (owners == null || owners.isEmpty()) {
            owners = clientOwners.get(clientName);
            if (owners == null) {
                // 该client在权限系统未配置权限
                return false;
            }            
        } 

        // Any owner, any role and any single action is enough: the first grant found returns true,
        // so the order in which owners and roles are walked does not change the result.
        for (String owner : owners) {
            Map<String, Map<String, Object>> roleMap = ownerRoleMap.get(owner);
            if (roleMap == null || roleMap.isEmpty()) {
                // 该权限所有者没有角色
                continue;
            }
            // 遍历角色列表
            for (Map<String, Object> roleData : roleMap.values()) {
                if (roleData == null || roleData.isEmpty()) {
                    continue;
                }
                // The unchecked casts rely on the loaders storing only the matching type under
                // each key.
                Set<String> clients = (Set<String>) roleData.get(ROLE_KEY_CLIENTS);
                if (clients == null || clients.isEmpty()) {
                    // 角色没有包含任何客户方
                    continue;
                }
 
                
                Map<String, Set<String>> resourcePerms = (Map<String, Set<String>>) roleData.get(ROLE_KEY_RESOURCES);
                Map<ResourcePattern, Set<String>> patternPerms = (Map<ResourcePattern, Set<String>>) roleData.get(ROLE_KEY_PATTERNS);
                if ((resourcePerms == null || resourcePerms.isEmpty()) 
                        && (patternPerms == null || patternPerms.isEmpty())) {
                    // 角色未拥有任何授权信息
                    continue;
                }
                // Membership means either the exact name is in the role's set, or at least one of
                // the client's user groups from base.groupUserCenter is in it. The group lookup
                // runs only when the exact name is absent.
                if (!clients.contains(clientName)) {
                    // 检查clientName对应的客户方/工号是否属于该角色下管理用户组(工号)
                    Set<String> groups = base.groupUserCenter.getGroups(clientName);
                    if (groups == null || groups.isEmpty()) { // 用户(工号)未配置任何用户组
                        continue; // 该用户(工号)不属于此角色
                    }
                    Set<String> intersect = new HashSet<String>(clients);
                    intersect.retainAll(groups);
                    if (intersect.isEmpty()) {
                        continue; // 该用户(工号)不在此角色组
                    }
                } // 如果client属于角色授权分配的client列表                
                
                // 检查该角色是否拥有查询{@code resource}的权限
                if (resourcePerms != null) {
                    // 普通权限
                    Set<String> actSet = resourcePerms.get(resource);
                    if (actSet != null && !actSet.isEmpty()) {
                        // An action passes if it is listed, or if "*" is listed without the "-"
                        // form of that action. With {"*", "-delete"} and actions [delete, read],
                        // delete fails but read passes, so the check returns true.
                        for (String action : actions) {
                            if (actSet.contains(action) || 
                                    (actSet.contains("*") && !actSet.contains("-" + action))) {
                                // 拥有权限
                                return true;
                            } 
                            // 无action权限
                        }
                    } // 当前角色未授权该资源
                }
                
                // Patterns are still tried when the exact map held the resource but no listed
                // action passed, so a pattern grant can allow what the exact entry did not.
                if (patternPerms != null) {
                    // 模式权限验证
                    for (Map.Entry<ResourcePattern, Set<String>> entry : patternPerms.entrySet()) {
                        if (entry.getKey().match(resource)) {
                            Set<String> actSet = entry.getValue();
                            if (actSet != null && !actSet.isEmpty()) {
                                for (String action : actions) {
                                    if (actSet.contains(action) || 
                                            (actSet.contains("*") && !actSet.contains("-" + action))) {
                                        // 拥有权限
                                        return true;
                                    }
                                    // 无action权限
                                }
                            }
                        }
                    }
                }
            }
        }

        // 在权限所有者下没有配置角色或虽然配置了角色但没有为此client(或工号)分配权限
        return false;
    }

}
