// Stand-in of Forge's ModConfig for this project: only what the mod and the stand-in server call.
// load(configDir) reads the TOML file (writing defaults and comments when missing or invalid).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    /**
     * Forge's constructor takes the ModContainer and reads the mod id from it; this stub takes the
     * id as a string.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stand-in: loads configDir/fileName into the spec. A missing file is written with defaults;
     * missing or invalid values are reset to their default and the file is saved back.
     */
    public void load(Path configDir) {
        Path file = configDir.resolve(fileName).toAbsolutePath();
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config folder for " + file, e);
        }
        boolean changed = !Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            try {
                config.load();
            } catch (ParsingException e) {
                backUp(file, e);
                config.clear();
                changed = true;
            }
            for (Map.Entry<List<String>, String> level : spec.getLevelComments().entrySet()) {
                if (!Objects.equals(level.getValue(), config.getComment(level.getKey()))) {
                    config.setComment(level.getKey(), level.getValue());
                    changed = true;
                }
            }
            for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues()) {
                Object raw = config.get(value.getPath());
                if (!value.isValid(raw)) {
                    raw = value.getDefault();
                    removePlainParents(config, value.getPath());
                    config.set(value.getPath(), raw);
                    changed = true;
                }
                String comment = value.getComment();
                if (comment != null && !comment.equals(config.getComment(value.getPath()))) {
                    config.setComment(value.getPath(), comment);
                    changed = true;
                }
                // Each value is loaded once, with no ModConfigEvent.Loading posted on the mod bus
                // and no watching of the file for later edits, as Forge does.
                value.load(raw);
            }
            if (changed) {
                config.save();
            }
        }
    }

    /** Removes plain values sitting where a table of the path is expected, so set() can work. */
    private static void removePlainParents(CommentedFileConfig config, List<String> path) {
        for (int i = 1; i < path.size(); i++) {
            Object parent = config.get(path.subList(0, i));
            if (parent != null && !(parent instanceof Config)) {
                config.remove(path.subList(0, i));
            }
        }
    }

    private static void backUp(Path file, ParsingException cause) {
        Path backup = file.resolveSibling(file.getFileName() + ".bak");
        System.err.println("[ModConfig] Invalid config " + file + ", backed up to " + backup + ": " + cause);
        try {
            Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot back up invalid config " + file, e);
        }
    }
}
