/*
 * Data for a subtitle row in ToolsAdapter, holding only its text.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters.tools_adapter

class AdapterSubtitle(val subtitle: String)
