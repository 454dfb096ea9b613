/*
 * Data for one button row in ToolsAdapter: the label and an Int that travels with it to the click
 * listener.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters.tools_adapter

class AdapterButton(val buttonText: String, val activityToOpen: Int)
