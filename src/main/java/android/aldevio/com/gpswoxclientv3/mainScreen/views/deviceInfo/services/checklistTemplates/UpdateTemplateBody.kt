/*
 * Request body holding a template's name, type and row texts.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

data class UpdateTemplateBody (
    val name: String,
    val type: Int,
    val rows: ArrayList<String>
)
