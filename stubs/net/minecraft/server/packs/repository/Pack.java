// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.Pack: a pack whose
// pack.mcmeta was read through its own resources.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class Pack {
    private final String id;
    private final ResourcesSupplier supplier;

    private Pack(String id, ResourcesSupplier supplier) {
        this.id = id;
        this.supplier = supplier;
    }

    /** readMetaAndCreate(id, title, required, supplier, type, position, source): null when pack.mcmeta is unreadable */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier supplier,
                                 PackType type, Position position, PackSource source) {
        try (PackResources resources = supplier.m_247679_(id)) {
            IoSupplier<InputStream> meta = resources.m_8017_("pack.mcmeta");
            if (meta == null) {
                return null;
            }
            try (InputStream in = meta.get()) {
                JsonObject pack = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("pack");
                pack.get("pack_format").getAsInt(); // a pack.mcmeta without a pack_format is unreadable
                // Title, required, type, position and source are dropped, unlike Minecraft's Pack.
                return new Pack(id, supplier);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** getId */
    public String m_10446_() {
        return id;
    }

    /** open */
    public PackResources m_10445_() {
        return supplier.m_247679_(id);
    }

    /** Where a pack goes in the list. */
    public enum Position {
        TOP,
        BOTTOM
    }

    /** Opens a pack's resources. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open(id) */
        PackResources m_247679_(String id);
    }
}
