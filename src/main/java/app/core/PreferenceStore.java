package app.core;

import Interface.RestAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

import app.model.GpDetail;

import x6.h_2;

public final class PreferenceStore {

    public static PreferenceStore instance;
    public final SharedPreferences prefs;
    /**
     * This single editor is shared by every save, and each commit writes synchronously.
     */
    public final SharedPreferences.Editor editor;

    public PreferenceStore(final SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    /**
     * The first caller's default preferences are cached for all later activities.
     */
    public synchronized static PreferenceStore getInstance(final Activity activity) {
        if (instance == null) {

            instance = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(activity));
        }
        return instance;
    }

    public String getDesignation() {
        // A missing key passes an empty string to decode.
        return RestAdapter.decode(prefs.getString("DESIGNATION", ""));
    }


    public List<GpDetail> getGpDetails() {

        String json;
        json = RestAdapter.decode(prefs.getString("GPDETAILS", ""));
        h_2 gson;
        gson = new h_2();
        Type type = new DetailsListType().b;
        StringReader reader;
        reader = new StringReader(json);
        e7.a_2 jsonReader = new e7.a_2(reader);
        // This turns false only once the first peek succeeds, which decides how EOF is treated.
        boolean isEmpty = true;
        jsonReader.k = true;
        Object object;
        try {
            jsonReader.f0();
            isEmpty = false;
            object = gson.b(new d7.a_2<>(type)).a(jsonReader);
        } catch (EOFException e) {
            // an empty document yields null; a truncated one is a syntax error
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            object = null;
        } catch (IllegalStateException e) {
            throw new JsonSyntaxException(e);

        } catch (IOException e) {
            throw new JsonSyntaxException(e);
        } catch (AssertionError e) {
            // The error is rethrown with a prefixed message, and the original is kept as its
            // cause.
            throw new AssertionError("AssertionError (GSON 2.8.5): " + e.getMessage(), e);
        } finally {
            // k is set back to false on every path, including failures.
            jsonReader.k = false;
        }
        // A parsed list must be followed by nothing; trailing input raises JsonIOException.
        if (object != null) {
            try {
                // 10 marks the end of the document
                if (jsonReader.f0() != 10) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }

        // This is an unchecked cast. An empty stored document returns null.
        return (List<GpDetail>) object;
    }

    public String getRegisteredImage1() {
        return RestAdapter.decode(prefs.getString("RegisteredImage1", ""));
    }

    public String getSession() {
        return RestAdapter.decode(prefs.getString("session", ""));
    }

    public String getVersion() {
        return RestAdapter.decode(prefs.getString("VERSION", ""));
    }

    public String getUsername() {
        return RestAdapter.decode(prefs.getString("username", ""));
    }


    /**
     * The format is a space and then ", value" per entry: {0.5f, 1.0f} stores " , 0.5, 1.0". An
     * empty array stores " ".
     */
    public void saveRegisteredImage1(final float[] data) {
        String str;
        str = " ";
        for (int index = 0; index < data.length; index++) {

            str += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(str);
        editor.putString("RegisteredImage1", encoded).commit();
    }

    /**
     * Same format as saveRegisteredImage1, under key RegisteredImage2.
     */
    public void saveRegisteredImage2(final float[] data) {
        String str;
        str = " ";
        for (int index = 0; index < data.length; index++) {

            str += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(str);
        editor.putString("RegisteredImage2", encoded).commit();
    }

    /**
     * Same format as saveRegisteredImage1, under key RegisteredImage3.
     */
    public void saveRegisteredImage3(final float[] data) {
        String str;
        str = " ";
        for (int index = 0; index < data.length; index++) {

            str += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(str);
        editor.putString("RegisteredImage3", encoded).commit();
    }
}
