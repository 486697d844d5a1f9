/*
 * Keeps a per-service access-control state fed from Diamond configuration. It holds the service's
 * own white and black lists, the list of resource owners, and for each owner its white list, black
 * list, auth level and the resource names or patterns it owns. init runs initInstance once: it
 * loads the service lists and then the owner list, and each new owner's four config items are
 * fetched with a listener registered on each. Later pushes arrive through the listener adapters
 * and replace the held state. Callers get a resource's owners from getOwners and pass that set to
 * isOwner, inBlackList and inWhiteList.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.diamond.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class ResourceOwnerCenter {
  /**
   * Created eagerly as the only instance; every public static method delegates to it.
   */
  private static ResourceOwnerCenter instance = new ResourceOwnerCenter();

  /**
   * Assigned in initInstance; every init and remove helper dereferences it, so those helpers need
   * initInstance to have run first.
   */
  private DiamondEnv diamond = null;
  /**
   * List pushes whose owner name equals this value go to svcWhiteList/svcBlackList instead of the
   * per-owner maps. It also forms the owner-list dataId and the resource group name.
   */
  private String svcName = null;
  /**
   * Set only after all loading in initInstance succeeds, so an init that throws can be retried.
   */
  private volatile boolean inited = false;

  private ResourceOwnerCenter(){
    
  }

  /**
   * Writers assign a new list object rather than mutating the old one. A reader holding the
   * previous reference therefore iterates a complete list without taking a lock.
   */
  private volatile List<String> svcWhiteList = new ArrayList<String>();
  private volatile List<String> svcBlackList = new ArrayList<String>();
  /**
   * Keyed by owner name; an owner with no key has no list and is skipped by the checks.
   */
  private volatile Map<String, List<String>> ownerWhiteLists = new ConcurrentHashMap<String, List<String>>();
  private volatile Map<String, List<String>> ownerBlackLists = new ConcurrentHashMap<String, List<String>>();
  /**
   * Last applied owner list; loadOwnerList diffs each new list against it.
   */
  private volatile List<String> ownerList = new ArrayList<String>();
  /**
   * An owner's level is 1 when its config is empty at load time. The entry is removed when a later
   * push is empty.
   */
  private volatile Map<String, Integer> ownerAuthLevels = new ConcurrentHashMap<String, Integer>();

  /**
   * Exact resource name to owner, so each name has one owner. A later owner listing the same name
   * overwrites the entry.
   */
  private volatile Map<String, String> resourceOwnership = new ConcurrentHashMap<String, String>();
  /**
   * Patterns are kept apart from exact names because lookup must try each pattern against the
   * resource.
   */
  private volatile Map<ResourcePattern, String> patternOwnership = new ConcurrentHashMap<ResourcePattern, String>();

  /**
   * List type codes derived from the dataId suffix by the listener and chosen by callers of the
   * init and remove helpers.
   */
  private static final int LIST_UNKNOWN = 0;
  private static final int LIST_WHITE = 1;
  private static final int LIST_BLACK = 2;

  /**
   * Serializes writes to the four white/black list fields.
   */
  private Object blackWhiteListLock = new Object();
  /**
   * Serializes the read-diff-write in loadResources and removeResources so two owners' updates
   * cannot interleave.
   */
  private Object ownershipLock = new Object();

  /**
   * One adapter shared by every "authority_<owner>_white_list" and "_black_list" dataId in group
   * spas_info, so the owner name must be recovered from the dataId.
   */
  private SharedManagerListenerAdapter blackWhiteListListener = new SharedManagerListenerAdapter() {
    @Override
    public void innerReceive(String dataId, String group, String configInfo) {
      int listType = LIST_UNKNOWN;
      String ownerName = null;
      if (dataId.endsWith("_white_list")) {
        listType = LIST_WHITE;
        // Example: "authority_shop_white_list" drops the 10-character prefix and the 11-character
        // suffix, giving "shop".
        ownerName = dataId.substring("authority_".length(), dataId.length() - "_white_list".length());
      } else if (dataId.endsWith("_black_list")) {
        listType = LIST_BLACK;
        ownerName = dataId.substring("authority_".length(), dataId.length()
                - "_black_list".length());
      } else {
        // Any other dataId is logged and ignored, leaving all lists as they were.
        SpasLogger.error(SpasLogCode.SPAS0011, "SPAS unknown list type " + dataId);
        return;
      }

      // An empty push replaces the existing list with an empty one rather than removing the map
      // entry, so an owner with no entry stays without one; a check reading the old list is not
      // disturbed.
      if (configInfo == null || configInfo.trim().length() == 0) {
        SpasLogger.info("SPAS " + (listType == LIST_WHITE ? "white" : "black") + " list is empty");
        synchronized (blackWhiteListLock) {
          switch (listType) {
          case LIST_WHITE:
            if (ownerName.equals(svcName)) {
              svcWhiteList = new ArrayList<String>();
            } else {
              // For other owners, an empty push resets only an entry that already exists.
              List<String> whiteList = ownerWhiteLists.get(ownerName);
              if (whiteList != null) {
                ownerWhiteLists.put(ownerName, new ArrayList<String>());
              }
            }
            break;
          case LIST_BLACK:
            if (ownerName.equals(svcName)) {
              svcBlackList = new ArrayList<String>();
            } else {
              List<String> blackList = ownerBlackLists.get(ownerName);
              if (blackList != null) {
                ownerBlackLists.put(ownerName, new ArrayList<String>());
              }
            }
            break;
          }
        }
        return;
      }

      try {
        // A parse exception is caught below and a null result returns early; in both cases the
        // held list stays unchanged.
        List<String> list = JSONArray.parseArray(configInfo, String.class);
        if (list == null) {
          return;
        }

        synchronized (blackWhiteListLock) {
          switch (listType) {
          case LIST_WHITE:
            if (ownerName.equals(svcName)) {
              // A non-empty push replaces the list unconditionally, unlike initBlackWhiteList,
              // which only fills an empty or absent one.
              svcWhiteList = list;
            } else {
              ownerWhiteLists.put(ownerName, list);
            }
            break;
          case LIST_BLACK:
            if (ownerName.equals(svcName)) {
              svcBlackList = list;
            } else {
              ownerBlackLists.put(ownerName, list);
            }
            break;
          }
        }
      } catch (Exception e) {
        SpasLogger.error(SpasLogCode.SPAS0057, "SPAS black white list parse error!", e);
      }

    }
  };

  /**
   * Shared by every owner's resource dataId in group "spas_owner_<svcName>", where the dataId is
   * the owner name itself.
   */
  private SharedManagerListenerAdapter ownerResourceListener = new SharedManagerListenerAdapter() {

    @Override
    public void innerReceive(String dataId, String group, String configInfo) {
      if (configInfo == null) {
        // Only logs; the owner's ownership entries stay until the owner leaves the owner list.
        SpasLogger.info("SPAS resource owner " + dataId + " is removed");
        return;
      }

      try {
        List<String> resourceList = JSON.parseArray(configInfo, String.class);
        loadResources(dataId, resourceList);

      } catch (Exception e) {
        SpasLogger.error(SpasLogCode.SPAS0058, "SPAS resource owner " + dataId + " parse error!", e);
      }
    }

  };
  
  /**
   * Shared by every "authority_<owner>_level" dataId. Example: "authority_shop_level" minus the
   * 10-character prefix and the 6-character suffix gives "shop".
   */
  private SharedManagerListenerAdapter ownerLevelListener = new SharedManagerListenerAdapter() {

    @Override
    public void innerReceive(String dataId, String group, String configInfo) {
      try {
        String ownerName = dataId.substring("authority_".length(), 
              dataId.length() - "_level".length());
        if (configInfo == null || configInfo.trim().length() == 0) {
          SpasLogger.warn(SpasLogCode.SPAS0081, "SPAS owner auth level " + ownerName + " is empty");
          ownerAuthLevels.remove(ownerName);
          return;
        }
        
        // A non-numeric value throws NumberFormatException, caught below, so the previous level is
        // kept.
        int authLevel = Integer.parseInt(configInfo.trim());
        ownerAuthLevels.put(ownerName, authLevel);
    
      } catch (Exception e) {
        SpasLogger.error(SpasLogCode.SPAS0059, "SPAS owner auth level parse error!", e);
      }
    }
    
  };

  /**
   * Registered on the single owner-list dataId. An empty push is ignored, so no owner is removed
   * by it.
   */
  private ManagerListener ownerListListener = new ManagerListenerAdapter() {

    @Override
    public void receiveConfigInfo(String configInfo) {
      if (configInfo == null || configInfo.trim().length() == 0) {
        SpasLogger.info("SPAS owner list is empty");
        return;
      }

      try {

        List<String> newOwnerList = JSON.parseArray(configInfo, String.class);
        loadOwnerList(newOwnerList);

      } catch (Exception e) {
        SpasLogger.error(SpasLogCode.SPAS0060, "SPAS owner list parse error!", e);
      }
    }
  };

  /**
   * Synchronized on the instance so listener pushes and init cannot apply two owner lists at once.
   * Example: old [a,b], new [b,c] gives addList [c]. The old list shrinks to [a], so a is removed,
   * and b is left untouched. On the first load every owner is added.
   */
  private synchronized void loadOwnerList(List<String> newOwnerList) throws IOException {
    List<String> addList;
    if (ownerList.isEmpty()) {
      addList = newOwnerList;
    } else {
      addList = new ArrayList<String>(newOwnerList);
      addList.removeAll(ownerList);

      // This mutates the old list only to leave the owners to drop; the reference is replaced just
      // below.
      ownerList.removeAll(newOwnerList);
      // remove old owner
      for (String ownerName : ownerList) {
        removeOwner(ownerName);
      }
    }

    ownerList = newOwnerList;

    // add new owner
    for (String ownerName : addList) {
      addOwner(ownerName);
    }
  }

  /**
   * Each step drops the dataId's listeners before clearing the held state, so a late push for a
   * removed owner does not re-add it.
   */
  private void removeOwner(String ownerName) {
    removeBlackWhiteList(LIST_WHITE, ownerName);
    removeBlackWhiteList(LIST_BLACK, ownerName);
    removeOwnerLevel(ownerName);
    removeOwnerResource(ownerName);
  }

  /**
   * Each step fetches the current config and registers the shared listener only if none is
   * present. An IOException from getConfig stops the remaining steps.
   */
  private void addOwner(String ownerName) throws IOException {
    initBlackWhiteList(LIST_WHITE, ownerName);
    initBlackWhiteList(LIST_BLACK, ownerName);
    initOwnerLevel(ownerName);
    initOwnerResource(ownerName);
  }

  /**
   * Names that ResourcePattern reports as patterns are separated from exact names. Under the lock,
   * only the delta against what this owner already holds is applied. Example: old {x,y}, new {y,z}
   * removes x, adds z and leaves y. Duplicate entries collapse in the sets. The pattern delta
   * relies on ResourcePattern's equality.
   */
  private void loadResources(String ownerName, List<String> resources) {
    Set<String> newResources = new HashSet<String>();
    Set<ResourcePattern> newPatterns = new HashSet<ResourcePattern>();

    for (String resource : resources) {
      ResourcePattern pattern = new ResourcePattern(resource);

      if (pattern.isPattern()) {
        newPatterns.add(pattern);
      } else {
        newResources.add(resource);
      }
    }

    synchronized (ownershipLock) {

      // 取出旧资源列表, 取delta
      Set<String> oldResources = new HashSet<String>();
      for (Entry<String, String> entry : resourceOwnership.entrySet()) {
        if (entry.getValue().equals(ownerName)) {
          oldResources.add(entry.getKey());
        }
      }

      Set<ResourcePattern> oldPatterns = new HashSet<ResourcePattern>();
      for (Entry<ResourcePattern, String> entry : patternOwnership.entrySet()) {
        if (entry.getValue().equals(ownerName)) {
          oldPatterns.add(entry.getKey());
        }
      }

      Set<String> addResources = new HashSet<String>(newResources);
      addResources.removeAll(oldResources);

      Set<ResourcePattern> addPatterns = new HashSet<ResourcePattern>(newPatterns);
      addPatterns.removeAll(oldPatterns);

      oldResources.removeAll(newResources);
      oldPatterns.removeAll(newPatterns);

      // 移除被删除资源
      for (String resource : oldResources) {
        resourceOwnership.remove(resource);
      }
      for (ResourcePattern pattern : oldPatterns) {
        patternOwnership.remove(pattern);
      }

      // 更新资源所有者
      for (String resource : addResources) {
        // This overwrites an entry held by another owner, after which that owner's own delta no
        // longer sees it.
        resourceOwnership.put(resource, ownerName);
      }
      for (ResourcePattern pattern : addPatterns) {
        patternOwnership.put(pattern, ownerName);
      }
    }

  }

  /**
   * Entries are collected first and removed afterwards instead of being removed during the scan of
   * the same map.
   */
  private void removeResources(String ownerName) {
    synchronized (ownershipLock) {

      Set<String> oldResources = new HashSet<String>();
      for (Entry<String, String> entry : resourceOwnership.entrySet()) {
        if (entry.getValue().equals(ownerName)) {
          oldResources.add(entry.getKey());
        }
      }

      Set<ResourcePattern> oldPatterns = new HashSet<ResourcePattern>();
      for (Entry<ResourcePattern, String> entry : patternOwnership.entrySet()) {
        if (entry.getValue().equals(ownerName)) {
          oldPatterns.add(entry.getKey());
        }
      }

      // 移除被删除资源
      for (String resource : oldResources) {
        resourceOwnership.remove(resource);
      }
      for (ResourcePattern pattern : oldPatterns) {
        patternOwnership.remove(pattern);
      }
    }
  }

  private synchronized void initInstance(String serverName) throws IOException {
    if (inited) {
      return;
    }

    // svcName and diamond must be set before the init helpers run, since both are read there.
    svcName = serverName;
    diamond = DiamondFactory.getDiamond();
    initBlackWhiteList(LIST_WHITE, serverName);
    initBlackWhiteList(LIST_BLACK, serverName);

    // init owner list after initiating black-white list
    initOwnerList();

    inited = true;
  }

  /**
   * The shared listener is added only when the dataId has none, so repeated calls do not register
   * it twice.
   */
  private void initBlackWhiteList(int listType, String ownerName) throws IOException {
    String dataId = null;
    switch (listType) {
    case LIST_WHITE:
      dataId = "authority_" + ownerName + "_white_list";
      break;
    case LIST_BLACK:
      dataId = "authority_" + ownerName + "_black_list";
      break;
    default:
      return;
    }

    // The IOException from getConfig propagates to initInstance or addOwner.
    String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
    List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
    if (listeners == null || listeners.isEmpty()) {
      diamond.addListeners(dataId, "spas_info", Arrays.asList(blackWhiteListListener));
    }

    if (configInfo == null || configInfo.trim().length() == 0) {
      SpasLogger.info("SPAS " + (listType == LIST_WHITE ? "white" : "black") + " list is empty");
      return;
    }

    List<String> list = JSONArray.parseArray(configInfo, String.class);
    if (list != null) {

      // The list is filled only when empty or absent. A list already set, for example by a push
      // received after the listener was registered, is kept over this earlier fetch.
      synchronized (blackWhiteListLock) {
        switch (listType) {
        case LIST_WHITE:
          if (ownerName.equals(svcName)) {
            if (svcWhiteList.isEmpty()) {
              svcWhiteList = list;
            }
          } else {
            if (!ownerWhiteLists.containsKey(ownerName)) {
              ownerWhiteLists.put(ownerName, list);
            }
          }
          break;
        case LIST_BLACK:
          if (ownerName.equals(svcName)) {
            if (svcBlackList.isEmpty()) {
              svcBlackList = list;
            }
          } else {
            if (!ownerBlackLists.containsKey(ownerName)) {
              ownerBlackLists.put(ownerName, list);
            }
          }
          break;
        }
      }
    }

  }

  /**
   * Removes every listener on the dataId, including the shared adapter, then drops the owner's
   * entry. The service's own lists are not touched here.
   */
  private void removeBlackWhiteList(int listType, String ownerName) {
    String dataId = null;
    switch (listType) {
    case LIST_WHITE:
      dataId = "authority_" + ownerName + "_white_list";
      break;
    case LIST_BLACK:
      dataId = "authority_" + ownerName + "_black_list";
      break;
    default:
      return;
    }

    List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
    if (listeners != null) {
      for (ManagerListener listener : listeners) {
        diamond.removeListener(dataId, "spas_info", listener);
      }
    }

    synchronized (blackWhiteListLock) {
      switch (listType) {
      case LIST_WHITE:
        ownerWhiteLists.remove(ownerName);
        break;
      case LIST_BLACK:
        ownerBlackLists.remove(ownerName);
        break;
      }
    }
  }

  /**
   * An empty config sets level 1. A non-numeric one throws NumberFormatException out of addOwner,
   * which ends that owner-list load.
   */
  private void initOwnerLevel(String ownerName) throws IOException {
    String group = "spas_info";
    String dataId = "authority_" + ownerName + "_level";
    String configInfo = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);

    List<ManagerListener> listeners = diamond.getListeners(dataId, group);
    if (listeners == null || listeners.isEmpty()) {
      diamond.addListeners(dataId, group, Arrays.asList(ownerLevelListener));
    }

    int authLevel = 1;
    if (configInfo == null || configInfo.trim().length() == 0) {
      SpasLogger.warn(SpasLogCode.SPAS0081, "SPAS owner auth level " + ownerName + " is empty");
    } else {
      authLevel = Integer.parseInt(configInfo.trim());
    }

    ownerAuthLevels.put(ownerName, authLevel);
  }

  private void removeOwnerLevel(String ownerName) {
    String group = "spas_info";
    String dataId = "authority_" + ownerName + "_level";

    List<ManagerListener> listeners = diamond.getListeners(dataId, group);
    if (listeners != null) {
      for (ManagerListener listener : listeners) {
        diamond.removeListener(dataId, group, listener);
      }
    }

    ownerAuthLevels.remove(ownerName);
  }

  private void initOwnerResource(String ownerName) throws IOException {
    // The group carries svcName, so each service reads its own resource assignment for an owner.
    String group = "spas_owner_" + svcName;
    String dataId = ownerName;
    String configInfo = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);

    List<ManagerListener> listeners = diamond.getListeners(dataId, group);
    if (listeners == null || listeners.isEmpty()) {
      diamond.addListeners(dataId, group, Arrays.asList(ownerResourceListener));
    }

    if (configInfo == null || configInfo.trim().length() == 0) {
      SpasLogger.info("SPAS owner resource " + ownerName + " is empty");
      return;
    }

    List<String> resourceList = JSON.parseArray(configInfo, String.class);
    loadResources(dataId, resourceList);
  }

  private void removeOwnerResource(String ownerName) {
    String group = "spas_owner_" + svcName;
    String dataId = ownerName;

    List<ManagerListener> listeners = diamond.getListeners(dataId, group);
    if (listeners != null) {
      for (ManagerListener listener : listeners) {
        diamond.removeListener(dataId, group, listener);
      }
    }

    removeResources(dataId);
  }

  private void initOwnerList() throws IOException {
    // The dataId is "authority_<svcName>_owner_list" in group spas_info.
    String dataId = "authority_" + svcName + "_owner_list";
    String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

    List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
    if (listeners == null || listeners.isEmpty()) {
      diamond.addListeners(dataId, "spas_info", Arrays.asList(ownerListListener));
    }

    if (configInfo == null || configInfo.trim().length() == 0) {
      SpasLogger.info("SPAS owner list is empty");
      return;
    }

    List<String> newOwnerList = JSON.parseArray(configInfo, String.class);
    loadOwnerList(newOwnerList);
  }

  /**
   * Returns a new set on each call: the exact-name owner plus the owner of every matching pattern.
   * A null resource gives an empty set.
   */
  private Set<String> getResourceOwners(String resource) {
    Set<String> owners = new HashSet<String>();

    if (resource == null) {
      return owners;
    }

    String ownerName = resourceOwnership.get(resource);
    if (ownerName != null) {
      owners.add(ownerName);
    }

    for (Entry<ResourcePattern, String> entry : patternOwnership.entrySet()) {
      if (entry.getKey().match(resource)) {
        owners.add(entry.getValue());
      }
    }

    return owners;
  }

  /**
   * True when appName is the service itself, a member of a group named after the service, one of
   * the owners, or a member of a group named after an owner, checked in that order.
   */
  private boolean isInOwners(String appName, Set<String> owners) {

    if (appName.equals(svcName)) {
      return true;
    }

    if (GroupUserCenter.isMember(svcName, appName)) {
      return true;
    }

    if (owners.contains(appName)) {
      return true;
    }

    for (String ownerName : owners) {
      if (GroupUserCenter.isMember(ownerName, appName)) {
        return true;
      }
    }

    return false;
  }

  /**
   * With isGroup true, only direct listing is checked, because the caller already passes a group
   * name and skips member expansion. The service's list is checked before the owners' lists, and
   * owners may be null.
   */
  private boolean isInBlackList(String appName, Set<String> owners, boolean isGroup) {

    if (svcBlackList.contains(appName)) {
      return true;
    }
    
    if (!isGroup) {
      for (String blackName : svcBlackList) {
        if (GroupUserCenter.isMember(blackName, appName)) {
          return true;
        }
      }
    }

    if (owners != null) {
      for (String ownerName : owners) {
        List<String> blackList = ownerBlackLists.get(ownerName);
        if (blackList != null) {
          if (blackList.contains(appName)) {
            return true;
          }
          
          if (!isGroup) {
            for (String blackName : blackList) {
              if (GroupUserCenter.isMember(blackName, appName)) {
                return true;
              }
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Same rules as isInBlackList, applied to the white lists.
   */
  private boolean isInWhiteList(String appName, Set<String> owners, boolean isGroup) {

    if (svcWhiteList.contains(appName)) {
      return true;
    }
    
    if (!isGroup) {
      for (String whiteName : svcWhiteList) {
        if (GroupUserCenter.isMember(whiteName, appName)) {
          return true;
        }
      }
    }

    if (owners != null) {
      for (String ownerName : owners) {
        List<String> whiteList = ownerWhiteLists.get(ownerName);
        if (whiteList != null) {
          if (whiteList.contains(appName)) {
            return true;
          }
          
          if (!isGroup) {
            for (String whiteName : whiteList) {
              if (GroupUserCenter.isMember(whiteName, appName)) {
                return true;
              }
            }
          }
        }
      }
    }
    
    return false;
  }

  public static Set<String> getOwners(String resource) {
    return instance.getResourceOwners(resource);
  }

  public static boolean isOwner(String appName, Set<String> owners) {
    return instance.isInOwners(appName, owners);
  }

  /**
   * After the direct check, each group from GroupUserCenter.getGroups that appName belongs to is
   * checked by name only. Example: if appName is in group g and g is on an owner's black list, the
   * result is true.
   */
  public static boolean inBlackList(String appName, Set<String> owners) {
    // 个人不在黑名单范围， 检查所属部门是否在范围内
    boolean ret = instance.isInBlackList(appName, owners, false);
    if (ret) {
      return true;
    }
    
    Set<String> groups = GroupUserCenter.getGroups();
    if (groups != null) {
      for (String groupName : groups) {
        if (GroupUserCenter.isMember(groupName, appName)) {
          ret = instance.isInBlackList(groupName, owners, true);
          if (ret) {
            return true;
          }
        }
      }
    }
    
    return false;
  }

  /**
   * Same two-stage check as inBlackList, applied to the white lists.
   */
  public static boolean inWhiteList(String appName, Set<String> owners) {
    // 个人不在白名单范围， 检查所属部门是否在范围内
    boolean ret = instance.isInWhiteList(appName, owners, false);
    if (ret) {
      return true;
    }

    Set<String> groups = GroupUserCenter.getGroups();
    if (groups != null) {
      for (String groupName : groups) {
        if (GroupUserCenter.isMember(groupName, appName)) {
          ret = instance.isInWhiteList(groupName, owners, true);
          if (ret) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Returns null for an owner that is not loaded or whose level was removed.
   */
  public static Integer getOwnerAuthLevel(String ownerName) {
    return instance.ownerAuthLevels.get(ownerName);
  }

  public static void init(String serverName, String licenceCode)
      throws Exception {
    
    // An exception here leaves initInstance unrun. A later init after success returns early inside
    // initInstance.
    verifyLicence(serverName, licenceCode);
    
    instance.initInstance(serverName);
  }
}
