// Stand-in for Forge's net.minecraftforge.forgespi.language.IModFileInfo.
package net.minecraftforge.forgespi.language;

import java.util.List;

import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Forge's interface declares more methods than these two.
 */
public interface IModFileInfo {
    IModFile getFile();

    List<IModInfo> getMods();
}
