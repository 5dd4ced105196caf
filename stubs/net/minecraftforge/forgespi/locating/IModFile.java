// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The folder or jar the mod was found in. */
    Path getFilePath();
}
