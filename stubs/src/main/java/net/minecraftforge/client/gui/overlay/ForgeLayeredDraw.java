// Stand-in for Forge's layered HUD draw: named layers painted in order.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class ForgeLayeredDraw {
    private final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    public ForgeLayeredDraw add(Identifier id, Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("Layer " + id + " already added");
        return this;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers.values()) layer.render(graphics, deltaTracker);
    }
}
