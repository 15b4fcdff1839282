package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: a text with appended parts. */
public interface Component {
    String getString();

    /** copy() */
    MutableComponent m_6881_();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** translatable(String): shown as its key, as with no language loaded */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }
}
