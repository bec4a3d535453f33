// Stand-in for the vendor network library's Skynet registry (outside library not served by any registry).
package com.taptap.skynet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

/** Keeps Retrofit instances by name and creates services from them. */
public class Skynet {

    private static final Skynet INSTANCE = new Skynet();

    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerRetrofit(String name, Retrofit retrofit) {
        retrofits.put(name, retrofit);
    }

    public static <T> T getService(String name, Class<T> service) {
        Retrofit retrofit = INSTANCE.retrofits.get(name);
        if (retrofit == null) {
            throw new IllegalStateException("no Retrofit registered under \"" + name + "\"");
        }
        return retrofit.create(service);
    }
}
