// Stand-in for Forge's FMLJavaModLoadingContext: handed to a mod's constructor.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    /**
     * Forge also offers a static get() for the current context; this stub can only be built with a
     * container.
     */
    public FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** Registers a config, loaded from config/<fileName>. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        container.addConfig(new ModConfig(type, spec, container.getModId(), fileName));
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
