/*
 * Stand-in for the config client's environment, written for the SPAS SDK build. It serves configs
 * from local files: the folder named by the system property dauth.config.root (default
 * ${user.home}/.dauth) holds one folder per environment, one folder per group in it, and one file
 * per dataId. A daemon thread looks at the files listened on every 200 ms and tells the listeners
 * of each change, null when the file was deleted.
 */
package com.taobao.dauth.client.impl;

import com.taobao.dauth.client.BatchHttpResult;
import com.taobao.dauth.domain.ConfigInfoEx;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiamondEnv {

    public static final String ROOT_PROPERTY = "dauth.config.root";

    private static final long POLL_MILLIS = 200;

    private static final Map<String, DiamondEnv> envs = new ConcurrentHashMap<String, DiamondEnv>();

    private final File folder;

    private final Map<String, List<ManagerListener>> listeners = new ConcurrentHashMap<String, List<ManagerListener>>();

    private final Map<String, String> delivered = new ConcurrentHashMap<String, String>();

    private volatile SpasCredentialLoader keyLoader;

    private DiamondEnv(String name) {
        String root = System.getProperty(ROOT_PROPERTY, System.getProperty("user.home") + File.separator + ".dauth");
        folder = new File(root, name);
        Thread watcher = new Thread(this::watch, "dauth-watcher-" + name);
        watcher.setDaemon(true);
        watcher.start();
    }

    public static DiamondEnv of(String name) {
        return envs.computeIfAbsent(name, DiamondEnv::new);
    }

    public String getConfig(String dataId, String group, long timeout) throws IOException {
        File file = new File(new File(folder, group), dataId);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public BatchHttpResult<ConfigInfoEx> batchGetConfigWithCache(List<String> dataIds, String group, long timeout) {
        List<ConfigInfoEx> result = new ArrayList<ConfigInfoEx>();
        try {
            for (String dataId : dataIds) {
                result.add(new ConfigInfoEx(dataId, getConfig(dataId, group, timeout)));
            }
            return new BatchHttpResult<ConfigInfoEx>(true, result);
        } catch (IOException e) {
            return new BatchHttpResult<ConfigInfoEx>(false, result);
        }
    }

    /**
     * @return a snapshot, never null
     */
    public List<ManagerListener> getListeners(String dataId, String group) {
        List<ManagerListener> list = listeners.get(key(dataId, group));
        return list == null ? new ArrayList<ManagerListener>() : new ArrayList<ManagerListener>(list);
    }

    /**
     * Adds the listeners without telling them the current content.
     */
    public void addListeners(String dataId, String group, List<? extends ManagerListener> added) {
        String key = key(dataId, group);
        synchronized (listeners) {
            if (!listeners.containsKey(key)) {
                delivered.put(key, mark(read(dataId, group)));
                listeners.put(key, new CopyOnWriteArrayList<ManagerListener>());
            }
            listeners.get(key).addAll(added);
        }
    }

    public void removeListener(String dataId, String group, ManagerListener listener) {
        List<ManagerListener> list = listeners.get(key(dataId, group));
        if (list != null) {
            list.remove(listener);
        }
    }

    public void setKeyLoader(SpasCredentialLoader keyLoader) {
        this.keyLoader = keyLoader;
    }

    private static String key(String dataId, String group) {
        return group + "/" + dataId;
    }

    private static String mark(String content) {
        return content == null ? "\u0000deleted" : content;
    }

    private String read(String dataId, String group) {
        try {
            return getConfig(dataId, group, 0);
        } catch (IOException e) {
            return null;
        }
    }

    private void watch() {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
                for (Map.Entry<String, List<ManagerListener>> entry : listeners.entrySet()) {
                    int slash = entry.getKey().indexOf('/');
                    String group = entry.getKey().substring(0, slash);
                    String dataId = entry.getKey().substring(slash + 1);
                    String content = read(dataId, group);
                    if (mark(content).equals(delivered.get(entry.getKey()))) {
                        continue;
                    }
                    delivered.put(entry.getKey(), mark(content));
                    for (ManagerListener listener : entry.getValue()) {
                        try {
                            if (listener instanceof SharedManagerListenerAdapter) {
                                ((SharedManagerListenerAdapter) listener).innerReceive(dataId, group, content);
                            } else {
                                listener.receiveConfigInfo(content);
                            }
                        } catch (RuntimeException e) {
                            // a listener's failure does not stop the others
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
