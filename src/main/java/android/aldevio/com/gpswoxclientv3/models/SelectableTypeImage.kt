/*
 * Extends TypeImage with a mutable selection flag, and the other fields pass to its constructor.
 */
package android.aldevio.com.gpswoxclientv3.models

class SelectableTypeImage (name:String, imageId:Int, type: Int, var isSelected:Boolean): TypeImage(name, imageId, type)
