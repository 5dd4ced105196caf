/*
 * Keeps per-dimension boss realm state keyed by dimension path and persists it as NBT under one
 * storage name. get either loads an instance through fromNbt or creates an empty one; the mutators
 * change the maps and call m_77762_ so the change is picked up for saving, and m_7176_ writes each
 * map back as its own list. isInitialized compares the stored mod fingerprint with the current one
 * and drops the placement record on mismatch, so markInitialized has to run after each placement
 * to store the current fingerprint.
 */
package com.miteza.ash_of_sin_boss_realms.world;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * Сохраняемое состояние боссовых реалмов: какие измерения уже инициализированы,
 * с каким центром/радиусом и в какой версии мода, плюс помеченные чанки и сдвиги по Y.
 *
 * <p>Ключ всех таблиц — {@code dim_path} измерения.
 *
 * <p>Хранится в данных overworld под именем {@code "ash_of_sin_boss_realms_init"}.
 */
public final class BossRealmsSavedData extends SavedData {

    /**
     * Storage name passed to get; data saved under another name is not found here.
     */
    private static final String NAME = "ash_of_sin_boss_realms_init";

    /** dim_paths, которые уже инициализированы. */
    private final Set<String> initialized = new HashSet<>();

    /** dim_path -> центр размещения. */
    private final Map<String, BlockPos> centers = new HashMap<>();

    /** dim_path -> радиус размещения. */
    private final Map<String, Integer> radii = new HashMap<>();

    /**
     * dim_path -> версия (отпечаток) мода, при которой измерение инициализировано.
     * Сверяется с текущей в {@link #isInitialized}: при несовпадении запись сбрасывается.
     */
    private final Map<String, String> placedVersions = new HashMap<>();

    /** dim_path -> помеченные чанки (ChunkPos-encoded longs). */
    private final Map<String, Set<Long>> dirtyChunks = new HashMap<>();

    /** dim_path -> сдвиг по Y (dy). */
    private final Map<String, Integer> yShifts = new HashMap<>();

    /** Кэш отпечатка jar-файла мода. */
    private static String fingerprint = null;

    private BossRealmsSavedData() {}

