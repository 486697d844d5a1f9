/*
 * Holds which users belong to which groups and with which privilege lists, read from the JSON
 * entry "authority_<serverName>_group_user_relation" in group "spas_info", plus a derived index
 * from users to their groups. doInit takes the config client from DiamondFactory, loads and parses
 * the current value, and then attaches the listener only if none exists yet; later pushes go
 * through the listener, which rebuilds both maps together. The JSON maps groups to users to
 * privilege lists, for example {"g1":{"u1":[1,2]}}. The query methods read the volatile maps
 * without locking.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类GroupUserCenter.java的实现描述,组用户权限存放中心
 */
public final class GroupUserCenter extends AuthServiceComponent {
    
    /**
     * 组用户权限关联关系
     */
    private volatile Map<String, Map<String, List<Integer>>> groupUserMap =
            new ConcurrentHashMap<String, Map<String, List<Integer>>>();
    
    
    /**
     * 用户组关联关系
     */
    private volatile Map<String, Set<String>> userGroupMap =
        new ConcurrentHashMap<String, Set<String>>();

    /**
     * 构造方法
     * @param serverName
     * @param base
     */
    public GroupUserCenter(String serverName, SpasSdkServiceBase base) {
        super(serverName, base);
    }

    /**
     * 监听组用户权限关联变化
     */
    private ManagerListener listener = new ManagerListenerAdapter() {
        
        @SuppressWarnings("unchecked")
        @Override
        public void receiveConfigInfo(String relationInfo) {
            // Unlike the authorization options, an empty push keeps the current relations instead
            // of clearing them.
            if (relationInfo == null || relationInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0080, serverName, "SPAS group user relation is empty");
                return;
            }

            try {
                // Parse errors are caught below and only logged, so both maps keep their previous
                // content.
                Map<String, Map<String, List<Integer>>> newGroupUserMap = JSONObject
                        .parseObject( relationInfo,
                                new TypeReference<ConcurrentHashMap<String, Map<String, List<Integer>>>>() {
                                });

                // A null parse result is ignored; otherwise the user index is rebuilt from the new
                // map straight after the assignment.
                if(newGroupUserMap != null) {
                    groupUserMap = newGroupUserMap;
                    userGroupMap = convertUserGroupMap(groupUserMap);
                }
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0053, serverName, "SPAS group user relation parse error!", e);
            }
        }
        
    };

    /* (non-Javadoc)
     * @see com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent#doInit()
     */
    @Override
    protected void doInit() throws Exception {
        // Replaces the inherited client with the factory's client for this server name before
        // reading.
        diamond = DiamondFactory.getDiamond(serverName);
        
        String dataId = "authority_" + serverName + "_group_user_relation";
        //diamond获取的数据一般为字符串的形式
        String relationInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
        if (relationInfo == null || relationInfo.trim().length() == 0) {
            SpasLogger.warn(SpasLogCode.SPAS0080, serverName, "SPAS group user relation is empty");
        } else {
            // Unlike the listener, a parse error here is not caught and leaves doInit.
            Map<String, Map<String, List<Integer>>> newGroupUserMap = JSONObject
                    .parseObject( relationInfo,
                            new TypeReference<ConcurrentHashMap<String, Map<String, List<Integer>>>>() {
                            });

            if(newGroupUserMap != null) {
                groupUserMap = newGroupUserMap;
                userGroupMap = convertUserGroupMap(groupUserMap);
            }
        }
        
        // Registers the listener only when the entry has none, and records the entry with
        // saveDataId in that case.
        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        if(listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.asList(listener));
            saveDataId(dataId, "spas_info");
        }
    }

    /**
     * 将groupUserMap转换成userGroupMap
     * @param groupUserMap
     * @return
     */
    private Map<String, Set<String>> convertUserGroupMap(Map<String, Map<String, List<Integer>>> groupUserMap) {
        // Inverts the relation: {"g1":{"u1":[1]},"g2":{"u1":[2]}} gives u1 → {g1, g2}; a group
        // whose member map is null adds nothing.
        Map<String, Set<String>> user2Groups = new ConcurrentHashMap<String, Set<String>>();
        for(Map.Entry<String, Map<String, List<Integer>>> entry : groupUserMap.entrySet()) {
            String group = entry.getKey();
            Map<String, List<Integer>> members = entry.getValue();
            if(members != null) {
                for(String user : members.keySet()) {
                    Set<String> groups = user2Groups.get(user);
                    if(groups == null) {
                        groups = new HashSet<String>();
                        user2Groups.put(user, groups);
                    }
                    groups.add(group);
                }
            }
        }
        return user2Groups;
    }

    /**
     * 判断是否是特定group中的用户
     * @param groupName
     * @param clientName
     * @return
     */
    public boolean isMember(String groupName, String clientName) {
        if (groupUserMap == null) {
            return false;
        }
        Map<String, List<Integer>> members = groupUserMap.get(groupName);
        if (members == null) {
            return false;
        }

        // Membership depends only on the user key being present, so a user with an empty privilege
        // list still counts.
        return members.containsKey(clientName);
    }

    /**
     * 判断是否有特定group中的特定权限
     * @param groupName
     * @param clientName
     * @param privilege
     * @return
     */
    public boolean matchPrivilege(String groupName, String clientName, Integer privilege) {
        if (groupUserMap == null) {
            return false;
        }
        Map<String, List<Integer>> members = groupUserMap.get(groupName);
        if (members == null) {
            return false;
        }
        List<Integer> privileges = members.get(clientName);
        if(privileges == null) {
            return false;
        }
        // Requires an exact value match in the user's list within that group.
        return privileges.contains(privilege);
    }

    /**
     * 判断特定group中用户的首个权限是否不大于给定权限
     * @param groupName
     * @param clientName
     * @param privilege
     * @return
     */
    public boolean precedePrivilege(String groupName, String clientName, Integer privilege) {
        if (groupUserMap == null) {
            return false;
        }
        Map<String, List<Integer>> members = groupUserMap.get(groupName);
        if (members == null) {
            return false;
        }
        List<Integer> privileges = members.get(clientName);
        if(privileges == null || privileges.isEmpty()) {
            return false;
        }
        // Only the first list entry is compared, and privilege must not be null because it is
        // unboxed; [2,5] against 3 gives true, while [4,1] against 3 gives false.
        return privileges.get(0) <= privilege;
    }

    /**
     * 获取用户所属的所有组的名字
     * @param clientName
     * @return
     */
    public Set<String> getGroups(String clientName) {
        // Returns null for an unknown user, otherwise the index's own set rather than a copy.
        return userGroupMap.get(clientName);
    }

}
