/*
 * Gives the system configuration, read once from assets/system_configuration.properties.
 */
package configuration

import com.renlalio.trident.app.services.ServiceDirectory
import java.util.Properties

object ConfigurationProvider {
    /**
     * Loaded on the first call; the stream is closed by use. If the asset cannot be read, the
     * exception leaves that call and the next access tries again. A missing key gives a null
     * newYuApiKey.
     */
    private val configuration: SystemConfiguration? by lazy {
        val properties = Properties()
        ServiceDirectory.INSTANCE.application.assets.open("system_configuration.properties")
            .use { properties.load(it) }
        SystemConfiguration(properties.getProperty("newYuApiKey"))
    }

    fun getSystemConfiguration(): SystemConfiguration? = configuration
}