    /**
     * All dimensions' records live in the one instance held by the level passed in; fromNbt is
     * used when saved data exists, the constructor otherwise.
     */
    public static BossRealmsSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                BossRealmsSavedData::fromNbt, BossRealmsSavedData::new, NAME);
    }

    /**
     * Each section after initialized is read only if its key is present, so data saved without
     * centers, dirty, yshifts or versions loads with those maps empty, and entries missing a
     * required key are skipped instead of failing the load.
     */
    private static BossRealmsSavedData fromNbt(CompoundTag tag) {
        BossRealmsSavedData data = new BossRealmsSavedData();
        ListTag list = tag.m_128437_("initialized", 8); // 8 = STRING
        for (int i = 0; i < list.size(); i++) {
            data.initialized.add(list.m_128778_(i));
        }
        if (tag.m_128425_("centers", 9)) {
            ListTag cs = tag.m_128437_("centers", 10);
            for (int i = 0; i < cs.size(); i++) {
                CompoundTag c = cs.m_128728_(i);
                if (c.m_128425_("path", 8) && c.m_128425_("x", 3) && c.m_128425_("y", 3) && c.m_128425_("z", 3)) {
                    data.centers.put(c.m_128461_("path"),
                            new BlockPos(c.m_128451_("x"), c.m_128451_("y"), c.m_128451_("z")));
                    // Радиус может отсутствовать — тогда 0.
                    data.radii.put(c.m_128461_("path"), c.m_128425_("r", 3) ? c.m_128451_("r") : 0);
                }
            }
        }
        if (tag.m_128425_("dirty", 9)) {
            ListTag ds = tag.m_128437_("dirty", 10);
            for (int i = 0; i < ds.size(); i++) {
                CompoundTag d = ds.m_128728_(i);
                if (!d.m_128425_("path", 8) || !d.m_128425_("chunks", 12)) continue;
                Set<Long> set = new HashSet<>();
                // Duplicate longs in the stored array collapse into one set entry.
                for (long l : d.m_128467_("chunks")) set.add(l);
                data.dirtyChunks.put(d.m_128461_("path"), set);
            }
        }
        if (tag.m_128425_("yshifts", 9)) {
            ListTag ys = tag.m_128437_("yshifts", 10);
            for (int i = 0; i < ys.size(); i++) {
                CompoundTag y = ys.m_128728_(i);
                if (y.m_128425_("path", 8) && y.m_128425_("dy", 3)) {
                    data.yShifts.put(y.m_128461_("path"), y.m_128451_("dy"));
                }
            }
        }
        // A dimension listed in initialized but with no version entry keeps a null placed version,
        // which isInitialized treats as a mismatch.
        if (tag.m_128425_("versions", 9)) {
            ListTag vs = tag.m_128437_("versions", 10);
            for (int i = 0; i < vs.size(); i++) {
                CompoundTag v = vs.m_128728_(i);
                if (v.m_128425_("path", 8) && v.m_128425_("version", 8)) {
                    data.placedVersions.put(v.m_128461_("path"), v.m_128461_("version"));
                }
            }
        }
        return data;
    }

    /**
     * Has side effects: on a mismatch it removes the flag, center, radius and version and returns
     * false, while dirty chunks and the Y shift stay. Example: placed under fingerprint A, jar
     * replaced so the current one is B; the first call clears the record, later calls return false
     * at the first check.
     */
    public boolean isInitialized(String dimensionPath) {
        if (!initialized.contains(dimensionPath)) return false;
        // Инициализировано в другой версии мода → сбрасываем запись.
        String current = currentModVersion();
        String placed = placedVersions.get(dimensionPath);
        if (placed != null && placed.equals(current)) return true;
        initialized.remove(dimensionPath);
        centers.remove(dimensionPath);
        radii.remove(dimensionPath);
        placedVersions.remove(dimensionPath);
        m_77762_();
        return false;
    }

    /**
     * Together with fingerprint forms a static cache shared by every instance; the jar is hashed
     * again only when its modification time differs from this value.
     */
    private static long fingerprintMtime = -1L;

    /**
     * Hashing reads the whole jar, so the first call and each call after the file changes cost a
     * full read; any exception on that path, including a directory path that cannot be read as
     * bytes, falls back to the metadata version, and to "unknown" without a mod container.
     */
    private static String currentModVersion() {
        // Отпечаток — SHA-256 jar-файла мода, пересчитывается при смене mtime файла.
        // Если файл недоступен — версия из метаданных мода.
        try {
            IModFileInfo fi = ModList.get().getModFileById("ash_of_sin_boss_realms");
            if (fi != null) {
                Path path = fi.getFile().getFilePath();
                if (path != null) {
                    long mtime = Files.getLastModifiedTime(path).toMillis();
                    if (fingerprint == null || mtime != fingerprintMtime) {
                        fingerprintMtime = mtime;
                        fingerprint = "sha256:" + sha256Hex(Files.readAllBytes(path));
                    }
                    return fingerprint;
                }
            }
        } catch (Throwable ignored) { }
        // Switching between this form and the hashed form changes the value isInitialized
        // compares, which resets existing records.
        return ModList.get().getModContainerById("ash_of_sin_boss_realms")
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * Gives 64 lowercase hex characters for the 32-byte digest, high nibble first; for byte -1,
     * (-1 >> 4) & 0xF = 15 and -1 & 0xF = 15, written as ff.
     */
    private static String sha256Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest(data);
            StringBuilder sb = new StringBuilder(h.length * 2);
            for (byte b : h) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Only reached if SHA-256 is unavailable; different files can give the same hash code.
            return Integer.toHexString(Arrays.hashCode(data)); // fallback, не пустой
        }
    }

    /**
     * Always overwrites center, radius and version, so a repeat call re-stamps a dimension with
     * the present fingerprint; the center is rebuilt from its coordinates so a mutable position
     * passed in cannot later change it.
     */
    public void markInitialized(String dimensionPath, BlockPos center, int radius) {
        if (initialized.add(dimensionPath)) m_77762_();
        // Центр/радиус/версию обновляем и для уже инициализированного измерения.
        centers.put(dimensionPath, new BlockPos(center.m_123341_(), center.m_123342_(), center.m_123343_()));
        radii.put(dimensionPath, radius);
        placedVersions.put(dimensionPath, currentModVersion());
        m_77762_();
    }

    /** Радиус размещения. 0 — неизвестен. */
    public int getRadius(String dimensionPath) {
        // Returns 0 both for an unknown dimension and for one loaded without an r key.
        return radii.getOrDefault(dimensionPath, 0);
    }

    public BlockPos getCenter(String dimensionPath) {
        // Null when no center is recorded, including after isInitialized resets the record.
        return centers.get(dimensionPath);
    }

    public void markUninitialized(String dimensionPath) {
        // Flags a save only if the dimension was in initialized; dirty chunks and the Y shift are
        // kept.
        boolean changed = initialized.remove(dimensionPath);
        centers.remove(dimensionPath);
        radii.remove(dimensionPath);
        placedVersions.remove(dimensionPath);
        if (changed) m_77762_();
    }

    /** Пометить чанк для dim_path. */
    public void markDirtyChunk(String dimensionPath, int x, int z) {
        // Marking the same chunk twice adds no set entry but still flags a save.
        dirtyChunks.computeIfAbsent(dimensionPath, k -> new HashSet<>()).add(ChunkPos.m_45589_(x, z));
        m_77762_();
    }

    /** Помеченные чанки для dim_path. Копия — caller не может мутировать наш Set. */
    public Set<Long> getDirtyChunks(String dimensionPath) {
        Set<Long> raw = dirtyChunks.get(dimensionPath);
        // An unknown dimension gets an empty set, never null; both results are unmodifiable.
        return raw == null ? Set.of() : Set.copyOf(raw);
    }

    /** Запомнить сдвиг по Y для dim_path. */
    public void setYShift(String dimensionPath, int dy) {
        yShifts.put(dimensionPath, dy);
        m_77762_();
    }

    public Integer getYShift(String dimensionPath) {
        return yShifts.get(dimensionPath);
    }

    /** Сброс помеченных чанков для dim_path. */
    public void clearDirtyChunks(String dimensionPath) {
        if (dirtyChunks.remove(dimensionPath) != null) m_77762_();
    }

    /**
     * Each dimension's values are spread across sections joined by the path key, which is how
     * fromNbt reassembles them; entry order follows the hash maps and is unspecified.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String path : initialized) list.add(StringTag.m_129297_(path));
        tag.m_128365_("initialized", list);

        ListTag cs = new ListTag();
        for (Map.Entry<String, BlockPos> e : centers.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("path", e.getKey());
            c.m_128405_("x", e.getValue().m_123341_());
            c.m_128405_("y", e.getValue().m_123342_());
            c.m_128405_("z", e.getValue().m_123343_());
            // r — радиус размещения (0 = неизвестен).
            c.m_128405_("r", radii.getOrDefault(e.getKey(), 0));
            cs.add(c);
        }
        tag.m_128365_("centers", cs);

        // Версия мода, при которой измерение инициализировано.
        // При её смене isInitialized() сбрасывает запись.
        ListTag vs = new ListTag();
        for (Map.Entry<String, String> e : placedVersions.entrySet()) {
            CompoundTag v = new CompoundTag();
            v.m_128359_("path", e.getKey());
            v.m_128359_("version", e.getValue());
            vs.add(v);
        }
        tag.m_128365_("versions", vs);

        ListTag ds = new ListTag();
        for (Map.Entry<String, Set<Long>> e : dirtyChunks.entrySet()) {
            CompoundTag d = new CompoundTag();
            d.m_128359_("path", e.getKey());
            // Boxed longs become a primitive array, the form fromNbt reads back into a set.
            d.m_128388_("chunks", e.getValue().stream().mapToLong(Long::longValue).toArray());
            ds.add(d);
        }
        tag.m_128365_("dirty", ds);

        ListTag ys = new ListTag();
        for (Map.Entry<String, Integer> e : yShifts.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("path", e.getKey());
            c.m_128405_("dy", e.getValue());
            ys.add(c);
        }
        tag.m_128365_("yshifts", ys);

        return tag;
    }
}
