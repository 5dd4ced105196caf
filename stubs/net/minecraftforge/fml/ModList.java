// Stand-in for Forge's net.minecraftforge.fml.ModList: the mods the stand-in server found.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static ModList instance = new ModList(List.of());

    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = mods;
    }

    public static ModList get() {
        return instance;
    }

    /** Stand-in helper: set by the server once the mods are found. */
    public static void set(List<ModContainer> mods) {
        instance = new ModList(List.copyOf(mods));
    }

    public List<IModInfo> getMods() {
        return mods.stream().map(ModContainer::getModInfo).toList();
    }

    /** The file of a mod, or null for an id with no file (such as minecraft and forge here). */
    public IModFileInfo getModFileById(String modId) {
        return getModContainerById(modId).map(c -> c.getModInfo().getOwningFile()).orElse(null);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    /** Stand-in helper: the loaded mods. */
    public List<ModContainer> containers() {
        return mods;
    }
}
