// Stand-in for Minecraft's Language (the host's, not the mod's): en_us translations from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Loads once and only en_us, from every namespace on the class path; Minecraft's instance
     * follows the selected language and is replaced on a resource reload.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load(Language.class.getClassLoader()));
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    private static Map<String, String> load(ClassLoader loader) {
        Map<String, String> table = new HashMap<>();
        try {
            Set<String> namespaces = new TreeSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                namespaces(root).forEach(namespaces::add);
            }
            for (String namespace : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    read(file, table);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the translations", e);
        }
        return table;
    }

    private static Iterable<String> namespaces(URL assets) throws IOException {
        if ("jar".equals(assets.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) assets.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(e -> e.getName().split("/"))
                        .filter(p -> p.length > 2 && p[0].equals("assets")).map(p -> p[1]).distinct().toList();
            }
        }
        try (Stream<Path> dirs = Files.list(Path.of(assets.toURI()))) {
            return dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).toList();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void read(URL file, Map<String, String> table) throws IOException {
        try (InputStream in = file.openStream()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // On a duplicate key the first file read keeps it, while Minecraft's client language
            // lets later resource packs override earlier ones.
            json.entrySet().forEach(e -> table.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        }
    }
}
