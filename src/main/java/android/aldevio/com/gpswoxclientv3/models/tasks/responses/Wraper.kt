package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import com.fasterxml.jackson.databind.ObjectMapper

// Converts an object into a key/value map using Jackson.
@Suppress("UNCHECKED_CAST")
fun Any.wrap(): MutableMap<String, Any?> {
    // A fresh mapper per call keeps default Jackson settings.
    val objectMapper = ObjectMapper()

    // Passing a list or scalar fails here, since only object-shaped values convert to a Map.
    val map = objectMapper.convertValue(this,Map::class.java) as Map<String, Any?>

    // Retrofit refuses a null value in a field or query map, so null fields are left out.
    return map.filterValues { it != null }.toMutableMap()
}
