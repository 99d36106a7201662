/*
 * Shared network helpers: reflection-based JSON mapping, HTTP POST transport and checks for
 * optional classes. toJson serialises an outgoing object from its declared non-null fields.
 * postJson may encrypt it with CryptoUtils, and postRaw sends it and returns the response body or
 * throws NetworkException. newFromJson turns incoming JSON into an object through fillFields and
 * convertValue, recursing for nested objects. The class-presence checks let callers detect
 * optional runtime libraries without linking against them.
 */
package sdk.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import _sg.config.SdkConfig;
import _sg.exception.NetworkException;

public class NetworkHelper {
    public static boolean classExists(String name) {
        try {
            // forName with one argument also initialises the class, so a class that is present
            // runs its static initialiser here.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    public static boolean hasWebView() {
        return classExists("com.tencent.smtt.sdk.WebView");
    }

    public static boolean hasGameEngine() {
        // Both classes must load for the engine to count as present.
        return classExists("engine.GsManager") && classExists("engine.GsVM");
    }

    /**
     * Converts a raw JSON value to the field's type through its string form. For example, the JSON
     * number 5 becomes "5" and then Integer 5 for an int field. A non-numeric string for a numeric
     * field throws NumberFormatException, which fillFields catches.
     */
    public static Object convertValue(Object target, Field field, Object value) {
        if (field.getType() == String.class) {
            return String.valueOf(value);
        } else if (field.getType() == Integer.class || field.getType() == int.class) {
            return Integer.valueOf(String.valueOf(value));
        } else if (field.getType() == Long.class || field.getType() == long.class) {
            return Long.valueOf(String.valueOf(value));
        } else if (field.getType() == Float.class || field.getType() == float.class) {
            return Float.valueOf(String.valueOf(value));
        } else if (field.getType() == Double.class || field.getType() == double.class) {
            return Double.valueOf(String.valueOf(value));
        } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
            return Boolean.valueOf(String.valueOf(value));
        } else if (field.getGenericType() instanceof TypeVariable) {
            Type genericSuperclass = target.getClass().getGenericSuperclass();
            if (genericSuperclass instanceof ParameterizedType) {
                Type type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
                if (type != String.class)
                    return newFromJson((Class) type, value.toString());
                else
                    return value;
            }
        }
        // Fields of type Object keep the raw value. This includes type-variable fields whose
        // superclass is not parameterised, since their erasure is usually Object. Any other type
        // is parsed as a nested object from the value's string form.
        if (field.getType() == Object.class) {
            return value;
        } else {
            return newFromJson(field.getType(), String.valueOf(value));
        }
    }

    /**
     * Fills obj from json, one class level at a time, starting at cls and stopping at Object; the
     * JSON is parsed again at each level. Any exception, such as a bad number, skips the remaining
     * fields and superclasses and leaves the object partly filled.
     */
    public static void fillFields(Object obj, Class<?> cls, String json) {
        if (cls == Object.class) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                if (jsonObject.has(f.getName())) {
                    f.set(obj, convertValue(obj, f, jsonObject.get(f.getName())));
                }
            }
            // Superclass fields are filled after subclass fields, so fields declared in a parent
            // class are set as well.
            fillFields(obj, cls.getSuperclass(), json);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static <T> T newFromJson(Class<T> type, String json) {
        try {
            // The type needs a public no-argument constructor; without one the exception is logged
            // and null is returned.
            T t = type.getConstructor().newInstance();
            fillFields(t, type, json);
            return t;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public static void runJs(String str) {
        try {
            // The bridge class is looked up by name and its method called statically, so this only
            // works when that class is loaded. Failures are logged, not thrown.
            Class ins = Class.forName("layaair.game.browser.ConchJNI");
            Method method = ins.getMethod("RunJS", String.class);
            method.invoke(null, str);
        } catch (Exception e) {
            ErrorLogger.logError(Log.getStackTraceString(e));
        }
    }

    public static String postJson(String link, Object obj) throws NetworkException {
        String to = toJson(obj);
        // encrypt returns null on any cipher failure, and that case becomes a NetworkException
        // instead of an empty post. The body is Base64 text, hence text/plain.
        to = CryptoUtils.encrypt(to);
        if (to == null) {
            throw new NetworkException(new Throwable("to post is null"));
        }
        return postRaw(link, to, "text/plain");
    }

    /**
     * Reads a whole asset into a UTF-8 string in 1 KB chunks. A read failure becomes an unchecked
     * RuntimeException, and the finally block closes the stream either way.
     */
    public static String readAsset(Context context, String str) {
        AssetManager assets = context.getAssets();
        String result = "";
        InputStream inputStream = null;
        try {
            try {
                inputStream = assets.open(str);
                int read;
                ByteArrayOutputStream outputs = new ByteArrayOutputStream();
                int bufSize = 1024;
                byte[] buf = new byte[bufSize];
                while ((read = inputStream.read(buf)) != -1) {
                    outputs.write(buf, 0, read);
                }
                result = new String(outputs.toByteArray(), "utf-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean hasSdkClass() {
        return classExists(SdkConfig.sdkClassName);
    }

    /**
     * Posts raw as UTF-8 and returns the body with "\r\n" after every line, so a body of "ok"
     * comes back as "ok\r\n". Any status other than 200, and any IOException, is thrown as
     * NetworkException.
     */
    public static String postRaw(String link, String raw, String contentType) throws NetworkException {
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        String result = "";

        String between = "--> ";
        String closing = "<--- ";
        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Allows 6 seconds to connect and 10 seconds for each read.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", contentType);
            outputStream = conn.getOutputStream();
            DebugLogger.log(between + raw + ", url: " + link);
            outputStream.write(raw.getBytes(StandardCharsets.UTF_8));
            int resultCode = conn.getResponseCode();
            // Only exactly 200 is treated as success; other 2xx codes throw.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\r\n");
                }
                result = stringBuilder.toString();
            } else {
                conn.disconnect();
                throw new NetworkException(new Exception("response code is not 200"));
            }
        } catch (IOException e) {
            if (conn != null) conn.disconnect();
            throw new NetworkException(e);
        }
        // Only the 200 path reaches this point, so reader has been assigned.
        try {
            reader.close();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        conn.disconnect();
        DebugLogger.log(closing + result + ", url: " + link);
        return result;
    }

    /**
     * Builds a flat JSON object from the object's own declared fields, leaving out nulls and
     * inherited fields. Strings are escaped with JSONObject.quote, and other values are appended
     * through toString. For example: {"id":3,"name":"a"}.
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            return "{}";
        }
        StringBuilder json = new StringBuilder("{");
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                Object value = f.get(obj);
                if (value != null) {
                    // A length above 1 means a member already follows the opening brace, so a
                    // comma goes before each later member.
                    if (json.length() > 1) {
                        json.append(",");
                    }
                    json.append("\"").append(f.getName()).append("\":");
                    if (value instanceof String) {
                        json.append(JSONObject.quote((String) value));
                    } else {
                        json.append(value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return json.append("}").toString();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isBlank(String str) {
        // Only null and "" count as blank; whitespace such as " " does not.
        return str == null || str.isEmpty();
    }
}
