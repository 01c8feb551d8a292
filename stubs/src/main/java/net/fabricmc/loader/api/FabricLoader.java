// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the class path; config folder, loaded mods, entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import standin.Game;

public final class FabricLoader {
    private static FabricLoader instance;
    private final ClassLoader classLoader = FabricLoader.class.getClassLoader();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Path getConfigDir() { return Game.configDir; }

    /** The game and the loader count as mods, as in Fabric; the others are the fabric.mod.json ids found. */
    public boolean isModLoaded(String id) {
        if (List.of("minecraft", "java", "fabricloader", "fabric-api").contains(id)) return true;
        return mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }

    /** Instances of every class each mod names under entrypoints[key], in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // Only a plain class name works here; Fabric also takes Class::member references
                // and other language adapters.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    result.add(type.cast(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    // Fabric reports this as an EntrypointException; this stub throws
                    // IllegalStateException.
                    throw new IllegalStateException("Could not create entrypoint " + name + " of mod " + mod.get("id"), e);
                }
            }
        }
        return result;
    }
}
