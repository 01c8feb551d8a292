/*
 * Wraps one game run on a Host for a given loader, with a config folder owned by the caller.
 * Command lines go to Host.run and their printed text comes back. The two config files are read
 * fresh from that folder on each call, and the static helpers pull numbers and block ids out of
 * the printed text.
 */
package dev.dorlelix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Host;

// One game of the stand-in host, played in process under one loader with its own config folder.
final class Play {
    /** Holding a fresh iron pickaxe at (2, 64, 6), aiming at the top of (2, 62, 2), the mod's key down. */
    static final String[] AIM = {"give iron_pickaxe", "pos 2 64 6", "look 2 62 2 up", "key activate down", "tick"};

    /**
     * Both the config files and anything the tests render go here.
     */
    final Path dir;
    private final Host host;

    private Play(String loader, Path dir) {
        this.dir = dir;
        this.host = Host.open(loader, dir);
    }

    static Play open(String loader, Path dir) {
        return new Play(loader, dir);
    }

    /** Writes the player's own settings (dorlelix-client.json) before the game starts. */
    static Play open(String loader, Path dir, String clientJson) {
        // Written before Host.open so the game finds these settings when it starts.
        try {
            Files.writeString(dir.resolve("dorlelix-client.json"), clientJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Play(loader, dir);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // The outputs are joined without separators, in the order the lines ran.
            out.append(host.run(line));
        }
        return out.toString();
    }

    /** A config file as text. */
    String file(String name) {
        try {
            // A missing file surfaces as an UncheckedIOException, so a test reading config that
            // was never saved fails at once.
            return Files.readString(dir.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The saved server rules. */
    JsonObject rules() {
        // Parsed anew on each call, so it always reflects the latest save.
        return JsonParser.parseString(file("dorlelix-server.json")).getAsJsonObject();
    }

    /** The saved client settings. */
    JsonObject client() {
        return JsonParser.parseString(file("dorlelix-client.json")).getAsJsonObject();
    }

    /** The block at a position, by `show`: its id, or "air". */
    String block(int x, int y, int z) {
        // show is given the same corner twice, so it covers exactly one block.
        String out = run("show " + x + " " + y + " " + z + " " + x + " " + y + " " + z);
        Matcher m = Pattern.compile("A = (\\S+)").matcher(out);
        // When the report has no "A = " entry, the block is taken to be air.
        return m.find() ? m.group(1) : "air";
    }

    /** The first number a pattern with one group finds in the text. */
    static int number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            // Fails the test with the whole text, so the output that did not match is visible.
            throw new AssertionError("no match for " + regex + " in:\n" + text);
        }
        return Integer.parseInt(m.group(1));
    }

    /** How many blocks a `break` line reports broken. */
    static int broken(String out) {
        // Reads the count from the first "broken N block" phrase in the output.
        return number(out, "broken (\\d+) block");
    }
}
