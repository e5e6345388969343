package com.cytefen.ds_quickemotes.combo;

import java.util.List;
import java.util.Objects;

/**
 * 表情组合(项):多个 emote key 打包成一项。
 *
 * <p>成员为 DS emote key 字符串;null 名称视为空串,null 成员被滤除。
 */
public record EmoteCombo(String name, List<String> emotes) {
    public EmoteCombo {
        name = name == null ? "" : name;
        // A null list becomes empty. The filtered toList() result is unmodifiable.
        emotes = emotes == null ? List.of() : emotes.stream().filter(Objects::nonNull).toList();
    }

    /** 成员 key 列表。 */
    public List<String> emoteKeys() {
        // Returns the same list as emotes().
        return this.emotes;
    }
}
