/*
 * Hooks the start of ChunkGenerator's per-entry structure method m_223104_ and asks
 * StructureSuppressor whether this generator should skip the entry's structure. When it should,
 * the callback forces the result to false and ends the call there.
 */
package com.miteza.ash_of_sin_boss_realms.mixin;

import com.miteza.ash_of_sin_boss_realms.world.StructureSuppressor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Hands each natural structure attempt ({@code ChunkGenerator.tryGenerateStructure}) to the
 * {@link StructureSuppressor}; a suppressed structure is not generated.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {
    /**
     * HEAD with cancellable = true lets the callback end the target before any of its body runs.
     * The parameters must match the target's parameter list in order, followed by the
     * CallbackInfoReturnable.
     */
    @Inject(method = "m_223104_", at = @At("HEAD"), cancellable = true)
    private void ash_of_sin_boss_realms$suppressBossStructure(StructureSet.StructureSelectionEntry entry,
            StructureManager structureManager, RegistryAccess registryAccess, RandomState randomState,
            StructureTemplateManager templateManager, long seed, ChunkAccess chunk, ChunkPos chunkPos,
            SectionPos sectionPos, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not a ChunkGenerator at
        // compile time. At runtime this is the generator the method runs on.
        if (StructureSuppressor.shouldSuppress((ChunkGenerator) (Object) this, entry.f_210026_())) {
            // On a cancellable callback, setting a return value also cancels the target, so the
            // caller receives false.
            cir.setReturnValue(false);
        }
    }
}
