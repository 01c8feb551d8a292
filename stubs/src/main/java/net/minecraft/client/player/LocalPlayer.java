// Stand-in for Minecraft's LocalPlayer (the host's, not the mod's): the client's copy of the player. Here it is a
// view of the one player the server plays (standin.Game.player): every call reads or acts on that player,
// except level(), which is the client's level.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer served;
    private final ClientLevel clientLevel;

    public LocalPlayer(ServerPlayer served, ClientLevel clientLevel) {
        super(clientLevel);
        this.served = served;
        this.clientLevel = clientLevel;
    }

    /** The server's player this one shows. */
    public ServerPlayer served() {
        return served;
    }

    @Override
    public Level level() {
        return clientLevel;
    }

    @Override
    protected ServerPlayer serverSide() {
        return served;
    }

    @Override
    public Inventory getInventory() {
        return served.getInventory();
    }

    @Override
    public ItemStack getMainHandItem() {
        return served.getMainHandItem();
    }

    @Override
    public double getX() {
        return served.getX();
    }

    @Override
    public double getY() {
        return served.getY();
    }

    @Override
    public double getZ() {
        return served.getZ();
    }

    @Override
    public Vec3 position() {
        return served.position();
    }

    @Override
    public BlockPos blockPosition() {
        return served.blockPosition();
    }

    @Override
    public float getYRot() {
        return served.getYRot();
    }

    @Override
    public float getXRot() {
        return served.getXRot();
    }

    @Override
    public float getEyeHeight() {
        return served.getEyeHeight();
    }

    @Override
    public Vec3 getEyePosition() {
        return served.getEyePosition();
    }

    @Override
    public Vec3 getViewVector(float partialTick) {
        return served.getViewVector(partialTick);
    }

    @Override
    public HitResult pick(double range, float partialTick, boolean fluids) {
        return served.pick(range, partialTick, fluids);
    }

    @Override
    public boolean isCreative() {
        return served.isCreative();
    }

    @Override
    public boolean mayBuild() {
        return served.mayBuild();
    }

    @Override
    public Direction getDirection() {
        return served.getDirection();
    }

    @Override
    public Component getName() {
        return served.getName();
    }

    @Override
    public UUID getUUID() {
        return served.getUUID();
    }

    @Override
    public boolean isAlive() {
        return served.isAlive();
    }

    @Override
    public boolean hasCorrectToolForDrops(BlockState state) {
        return served.hasCorrectToolForDrops(state);
    }

    @Override
    public boolean isShiftKeyDown() {
        return served.isShiftKeyDown();
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        // Sets the server's player directly, unlike Minecraft's client, which sends its sneak
        // input to the server.
        served.setShiftKeyDown(down);
    }
}
