/*
 * Extends Properties so that values under a configured set of keys are changed on their way in and
 * out: setProperty stores them through cryptoTool.getEncString, and the two-argument getProperty
 * passes them back through getDecString. Values under any other key pass through unchanged.
 */
package apps.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesWithCrypto extends Properties {
	private static final long serialVersionUID = 6288999730127047929L;
	/**
	 * A key is transformed only if it equals an entry here, checked with indexOf.
	 */
	private List<String> cryptoFields = new ArrayList<String>();
	private CryptoTool cryptoTool = new CryptoTool();
	private static final String spublickey = "PLACEHOLDER_KEY";

	public PropertiesWithCrypto(List<String> cryptoFields) {
		// Copies the entries, so later changes to the caller's list have no effect here; a null
		// list throws.
		this.cryptoFields.addAll(cryptoFields);
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		// When the key is listed, the default value also goes through decoding.
		String value = super.getProperty(key, defaultValue);
		Log.d("PropertiesWithCrypto", "name:" + key + " value:" + value);
		try {
			Log.d("PropertiesWithCrypto",
					"cryptoFields.indexOf(name):" + cryptoFields.indexOf(key));

			if (cryptoFields.indexOf(key) != -1) {
				value = cryptoTool.getDecString(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public Object setProperty(String key, String value) {
		try {
			if (cryptoFields.indexOf(key) != -1) {
				value = cryptoTool.getEncString(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.setProperty(key, value);
	}

}
