package NorraVia;

/**
 * Names of the global settings.
 */
public enum SettingKey {
    RetryWaitTime,
    MaximumRequestRetries
}
