/*
 * Keeps a CredentialService's credential in step with a properties file holding accessKey and
 * secretKey. The constructor loads it once, then a daemon Timer re-runs loadCredential every 10
 * seconds, but only while no file path is known or when the file's modification time has changed.
 * Once a path is resolved it is kept for every later load.
 */
package com.taobao.spas.sdk.client.identity;

import com.taobao.spas.sdk.common.config.ConfigConstants;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class CredentialWatcher {

	/**
	 * Initial delay and period of the timer task, in milliseconds.
	 */
	private static final long REFRESH_INTERVAL = 10000;

	private TimerTask watcher;
	private String appName;
	private CredentialService serviceInstance;

	private String propertyPath;

	public CredentialWatcher(String appName, CredentialService serviceInstance) {
		this.appName = appName;
		this.serviceInstance = serviceInstance;
		// Loading before the timer starts gives the service a credential right away; init=true
		// makes every failure on this first load get logged.
		loadCredential(true);

		watcher = new TimerTask() {

			private Timer timer = new Timer(true);
			// Starting at 0 makes the first tick after a path is found reload the file;
			// File.lastModified also returns 0 for a missing file, which then triggers no reload.
			private long modified = 0;
			{
				// The task schedules itself from its own initializer on a daemon timer, first
				// running 10 seconds after construction.
				timer.schedule(this, REFRESH_INTERVAL, REFRESH_INTERVAL);
			}

			@Override
			public void run() {
				boolean reload = false;
				if (propertyPath == null) {
					reload = true;
				} else {
					File file = new File(propertyPath);
					long lastModified = file.lastModified();
					if (this.modified != lastModified) {
						reload = true;
						this.modified = lastModified;
					}
				}
				if (reload) {
					loadCredential(false);
				}
			}

		};
	}

	private void loadCredential(boolean init) {
		// Messages are logged only on the first load or while the current credential is invalid,
		// so a working setup isn't followed by the same messages every tick; on init the
		// short-circuit skips getCredential.
		boolean logWarn = init || !serviceInstance.getCredential().valid();
		// The path is looked up in order: spas.properties on the system classpath, then the
		// spas.identity property, then a per-app file under /home/admin/.spas_key.
		if (propertyPath == null) {
			// 从classpath下加载
			URL url = ClassLoader.getSystemResource("spas.properties");
			if (url != null) {
				// The URL's path is percent-encoded; the file's own path has spaces and other
				// characters as they are.
				try {
					propertyPath = new File(url.toURI()).getPath();
				} catch (Exception e) {
					propertyPath = url.getPath();
				}
			}

			if (propertyPath == null || propertyPath.isEmpty()) {
				if (logWarn) {
					SpasLogger.info(appName, "Unable to load credential file from classpath: spas.properties");
				}
				// 配置属性
				propertyPath = SpasConfigLoader.getProperty(ConfigConstants.ENV_KEY_FILE);
				if (propertyPath == null) {
					if (logWarn) {
						SpasLogger.info(appName, "Undefined credential file: -D" + ConfigConstants.ENV_KEY_FILE);
					}
					if (appName == null) {
						if (logWarn) {
							SpasLogger.warn(SpasLogCode.SPAS0063, appName, "Missing property "
									+ ConfigConstants.ENV_APP_NAME);
						}
						// With no app name there is no fallback, so propertyPath stays null and
						// the next tick tries again.
						return;
					} else {
						propertyPath = "/home/admin/.spas_key/" + appName;
					}
				}
			}
		}
		InputStream propertiesStream;
		try {
			propertiesStream = new FileInputStream(propertyPath);
		} catch (FileNotFoundException e) {
			if (logWarn) {
				SpasLogger.info(appName, "No credential file from path: " + propertyPath);
			}
			// A missing file leaves the current credential unchanged.
			return;
		}
		Properties properties = new Properties();
		try {
			properties.load(propertiesStream);
		} catch (IOException e) {
			SpasLogger.error(SpasLogCode.SPAS0026, appName, "Unable to load credential file", e);
			return;
		} finally {
			try {
				propertiesStream.close();
			} catch (IOException e) {
				SpasLogger.error(SpasLogCode.SPAS0027, appName, "Unable to close credential file", e);
			}
		}

		String accessKey = null;
		String secretKey = null;
		if (properties.containsKey("accessKey")) {
			accessKey = properties.getProperty("accessKey");
			if (accessKey != null) {
				accessKey = accessKey.trim();
			}
		}

		if (properties.containsKey("secretKey")) {
			secretKey = properties.getProperty("secretKey");
			if (secretKey != null) {
				secretKey = secretKey.trim();
			}
		}

		Credentials credential = new Credentials(accessKey, secretKey);
		if (!credential.valid()) {
			SpasLogger.warn(SpasLogCode.SPAS0001, appName, "Credential file missing accessKey or secretKey");
		}

		// Set even when invalid, so a file lacking either key replaces the previous credential.
		serviceInstance.setCredential(credential);
	}
}
