/*
 * Turns a server JSON reply into MyResult by reading its numeric code first. A nonzero code yields
 * a result that holds only code and msg, and data is ignored. A zero code whose requested type
 * ends in a String argument keeps data as raw JSON text. Any other zero-code reply is parsed whole
 * into the requested type.
 */
package com.taltator.ibpct.model.room;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.taltator.ibpct.model.MyResult;

import java.lang.reflect.Type;

public class OwnResultJsonDeserializer implements JsonDeserializer<MyResult> {

    private static final String CHECK_RESULT_STRING_TYPE = "java.lang.String";
    private static final String TAG = "OwnResultJsonDeserializ";

    @Override
    public MyResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // JsonObject.get returns null for a missing key, so a reply without code fails here with a
        // NullPointerException.
        int code = jsonObject.get("code").getAsInt();
        if (code != 0) {
            return MyResult.create(code, jsonObject.get("msg").getAsString());
        } else {
            TypeToken<?> token = TypeToken.get(typeOfT);
            String currentMethodType = token.toString();
            try {
                // This matches when the requested type's text ends with a String argument, as in
                // MyResult<java.lang.String>. data is then kept as its raw JSON text.
                if (currentMethodType.endsWith("<" + CHECK_RESULT_STRING_TYPE + ">")) {
                    MyResult myResult = MyResult.create(code, jsonObject.get("msg").getAsString());
                    JsonElement data = jsonObject.get("data");
                    // toString yields JSON text, so a string value keeps its quotes: data "abc" is
                    // stored as "\"abc\"".
                    myResult.setData(data.toString());
                    return myResult;
                }
            } catch (Exception e) {
                // A missing msg or data throws inside the try, is only printed, and control falls
                // through to the generic parse below.
                e.printStackTrace();
            }

            // This new Gson has no adapter registered for MyResult, so the parse does not call
            // back into this method.
            MyResult myResult = new GsonBuilder().serializeNulls().setLenient().create().fromJson(json, typeOfT);
            return myResult;
        }
    }

}
