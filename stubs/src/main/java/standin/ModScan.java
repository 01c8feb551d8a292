// Stand-in for FML's mod discovery (the host's): reads the mod ids of a mods.toml and finds each mod's @Mod class by
// reading class files with ASM, without loading them, as FML's scan does.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScan {
    /**
     * Only a double-quoted modId value at the start of a line is read here. TOML also allows
     * single-quoted strings, which FML's own TOML parser accepts, so a mod id written that way is
     * never seen by this scan.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private ModScan() {
    }

    /** Mod id to the binary name of its @Mod class, for every mod the toml on the class path declares. */
    static Map<String, String> find(String toml, String modAnnotation) {
        ClassLoader loader = ModScan.class.getClassLoader();
        URL url = loader.getResource(toml);
        if (url == null) throw new IllegalStateException("No " + toml + " on the class path");
        Map<String, String> mods = new LinkedHashMap<>();
        try (InputStream in = url.openStream()) {
            Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) mods.put(m.group(1), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path root : roots(url, toml, loader)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String[] found = modOf(Files.readAllBytes(file), modAnnotation);
                    if (found != null && mods.containsKey(found[0]) && mods.get(found[0]) == null) mods.put(found[0], found[1]);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        mods.forEach((id, name) -> {
            if (name == null) throw new IllegalStateException("No @Mod class found for mod id " + id);
        });
        return mods;
    }

    /** {modId, class name} when the class carries the annotation, else null. */
    private static String[] modOf(byte[] bytes, String modAnnotation) {
        String[] result = new String[2];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                result[1] = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(modAnnotation)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name)) result[0] = (String) value;
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return result[0] == null ? null : result;
    }

    /** The folders to scan: the toml's own root, then the class-path folders (in development classes and resources may lie apart). */
    private static Set<Path> roots(URL toml, String tomlPath, ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        List<URL> urls = new ArrayList<>();
        urls.add(toml);
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) urls.addAll(List.of(u.getURLs()));
        }
        for (URL url : urls) {
            if (!"file".equals(url.getProtocol())) continue;
            try {
                Path path = Path.of(url.toURI());
                if (url == toml) path = Path.of(path.toString().substring(0, path.toString().length() - tomlPath.length()));
                if (Files.isDirectory(path)) roots.add(path);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String property : new String[]{"java.class.path", "surefire.test.class.path"}) {
            for (String entry : System.getProperty(property, "").split(java.io.File.pathSeparator)) {
                if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) roots.add(Path.of(entry));
            }
        }
        return roots;
    }
}
