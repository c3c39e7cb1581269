package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The stand-in server's data files (standin/api/data/&lt;name&gt;.json), read afresh on each use. */
final class Data {

    private Data() {
    }

    static JsonElement read(String name) {
        String path = "/standin/api/data/" + name + ".json";
        try (InputStream in = Data.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("no data file " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the data file at this path below data/, or null when there is none. */
    static byte[] bytes(String path) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("/standin/api/data/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    static JsonObject object(String name) {
        return read(name).getAsJsonObject();
    }
}
