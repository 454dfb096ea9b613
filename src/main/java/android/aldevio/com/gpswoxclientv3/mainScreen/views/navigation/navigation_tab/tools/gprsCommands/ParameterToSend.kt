/*
 * Pairs a parameter name with its value, both as strings, and compares instances by value.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

data class ParameterToSend(val parameter: String, val value: String)
