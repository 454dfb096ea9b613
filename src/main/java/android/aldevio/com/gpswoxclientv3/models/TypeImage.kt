/*
 * Open mutable base that pairs a name and image id with an integer type.
 */
package android.aldevio.com.gpswoxclientv3.models

open class TypeImage (
    var name:String,
    var imageId:Int,
    var type:Int
)
