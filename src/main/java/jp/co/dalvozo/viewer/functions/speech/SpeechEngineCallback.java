/*
 * Host hooks the speech engines can call: an alert and decrypted file bytes.
 */
package jp.co.dalvozo.viewer.functions.speech;

public interface SpeechEngineCallback {
	public void showCannotSystemTTSAlert();
	
	public byte[] getDecryptFileBytes(String filePath);
}
