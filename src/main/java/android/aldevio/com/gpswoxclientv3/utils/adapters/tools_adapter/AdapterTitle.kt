/*
 * Data for a title row in ToolsAdapter, holding only its text.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters.tools_adapter

class AdapterTitle(val title: String)
