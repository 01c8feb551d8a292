// Stand-in host (the host's, not the mod's): the class loader a game runs in. The project's own class folders are
// loaded child-first, so each game gets its own copy of the mod and the stand-ins; the other two loaders' packages
// are hidden, as a real game of one loader has none of them; libraries come from the parent.
package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final List<Path> folders;
    private final List<String> hidden;

    public GameClassLoader(List<Path> folders, String loader, ClassLoader parent) {
        super("game-" + loader, parent);
        this.folders = List.copyOf(folders);
        this.hidden = hiddenPackages(loader);
    }

    /** The package prefixes a game of this loader must not see. */
    public static List<String> hiddenPackages(String loader) {
        return switch (loader) {
            case "fabric" -> List.of("net.minecraftforge.", "net.neoforged.fml.", "net.neoforged.neoforge.", "net.neoforged.api.");
            case "forge" -> List.of("net.fabricmc.", "com.terraformersmc.", "net.neoforged.fml.", "net.neoforged.neoforge.");
            case "neoforge" -> List.of("net.fabricmc.", "com.terraformersmc.", "net.minecraftforge.");
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric, forge or neoforge)");
        };
    }

    /** Whether a class (dotted) or resource (slashed) name lies in a hidden package. */
    protected boolean isHidden(String name) {
        String dotted = name.replace('/', '.');
        for (String prefix : hidden) {
            if (dotted.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Hook for subclasses: the bytes of a class about to be defined from the project's folders. */
    protected byte[] transform(String name, byte[] bytes) {
        return bytes;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (isHidden(name)) {
                    throw new ClassNotFoundException(name + " (not part of a " + getName() + " game)");
                }
                Path file = own(name.replace('.', '/') + ".class");
                if (file != null && !name.startsWith("java.")) {
                    try {
                        byte[] bytes = transform(name, Files.readAllBytes(file));
                        c = defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                } else {
                    c = getParent().loadClass(name);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The file in the project's folders, or null. */
    private Path own(String resource) {
        for (Path folder : folders) {
            Path file = folder.resolve(resource);
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    @Override
    public URL getResource(String name) {
        if (isHidden(name)) {
            return null;
        }
        Path file = own(name);
        if (file == null) {
            file = ownDirectory(name);
        }
        return file != null ? url(file) : getParent().getResource(name);
    }

    private Path ownDirectory(String name) {
        for (Path folder : folders) {
            if (!name.isEmpty() && Files.isDirectory(folder.resolve(name))) {
                return folder.resolve(name);
            }
        }
        return null;
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> urls = new ArrayList<>();
        if (isHidden(name)) {
            return Collections.emptyEnumeration();
        }
        for (Path folder : folders) {
            if (!name.isEmpty() && Files.exists(folder.resolve(name))) {
                urls.add(url(folder.resolve(name)));
            }
        }
        for (URL url : Collections.list(getParent().getResources(name))) {
            if (!isOwn(url)) {
                urls.add(url);
            }
        }
        return Collections.enumeration(urls);
    }

    private boolean isOwn(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return false;
        }
        try {
            Path path = Path.of(url.toURI()).toAbsolutePath().normalize();
            return folders.stream().anyMatch(f -> path.startsWith(f.toAbsolutePath().normalize()));
        } catch (Exception e) {
            return false;
        }
    }

    private static URL url(Path file) {
        try {
            return file.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
