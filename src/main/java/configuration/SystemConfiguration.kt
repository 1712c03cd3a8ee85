/*
 * Settings read from the system configuration file in assets.
 */
package configuration

class SystemConfiguration(val newYuApiKey: String?)
