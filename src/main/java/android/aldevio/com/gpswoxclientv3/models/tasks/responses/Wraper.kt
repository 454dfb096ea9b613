package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import com.fasterxml.jackson.databind.ObjectMapper

// Converts an object into a key/value map using Jackson.
@Suppress("UNCHECKED_CAST")
fun wrap(objectForWrap: Any): Map<String, Any?> {
    // A fresh mapper per call keeps default Jackson settings.
    val objectMapper = ObjectMapper()

    // Passing a list or scalar fails here, since only object-shaped values convert to a Map.
    val obj = objectMapper.convertValue(objectForWrap,Map::class.java)

    val map = obj.toMap()

    return map as Map<String, Any?>
}
