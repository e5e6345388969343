/*
 * Keeps each species' combo list in a memory cache, reading that species' JSON file the first time
 * it is asked for and writing it back only when save is called. Callers either change the list
 * returned by getCombos or replace it with setCombos, and then call save. save does nothing for a
 * species that was never loaded or set. A read that fails or finds no file yields an empty mutable
 * list, so a corrupt file counts as having no combos until the next save overwrites it.
 */
package com.cytefen.ds_quickemotes.combo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytefen.ds_quickemotes.DragonSurvivalQuickEmotes;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

/**
 * 组合持久化(内存缓存 + 本地 per-species JSON)。
 *
 * <p>路径 gameDir/{@value #ROOT}/{namespace}/{path}.json。
 */
public final class EmoteComboStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String ROOT = "ds_quickemotes/emote_combos";
    private static final Map<Identifier, List<EmoteCombo>> CACHE = new HashMap<>();

    private EmoteComboStore() {
    }

    /** 取某物种组合列表(内存缓存 / 首次读盘;不存在返回空可变列表)。 */
    public static List<EmoteCombo> getCombos(final Identifier speciesId) {
        // The cached list itself is returned, so edits made to it are what a later save writes.
        return CACHE.computeIfAbsent(speciesId, EmoteComboStore::load);
    }

    /** 覆盖某物种组合列表(内存;持久化需链 {@link #save})。 */
    public static void setCombos(final Identifier speciesId, final List<EmoteCombo> combos) {
        // Copied into an ArrayList so the cached list stays mutable and separate from the caller's
        // list.
        CACHE.put(speciesId, new ArrayList<>(combos));
    }

    /** 将某物种组合列表经临时文件原子写入本地 JSON。 */
    public static void save(final Identifier speciesId) {
        final List<EmoteCombo> combos = CACHE.get(speciesId);
        if (combos == null) {
            return;
        }
        final Path file = fileFor(speciesId);
        // Writing to a sibling .tmp file first means the real file is replaced only after the full
        // JSON has been written.
        final Path temp = file.resolveSibling(file.getFileName().toString() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(new ComboFile(combos), writer);
            }
            try {
                // Falls back to a plain replacing move where the file system cannot move
                // atomically.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (final AtomicMoveNotSupportedException exception) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (final IOException exception) {
            DragonSurvivalQuickEmotes.LOGGER.error("无法写入表情组合文件 [{}]", file, exception);
            try {
                // Best-effort removal of a partial temp file; a failure here is ignored because
                // the write error is already logged.
                Files.deleteIfExists(temp);
            } catch (final IOException ignored) {
            }
        }
    }

    private static List<EmoteCombo> load(final Identifier speciesId) {
        final Path file = fileFor(speciesId);
        if (!Files.exists(file)) {
            return new ArrayList<>();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            final ComboFile parsed = GSON.fromJson(reader, ComboFile.class);
            // Gson returns null for an empty file, and a missing combos field leaves the list
            // null.
            if (parsed == null || parsed.combos == null) {
                return new ArrayList<>();
            }
            final List<EmoteCombo> combos = new ArrayList<>(parsed.combos.size());
            for (final EmoteCombo combo : parsed.combos) {
                if (combo != null) {
                    combos.add(combo);
                }
            }
            return combos;
        } catch (final IOException | RuntimeException exception) {
            DragonSurvivalQuickEmotes.LOGGER.warn("表情组合文件读取失败 [{}]，按空列表处理", file, exception);
            return new ArrayList<>();
        }
    }

    /** 物种文件路径;若路径会逃出根目录,则把 path 中非字母数字/_/- 的字符替换为 _。 */
    private static Path fileFor(final Identifier speciesId) {
        final Path base = FMLPaths.GAMEDIR.get().resolve(ROOT).normalize();
        final Path file = base.resolve(speciesId.getNamespace()).resolve(speciesId.getPath() + ".json").normalize();
        // A path such as ../x normalises outside the root; the name is then rebuilt from letters,
        // digits, _ and -, so ../x becomes ___x.json.
        if (file.startsWith(base)) {
            return file;
        }
        final StringBuilder safe = new StringBuilder();
        for (final char current : speciesId.getPath().toCharArray()) {
            safe.append(Character.isLetterOrDigit(current) || current == '_' || current == '-' ? current : '_');
        }
        return base.resolve(speciesId.getNamespace()).resolve(safe + ".json");
    }

    private record ComboFile(List<EmoteCombo> combos) {
    }
}
