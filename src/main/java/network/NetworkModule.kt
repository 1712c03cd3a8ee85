/*
 * The network module that NetworkModuleProvider supplies to the troubleshooting service.
 */
package network

class NetworkModule
