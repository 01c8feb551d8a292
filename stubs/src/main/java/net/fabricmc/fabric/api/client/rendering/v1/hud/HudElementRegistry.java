// Stand-in for Fabric API's HudElementRegistry: the mods' HUD layers, painted in order after the vanilla ones.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> LAST = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        if (LAST.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " already added");
    }

    /** Paints every added element in order (called by the host's HUD). */
    public static void renderAll(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        for (HudElement element : LAST.values()) element.render(graphics, tickCounter);
    }
}
