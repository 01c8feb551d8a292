// Stand-in host (the host's, not the mod's): the client's console lines — keys, sneak, the wheel, ticks,
// the mod's screens and frames saved as PNG. Session hands it every line it does not know.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class ClientConsole {
    private static final long WINDOW = 1L;

    private ClientConsole() {
    }

    /** Runs one client line; false when the line is not a client line. */
    public static boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        Minecraft mc = Minecraft.getInstance();
        PrintStream out = Game.out;
        try {
            switch (w[0]) {
                case "key" -> key(mc, out, arg(w, 1), downUp(arg(w, 2)));
                case "press" -> press(mc, out, arg(w, 1));
                case "sneak" -> sneak(mc, out, onOff(arg(w, 1)));
                case "scroll" -> scroll(mc, out, Double.parseDouble(arg(w, 1)));
                case "tick" -> tick(mc, out, w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "modconfig" -> modconfig(mc, out);
                case "screen" -> screen(mc, out);
                case "click" -> click(mc, out, num(w, 1), num(w, 2), w.length > 3 ? button(w[3]) : GLFW.GLFW_MOUSE_BUTTON_LEFT);
                case "drag" -> drag(mc, out, num(w, 1), num(w, 2), num(w, 3), num(w, 4));
                case "wheel" -> wheel(mc, out, num(w, 1), num(w, 2), num(w, 3));
                case "type" -> type(mc, out, line.trim().length() > 4 ? line.trim().substring(5) : "");
                case "keypress" -> keypress(mc, out, arg(w, 1));
                case "frame" -> frame(mc, out, arg(w, 1));
                default -> {
                    return false;
                }
            }
        } catch (IllegalArgumentException e) {
            out.println("error: " + e.getMessage());
        }
        return true;
    }

    // ---------------------------------------------------------------- keys, sneak, wheel, ticks

    private static void key(Minecraft mc, PrintStream out, String name, boolean down) {
        KeyMapping key = findKey(mc, name);
        key.setDown(down);
        out.println("key " + key.getName() + (down ? " down" : " up"));
    }

    /** A press as a player makes it: the key goes down, one client tick runs, the key comes up. */
    private static void press(Minecraft mc, PrintStream out, String name) {
        KeyMapping key = findKey(mc, name);
        key.setDown(true);
        out.println("key " + key.getName() + " pressed");
        tick(mc, out, 1);
        key.setDown(false);
    }

    private static KeyMapping findKey(Minecraft mc, String name) {
        List<KeyMapping> keys = new ArrayList<>(LoaderHooks.keyMappings());
        keys.add(mc.options.keyShift);
        for (KeyMapping key : keys) {
            String full = key.getName();
            if (full.equalsIgnoreCase(name) || full.substring(full.lastIndexOf('.') + 1).equalsIgnoreCase(name)) {
                return key;
            }
        }
        List<String> names = keys.stream().map(KeyMapping::getName).toList();
        throw new IllegalArgumentException("no key mapping " + name + " (registered: " + names + ")");
    }

    private static void sneak(Minecraft mc, PrintStream out, boolean on) {
        mc.options.keyShift.setDown(on);
        if (Game.player != null) {
            Game.player.setShiftKeyDown(on);
        }
        out.println("sneak " + (on ? "on" : "off"));
    }

    private static void scroll(Minecraft mc, PrintStream out, double dy) {
        if (mc.player == null) {
            throw new IllegalArgumentException("not in a world");
        }
        int before = mc.player.getInventory().getSelectedSlot();
        mc.mouseHandler.onScroll(WINDOW, 0, dy);
        int after = mc.player.getInventory().getSelectedSlot();
        out.println("scroll " + dy + ": " + (before == after ? "hotbar stays at slot " + after
                : "hotbar slot " + before + " -> " + after));
    }

    /** N game ticks: the client's (crosshair, then the loader's client tick) and then the server's. */
    static void tick(Minecraft mc, PrintStream out, int n) {
        for (int i = 0; i < n; i++) {
            mc.gameRenderer.pick(1.0F);
            LoaderHooks.clientTick();
            if (Game.server != null) {
                Game.server.tickServer();
            }
        }
        out.println("ticked " + n + (Game.server != null ? " (server tick " + Game.server.getTickCount() + ")" : ""));
    }

    // ---------------------------------------------------------------- screens

    private static void modconfig(Minecraft mc, PrintStream out) {
        Screen screen = LoaderHooks.configScreen(mc.screen);
        if (screen == null) {
            out.println("the mod list offers no config screen");
            return;
        }
        mc.gui.setScreen(screen);
        out.println("opened " + describe(screen));
    }

    private static void screen(Minecraft mc, PrintStream out) {
        Screen screen = mc.screen;
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        GuiGraphicsExtractor graphics = draw(mc, screen);
        out.println(describe(screen));
        printText(out, graphics);
        if (screen.getFocused() instanceof EditBox box) {
            out.println("focused text box: \"" + box.getValue() + "\"");
        }
    }

    private static void click(Minecraft mc, PrintStream out, double x, double y, int button) {
        Screen screen = openScreen(mc);
        mc.mouseHandler.onMove(WINDOW, x, y);
        mc.mouseHandler.onButton(WINDOW, button, GLFW.GLFW_PRESS);
        mc.mouseHandler.onButton(WINDOW, button, GLFW.GLFW_RELEASE);
        out.println((button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? "right" : "left") + " click at " + (int) x + "," + (int) y
                + " on " + screen.getClass().getSimpleName() + after(mc, screen));
    }

    /** Presses at the start, moves in small steps to the end, and lets go there. */
    private static void drag(Minecraft mc, PrintStream out, double x1, double y1, double x2, double y2) {
        Screen screen = openScreen(mc);
        mc.mouseHandler.onMove(WINDOW, x1, y1);
        mc.mouseHandler.onButton(WINDOW, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 2));
        for (int i = 1; i <= steps; i++) {
            mc.mouseHandler.onMove(WINDOW, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        mc.mouseHandler.onButton(WINDOW, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        out.println("dragged " + (int) x1 + "," + (int) y1 + " -> " + (int) x2 + "," + (int) y2 + " on "
                + screen.getClass().getSimpleName() + after(mc, screen));
    }

    private static void wheel(Minecraft mc, PrintStream out, double x, double y, double dy) {
        Screen screen = openScreen(mc);
        mc.mouseHandler.onMove(WINDOW, x, y);
        mc.mouseHandler.onScroll(WINDOW, 0, dy);
        out.println("wheel " + dy + " at " + (int) x + "," + (int) y + " on " + screen.getClass().getSimpleName()
                + after(mc, screen));
    }

    private static void type(Minecraft mc, PrintStream out, String text) {
        Screen screen = openScreen(mc);
        int taken = 0;
        for (char c : text.toCharArray()) {
            if (screen.charTyped(c)) {
                taken++;
            }
        }
        out.println("typed " + taken + "/" + text.length() + " characters"
                + (screen.getFocused() instanceof EditBox box ? "; text box: \"" + box.getValue() + "\"" : "; no text box focused"));
    }

    private static void keypress(Minecraft mc, PrintStream out, String name) {
        Screen screen = openScreen(mc);
        int code = switch (name.toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter", "return" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("unknown key " + name
                    + " (escape, enter, backspace, delete, tab, left, right, up, down, home, end)");
        };
        boolean handled = screen.keyPressed(new KeyEvent(code));
        out.println("key " + name + (handled ? " handled" : " ignored") + " by " + screen.getClass().getSimpleName()
                + after(mc, screen));
    }

    private static Screen openScreen(Minecraft mc) {
        if (mc.screen == null) {
            throw new IllegalArgumentException("no screen open");
        }
        return mc.screen;
    }

    /** What changed: another screen, sounds played. */
    private static String after(Minecraft mc, Screen before) {
        StringBuilder s = new StringBuilder();
        if (mc.screen != before) {
            s.append("; now ").append(mc.screen == null ? "no screen" : describe(mc.screen));
        }
        for (String sound : mc.getSoundManager().takePlayed()) {
            s.append("; sound ").append(sound);
        }
        return s.toString();
    }

    private static String describe(Screen screen) {
        return screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    private static GuiGraphicsExtractor draw(Minecraft mc, Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        screen.extractRenderState(graphics, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 0F);
        if (!graphics.scissorsClosed()) {
            Game.out.println("warning: the screen left a scissor open");
        }
        return graphics;
    }

    /** The drawn text a row at a time (runs on one line, left to right). */
    private static void printText(PrintStream out, GuiGraphicsExtractor graphics) {
        Map<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
        for (GuiGraphicsExtractor.Text t : graphics.texts()) {
            rows.computeIfAbsent(t.y(), y -> new TreeMap<>()).merge(t.x(), t.text(), (a, b) -> b);
        }
        rows.forEach((y, row) -> out.println(String.format("  %3d | %s", y, String.join("  ", row.values()))));
    }

    // ---------------------------------------------------------------- frames

    /** The open screen, or the world frame: the HUD layers and the level geometry (counted, not drawn). */
    private static void frame(Minecraft mc, PrintStream out, String file) {
        Path path = Path.of(file);
        GuiGraphicsExtractor graphics;
        if (mc.screen != null) {
            graphics = draw(mc, mc.screen);
            out.println("frame " + path + ": " + describe(mc.screen));
        } else {
            mc.gameRenderer.pick(1.0F);
            graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
            graphics.fill(0, 0, Gui.WIDTH, Gui.HEIGHT / 2, 0xFF78A7FF);
            graphics.fill(0, Gui.HEIGHT / 2, Gui.WIDTH, Gui.HEIGHT, 0xFF5B4A3A);
            SubmitNodeStorage collector = new SubmitNodeStorage();
            PoseStack pose = new PoseStack();
            LoaderHooks.renderLevel(collector, pose);
            if (!pose.isEmpty()) {
                out.println("warning: the level pass left a pose pushed");
            }
            LoaderHooks.renderHud(graphics);
            if (!graphics.scissorsClosed()) {
                out.println("warning: the HUD left a scissor open");
            }
            out.println("frame " + path + ": world, crosshair " + crosshair(mc));
            printText(out, graphics);
            Map<RenderType, SubmitNodeStorage.Batch> batches = collector.batches();
            if (batches.isEmpty()) {
                out.println("preview: nothing submitted");
            }
            // The posed vertices are camera-relative; adding the camera back gives where they stand in the world.
            Vec3 camera = mc.gameRenderer.mainCamera().position();
            batches.forEach((type, b) -> out.println("preview: " + b.vertices() + " vertices in " + type
                    + String.format(Locale.ROOT, ", world box %.2f %.2f %.2f to %.2f %.2f %.2f",
                    b.min()[0] + camera.x, b.min()[1] + camera.y, b.min()[2] + camera.z,
                    b.max()[0] + camera.x, b.max()[1] + camera.y, b.max()[2] + camera.z)));
        }
        try {
            graphics.save(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("could not write " + path + ": " + e.getMessage());
        }
    }

    private static String crosshair(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            return "on " + block.getBlockPos() + " " + block.getDirection();
        }
        return "on nothing";
    }

    // ---------------------------------------------------------------- arguments

    private static String arg(String[] w, int i) {
        if (w.length <= i) {
            throw new IllegalArgumentException("missing argument " + i + " for " + w[0]);
        }
        return w[i];
    }

    private static double num(String[] w, int i) {
        return Double.parseDouble(arg(w, i));
    }

    private static boolean downUp(String s) {
        return switch (s) {
            case "down" -> true;
            case "up" -> false;
            default -> throw new IllegalArgumentException("expected down or up, got " + s);
        };
    }

    private static boolean onOff(String s) {
        return switch (s) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("expected on or off, got " + s);
        };
    }

    private static int button(String s) {
        return switch (s) {
            case "left" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            case "right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            default -> throw new IllegalArgumentException("expected left or right, got " + s);
        };
    }
}
