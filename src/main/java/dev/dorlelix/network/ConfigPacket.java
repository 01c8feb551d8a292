package dev.dorlelix.network;

import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.mining.PlayerShapes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the server's effective vein-mining rules to the client as a JSON snapshot of
 * the live {@link DorleLixConfig}. Sent on join.
 *
 * <p>Optionally carries {@code openScreen}: when set, the client additionally opens the
 * config screen.</p>
 */
@SuppressWarnings("PMD.DataClass") // a packet's wire payload is inherently a data carrier
public final class ConfigPacket {

    /**
     * Shared cap for writing and reading the rules string. Encode and decode must use the same
     * value.
     */
    private static final int MAX_LENGTH = 32767;

    /** JSON of the server's effective rules. */
    public final String json;
    /** Also open the config screen on the receiving client. */
    public final boolean openScreen;

    public ConfigPacket(String json) {
        this(json, false);
    }

    public ConfigPacket(String json, boolean openScreen) {
        this.json = json;
        this.openScreen = openScreen;
    }

    /**
     * The routine rules sync, {@code openScreen} false. The rules are rendered for
     * whether this player may manage them.
     */
    public static ConfigPacket ofLocalRules(ServerPlayer player) {
        // The manage permission is checked per player at send time, so two players may receive
        // different JSON.
        return new ConfigPacket(DorleLixConfig.rulesAsJson(PlayerShapes.mayManage(player)), false);
    }

    /**
     * A rules snapshot that also asks the receiving client to open its config screen.
     * The rules are rendered for whether this player may manage them.
     */
    public static ConfigPacket ofOpenConfig(ServerPlayer player) {
        return new ConfigPacket(DorleLixConfig.rulesAsJson(PlayerShapes.mayManage(player)), true);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(json, MAX_LENGTH);
        // The flag must follow the string. Decode reads the fields in this order.
        buf.writeBoolean(openScreen);
    }

    public static ConfigPacket decode(FriendlyByteBuf buf) {
        // The flag is optional on read, so a packet that holds only the string still decodes.
        String json = buf.readUtf(MAX_LENGTH);
        // The flag rides after the rules string; a packet ending there means
        // "no screen to open", not a protocol error.
        boolean openScreen = buf.isReadable() && buf.readBoolean();
        return new ConfigPacket(json, openScreen);
    }

    /** Applies the rules on the client and opens the screen when asked. */
    public void handle() {
        // Rules are applied before the screen opens, so the screen shows the rules just received.
        DorleLixConfig.acceptServerRules(json);
        if (openScreen) {
            DorleLixClient.openConfigScreen();
        }
    }
}
