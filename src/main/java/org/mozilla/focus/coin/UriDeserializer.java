/*
 * Gson adapter that reads a JSON element as an android Uri through Uri.parse; the element must
 * hold a single primitive value for getAsString.
 */
package org.mozilla.focus.coin;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    public Uri deserialize(final JsonElement jsonElement, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException
    {
        return Uri.parse(jsonElement.getAsString());
    }
}
