/*
 * Holds one lazily built Retrofit ApiService for the whole process and rebuilds it whenever the
 * gsws.server property names a different base URL than the one it was built with. encode and
 * decode form a Base64-over-UTF-8 round trip for preference strings.
 */
package Interface;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import api.ApiService;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the attendance server, and encodes the values kept in the
 * preferences.
 */
public final class RestAdapter {

    /**
     * The server's address; the system property gsws.server overrides it.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

    /**
     * The URL the cached service was built for, compared on every getService call to notice a
     * changed property.
     */
    private static String baseUrl;
    private static ApiService service;

    private RestAdapter() {
    }

    public static synchronized ApiService getService() {
        String url = System.getProperty("gsws.server", DEFAULT_SERVER);
        // Rebuilds on first use or after the URL changes. synchronized keeps two threads from
        // building and caching at once. baseUrl is written only after a build succeeds, so a build
        // that throws leaves the old pair in place.
        if (service == null || !url.equals(baseUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // replies on the main thread, as Retrofit does on a device
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
            baseUrl = url;
        }
        return service;
    }

    /**
     * Storage encoding of a preference value: Base64 of its UTF-8 bytes.
     */
    public static String encode(String value) {
        // NO_WRAP leaves out line breaks, so the stored value is one line; for example "ab"
        // becomes "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The inverse of encode; an empty value (a missing preference) stays empty.
     */
    public static String decode(String value) {
        // Android's Base64.decode throws IllegalArgumentException on text that is not valid
        // Base64, so the input must come from encode.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
