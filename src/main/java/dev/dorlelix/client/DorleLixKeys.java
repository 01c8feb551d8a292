/*
 * Declares the one hold key, bound by default to the grave accent key and listed under a category
 * keyed by the mod's id; DorleLixClient polls ACTIVATE every tick and handleScroll relies on what
 * that poll read.
 */
package dev.dorlelix.client;

import dev.dorlelix.DorleLix;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's key mappings. Each loader registers every key in {@link #ALL}.
 */
public final class DorleLixKeys {

    /** The controls-screen category the keys are listed under. */
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(DorleLix.id("main"));

    /** Held to mine with the selected shape; while it is held the wheel cycles shapes or steps the size. */
    public static final KeyMapping ACTIVATE = new KeyMapping("key.dorlelix.activate", GLFW.GLFW_KEY_GRAVE_ACCENT, CATEGORY);

    public static final KeyMapping[] ALL = {ACTIVATE};

    private DorleLixKeys() {
    }
}
