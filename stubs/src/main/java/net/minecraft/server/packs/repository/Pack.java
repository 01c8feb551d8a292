// Stand-in for Minecraft's Pack (the host's, not the mod's): one data pack found by a repository source.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final PackSelectionConfig selection;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.type = type;
        this.selection = selection;
    }

    /** Checks pack.mcmeta; null when the pack has none or it has no "pack" section. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) {
        Path meta = resources.openPrimary(location).getRootResource("pack.mcmeta");
        if (meta == null) {
            return null;
        }
        try {
            JsonObject pack = JsonParser.parseString(Files.readString(meta)).getAsJsonObject().getAsJsonObject("pack");
            // Only the presence of a "pack" section is checked. Minecraft also reads its
            // description, pack format and features.
            return pack == null ? null : new Pack(location, resources, type, selection);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public boolean isRequired() {
        return selection.required();
    }

    public PathPackResources open() {
        return resources.openPrimary(location);
    }

    public enum Position {
        TOP, BOTTOM
    }

    public interface ResourcesSupplier {
        PathPackResources openPrimary(PackLocationInfo location);
    }
}
