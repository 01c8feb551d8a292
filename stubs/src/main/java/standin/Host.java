// Stand-in host program (the host's, not the mod's): starts a game of one loader in its own class loader and plays it
// by typed lines. Usage: java standin.Host fabric|forge|neoforge  (config in run/config unless -Dstandin.dir=...).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Host {
    private final Function<String, String> session;
    private final String startup;

    private Host(Function<String, String> session, String startup) {
        this.session = session;
        this.startup = startup;
    }

    /** Starts a game of this loader (a new class loader, mod, server and client) with this config folder. */
    @SuppressWarnings("unchecked")
    public static Host open(String loader, Path configDir) {
        GameClassLoader classes = "fabric".equals(loader)
                ? new FabricClassLoader(ownFolders(), Host.class.getClassLoader())
                : new GameClassLoader(ownFolders(), loader, Host.class.getClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(classes);
        try {
            Object session = Class.forName("standin.Session", true, classes)
                    .getConstructor(String.class, Path.class).newInstance(loader, configDir);
            return new Host((Function<String, String>) session, ((Supplier<String>) session).get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start the " + loader + " game", e.getCause() != null ? e.getCause() : e);
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    /** What the game printed while starting. */
    public String startup() {
        return startup;
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(session.getClass().getClassLoader());
        try {
            return session.apply(line);
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    /** The class folders of the project: folders on the class path, and the one holding this class. */
    static List<Path> ownFolders() {
        Set<Path> folders = new LinkedHashSet<>();
        for (String property : new String[]{"java.class.path", "surefire.test.class.path"}) {
            for (String entry : System.getProperty(property, "").split(File.pathSeparator)) {
                if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) {
                    folders.add(Path.of(entry).toAbsolutePath().normalize());
                }
            }
        }
        try {
            Path self = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(self)) {
                folders.add(self.toAbsolutePath().normalize());
            }
        } catch (Exception e) {
            // no code source: the class path folders are all there is
        }
        return List.copyOf(folders);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java standin.Host fabric|forge|neoforge");
            System.exit(2);
        }
        Host host = open(args[0], Path.of(System.getProperty("standin.dir", "run/config")));
        System.out.print(host.startup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
            }
            System.out.print(host.run(line));
            System.out.flush();
        }
    }
}
