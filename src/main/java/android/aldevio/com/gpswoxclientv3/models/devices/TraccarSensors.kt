/*
 * Sensor settings record whose only constructor takes another instance but copies just
 * odometerValue; every other property starts null. Many settings are typed Any?, so their shape is
 * fixed only by whatever value is stored.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class TraccarSensors(another: TraccarSensors) {
    var id:Int? = null
    var userId:Int? = null
    var deviceId:Int? = null
    var name:String? = null
    var type:String? = null
    var tagName:String? = null
    var addToHistory:Int? = null
    /**
     * Any? values carry no static type, so readers must check the runtime type before using them.
     */
    var onValue: Any? = null
    var offValue: Any? = null
    var shownValueBy:String? = null
    var fuelTankName:Any? = null
    var fullTank:Any? = null
    var fullTankValue:Any? = null
    var minValue:Any? = null
    var maxValue:Any? = null
    var formula:Any? = null
    var odometerValueBy:Any? = null
    /**
     * Read from the source at construction; it is non-null, so another.odometerValue must already
     * hold a string.
     */
    var odometerValue:String = another.odometerValue
    var odometerValueUnit:String? = null
    var temperatureMax:Any? = null
    var temperatureMaxValue:Any? = null
    var temperatureMin:Any? = null
    var temperatureMinValue:Any? = null
    var value:String? = null
    var valueFormula:Int? = null
    var showInPopup:Int? = null
    var unitOfMeasurement:String? = null
    var onTagValue:Any? = null
    var offTagValue:Any? = null
    var onType:Any? = null
    var offType:Any? = null
    var calibrations:Any? = null

}
