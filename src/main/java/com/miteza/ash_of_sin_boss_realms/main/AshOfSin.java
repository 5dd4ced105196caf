package com.miteza.ash_of_sin_boss_realms.main;

import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.event.ModEventHandlers;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entry point for Ash Of Sin: Boss Realms.
 *
 * <p>The dimension / dimension_type JSON is generated at runtime from the structures
 * found by {@code BossStructureScanner} and injected into the datapack pipeline by
 * {@link ModEventHandlers}.
 */
@Mod(AshOfSin.MODID)
public class AshOfSin {
    public static final String MODID = "ash_of_sin_boss_realms";

    public AshOfSin(FMLJavaModLoadingContext context) {
        // Common config lives in a subfolder path shared with other ash_of_sin mods.
        context.registerConfig(ModConfig.Type.COMMON, BossRealmsConfig.init(), "ash_of_sin/boss_realms-common.toml");

        // Wire config-driven debug logging into the shared ash_of_sin_lib DebugLogger.
        DebugLogger.addEnabledSupplier(() -> BossRealmsConfig.DEBUG.get());

        // Mod-bus events (dynamic data-pack injection).
        ModEventHandlers.registerModBus(context.getModEventBus());

        // Game-bus events (structure placement, entry gating, spatial dirty tracking).
        MinecraftForge.EVENT_BUS.register(ModEventHandlers.class);
    }
}
