/*
 * Supplies the Deep Harvest pack to every PackRepository built on Fabric. It does this by
 * rewriting the constructor's RepositorySource array argument before the constructor body runs.
 */
package dev.dorlelix.fabric.mixin;

import dev.dorlelix.enchant.DeepHarvest;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Adds the Deep Harvest data pack to the server's pack repository. Forge and NeoForge add it
 * through their AddPackFindersEvent; Fabric has no such event, so the sources are handed through
 * {@link DeepHarvest#withPack} as the repository is built.
 */
@Mixin(PackRepository.class)
public abstract class PackRepositoryMixin {

    /**
     * HEAD with argsOnly targets the constructor's array parameter, so the repository is built
     * from whatever array withPack returns.
     */
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true)
    private static RepositorySource[] dorlelix$addDeepHarvest(RepositorySource[] sources) {
        return DeepHarvest.withPack(sources);
    }
}
