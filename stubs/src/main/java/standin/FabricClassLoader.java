// Stand-in for Fabric Loader's Knot class loader (the host's): a game class loader that first boots Mixin with the
// mixin configs named by every fabric.mod.json on the class path, then passes each game class through Mixin.
package standin;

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

public class FabricClassLoader extends GameClassLoader {
    public FabricClassLoader(List<Path> folders, ClassLoader parent) {
        super(folders, "fabric", parent);
        MixinHost.start(mixinConfigs(parent));
    }

    private static List<String> mixinConfigs(ClassLoader loader) {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        // Object entries give only their config here; the environment field, which
                        // Fabric Loader uses to pick client or server configs, is ignored, so
                        // every config loads.
                        configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    @Override
    protected byte[] transform(String name, byte[] bytes) {
        return MixinHost.transform(name, bytes);
    }
}
