package com.ixtaren.api.types.geofence.area;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class is needed to deserialize Gson's JsonElement to the proper Boundary subclass. In case a boundary object
 * has no 'center' and 'radius' but 'points', we will deserialize the JsonElement to PolygonBoundary.class.
 */
public class GeofenceBoundaryDeserializer<T extends Boundary> implements JsonDeserializer<T>,
        JsonSerializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Both keys are required. An object with only "radius" falls through to the "points" check
        // and otherwise throws.
        if (jsonObject.has("radius") && jsonObject.has("center")) {
            // radius and center are parameters of a circular boundary
            return context.deserialize(json, CircularBoundary.class);
        } else if (jsonObject.has("points")){
            // A polygon boundary has multiple points which make up its geographic area
            return context.deserialize(json, PolygonBoundary.class);
        } else {
            throw new JsonParseException("Could not deserialize object to neither a circular or a polygon surface.");
        }
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        // Serializing by the runtime class emits the subclass's own fields, which the key checks
        // below inspect.
        JsonElement root = context.serialize(src, src.getClass());

        if (!root.isJsonObject()) {
            return root;
        }

        JsonObject jsonObject = root.getAsJsonObject();
        // Gson drops null fields by default, so a circular boundary with a null center has no
        // "center" key and this method returns null. An empty polygon still writes "points": [].
        if (jsonObject.has("radius") && jsonObject.has("center")) {
            return context.serialize(src, CircularBoundary.class);
        } else if (jsonObject.has("points")) {
            return context.serialize(src, PolygonBoundary.class);
        }

        // Unknown Boundary type

        return null;
    }
}
