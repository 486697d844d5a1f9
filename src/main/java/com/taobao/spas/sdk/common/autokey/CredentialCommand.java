/*
 * Pairs each credential command with its literal command string; the key-request trigger is the
 * only constant.
 */
package com.taobao.spas.sdk.common.autokey;

public enum CredentialCommand {
		/** Agent触发请求密钥 */
		TRIGGER_REQUEST("CMD:DOREQKEY")
		;
		
		private String command;
		
		private CredentialCommand(String command) {
			this.command = command;
		}

		public String getCommand() {
			return command;
		}
	}
