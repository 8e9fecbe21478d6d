package app.core;

/**
 * Thrown when stored configuration data, such as a license key, is invalid.
 */
public class ConfigException extends AppException {

	public ConfigException(String msg) {
		super(msg);
	}
}
