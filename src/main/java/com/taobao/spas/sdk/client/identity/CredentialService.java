package com.taobao.spas.sdk.client.identity;

import com.taobao.spas.sdk.client.CredentialListener;
import com.taobao.spas.sdk.common.config.ConfigConstants;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the credential of one application, kept current by its CredentialWatcher; one instance
 * per app name.
 */
public class CredentialService implements SpasCredentialLoader {

	private static final ConcurrentHashMap<String, CredentialService> instances = new ConcurrentHashMap<String, CredentialService>();

	private final String appName;

	private volatile Credentials credentials = new Credentials();

	private final List<CredentialListener> listeners = new CopyOnWriteArrayList<CredentialListener>();

	private CredentialWatcher watcher;

	private CredentialService(String appName) {
		this.appName = appName;
		// Last step: the watcher loads the file now and calls setCredential back.
		watcher = new CredentialWatcher(appName, this);
	}

	/**
	 * @return the instance of the application named by project.name, or of no name
	 */
	public static CredentialService getInstance() {
		return getInstance(SpasConfigLoader.getProperty(ConfigConstants.ENV_APP_NAME));
	}

	public static CredentialService getInstance(String appName) {
		// ConcurrentHashMap rejects null keys, so a null name is stored under ""; the instance
		// itself still gets the null name.
		String key = appName == null ? "" : appName;
		CredentialService instance = instances.get(key);
		if (instance == null) {
			// Double-checked under the map's lock, so two threads never build two watchers for one
			// app.
			synchronized (instances) {
				instance = instances.get(key);
				if (instance == null) {
					// The constructor loads the file before the instance is put into the map.
					instance = new CredentialService(appName);
					instances.put(key, instance);
				}
			}
		}
		return instance;
	}

	/**
	 * @return the credential held, an empty invalid one until a file is read
	 */
	@Override
	public Credentials getCredential() {
		return credentials;
	}

	public String getAccessKey() {
		return credentials.getAccessKey();
	}

	public String getSecretKey() {
		return credentials.getSecretKey();
	}

	/**
	 * Replaces the credential; the listeners are called when it differs from the one held.
	 */
	public void setCredential(Credentials credential) {
		// credential must not be null, since identical is called on it.
		Credentials old = credentials;
		credentials = credential;
		// No listener can register during the constructor's first load, so that load notifies
		// nobody.
		if (!credential.identical(old)) {
			for (CredentialListener listener : listeners) {
				// A listener that throws stops the remaining ones, and the exception reaches the
				// caller of setCredential.
				listener.onUpdateCredential();
			}
		}
	}

	public void registerCredentialListener(CredentialListener listener) {
		// The list allows duplicates, so a listener added twice is called twice.
		if (listener != null) {
			listeners.add(listener);
		}
	}
}
