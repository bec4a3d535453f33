/*
 * Plugs into Retrofit as the body converter, so every service method's return type is read from
 * the envelope's "data" member, not from the whole body. Interceptors see the raw JSON object
 * before any typed conversion, which lets them reject a reply by its code. Request bodies take the
 * reverse path, through the same Gson instance.
 */
package com.xd.cn.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.taptap.skynet.okhttp3.MediaType;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.ResponseBody;
import com.taptap.skynet.retrofit2.Converter;
import com.taptap.skynet.retrofit2.Retrofit;
import com.xd.cn.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every response as the server's envelope {"code":..,"msg":..,"data":..}: the whole object
 * goes through each RespInterceptor in order (one that throws, e.g. an XDError, ends the call with
 * that exception), then the "data" member is converted to the method's return type. Request
 * bodies are written as JSON.
 */
public class GsonConverterFactory extends Converter.Factory {

    /**
     * Every request body is sent with this JSON content type, in UTF-8.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;
    private final List<RespInterceptor> interceptors;

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptors = interceptors;
    }

    public static GsonConverterFactory create() {
        return create(new Gson(), new ArrayList<RespInterceptor>());
    }

    /**
     * A null interceptor list becomes an empty one, and a given list is held by reference, so
     * entries added to it later also run.
     */
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson, interceptors == null ? new ArrayList<RespInterceptor>() : interceptors);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once for each method type, not on every response.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonElement element = JsonParser.parseReader(value.charStream());
                    // Arrays, primitives and JSON null are rejected here because the envelope must
                    // be an object before "code" or "data" can be read.
                    if (!element.isJsonObject()) {
                        throw new IOException("response is not a JSON object");
                    }
                    JsonObject response = element.getAsJsonObject();
                    for (RespInterceptor interceptor : interceptors) {
                        interceptor.invoke(response);
                    }
                    // A missing "data" member is passed on as JsonNull, because fromJsonTree takes
                    // a tree element and not a Java null.
                    JsonElement data = response.get("data");
                    return adapter.fromJsonTree(data == null ? JsonNull.INSTANCE : data);
                } finally {
                    // The body is closed in finally, so it is also released when parsing or an
                    // interceptor throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // The value is written with the adapter of its declared type, and the JSON text
                // becomes the body.
                return RequestBody.create(MEDIA_TYPE, adapter.toJson(value));
            }
        };
    }
}
