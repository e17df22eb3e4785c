/*
 * Reads and writes settings in the default SharedPreferences. Each stored string goes through
 * RestAdapter.decode on read and RestAdapter.encode on write. One shared instance is created
 * lazily by getInstance. Most getters return one decoded string per key, and several getters share
 * a key. getGpDetails also parses the decoded text as a JSON list of GpDetail with Gson. The save
 * methods join a float array into text, encode it and commit it under one of three image keys.
 */
package app.core;

import Interface.RestAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

import model.GpDetail;

public final class PreferenceStore {

    /**
     * Shared by all callers once getInstance has created it.
     */
    public static PreferenceStore instance;
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every save method.
     */
    public final SharedPreferences.Editor editor;

    public PreferenceStore(final SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    /**
     * Synchronized so concurrent first calls create a single instance. The activity is used only
     * on that first call and is ignored afterwards.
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
        Gson gson;
        gson = new Gson();
        Type type = new DetailsListType().getType();
        StringReader reader;
        reader = new StringReader(json);
        JsonReader jsonReader = new JsonReader(reader);
        boolean isEmpty = true;
        // Lenient parsing is on only while the list itself is read.
        jsonReader.setLenient(true);
        Object gpDetails;
        try {
            // peek runs before isEmpty is cleared, so an EOFException here means the text had no
            // content at all.
            jsonReader.peek();
            isEmpty = false;
            gpDetails = gson.getAdapter(TypeToken.get(type)).read(jsonReader);
        } catch (EOFException e) {
            // an empty document yields null; a truncated one is a syntax error
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            gpDetails = null;
        } catch (IllegalStateException e) {
            // Token mismatches, such as an object where the list should start, surface as
            // IllegalStateException and are rethrown as JsonSyntaxException.
            throw new JsonSyntaxException(e);

        } catch (IOException e) {
            throw new JsonSyntaxException(e);
        } catch (AssertionError e) {
            // Rethrown with a prefixed message that keeps the original as the cause.
            throw new AssertionError("AssertionError (GSON 2.8.5): " + e.getMessage(), e);
        } finally {
            // Lenient is set back to false on every path, including failures.
            jsonReader.setLenient(false);
        }
        // Only after a value was read, this checks that nothing follows the list. Lenient mode is
        // already off by then, so stray trailing text is rejected.
        if (gpDetails != null) {
            try {
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }

        // Unchecked cast. The result is null when the stored text is empty.
        return (List<GpDetail>) gpDetails;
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
     * Reads the same "username" key as getUsername.
     */
    public String getUserName() {
        return RestAdapter.decode(prefs.getString("username", ""));
    }

    public String getUserCode() {
        // getUserCode, getSubLoginId and getEmployeeId all read the same "user_id" key.
        return RestAdapter.decode(prefs.getString("user_id", ""));
    }

    public String getSubLoginId() {
        return RestAdapter.decode(prefs.getString("user_id", ""));
    }

    public String getEmployeeId() {
        return RestAdapter.decode(prefs.getString("user_id", ""));
    }

    public String getLoginFirstImage() {
        // Reads the same key as getRegisteredImage1.
        return RestAdapter.decode(prefs.getString("RegisteredImage1", ""));
    }


    public void saveRegisteredImage1(final float[] data) {
        String serialized;
        // The text starts with a space and each value adds ", " first. For example, {1.0, 2.5}
        // becomes " , 1.0, 2.5", and an empty array becomes " ".
        serialized = " ";
        for (int index = 0; index < data.length; index++) {

            serialized += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(serialized);
        // commit writes synchronously, and its boolean result is not checked.
        editor.putString("RegisteredImage1", encoded).commit();
    }

    public void saveRegisteredImage2(final float[] data) {
        String serialized;
        serialized = " ";
        for (int index = 0; index < data.length; index++) {

            serialized += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(serialized);
        // Same format as image 1, stored under its own key.
        editor.putString("RegisteredImage2", encoded).commit();
    }

    public void saveRegisteredImage3(final float[] data) {
        String serialized;
        serialized = " ";
        for (int index = 0; index < data.length; index++) {

            serialized += ", " + String.valueOf(data[index]);
        }
        String encoded;
        encoded = RestAdapter.encode(serialized);
        // Same format again, under the third key.
        editor.putString("RegisteredImage3", encoded).commit();
    }
}
