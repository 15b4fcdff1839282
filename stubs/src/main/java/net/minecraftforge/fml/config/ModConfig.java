package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Stand-in for Forge's ModConfig: one mod's config of one type, kept in
 * "&lt;config dir&gt;/&lt;mod id&gt;-&lt;type&gt;.toml" and watched for changes.
 */
public class ModConfig {
    public enum Type {
        COMMON
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final IEventBus modEventBus;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, IEventBus modEventBus) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Reads the file, written with its defaults and comments when missing, and posts Loading;
     * each later change of the file is read again and posts Reloading.
     */
    public void load(Path configDir) throws IOException {
        Path file = configDir.resolve(getFileName());
        Files.createDirectories(configDir);
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        read(data);
        modEventBus.post(new ModConfigEvent.Loading(this));
        FileWatcher.defaultInstance().addWatchFuture(file, () -> {
            read(data);
            modEventBus.post(new ModConfigEvent.Reloading(this));
        }).join();
    }

    private void read(CommentedFileConfig data) {
        // A file that fails to parse throws here; Forge backs it up and writes defaults.
        data.load();
        if (spec.acceptConfig(data)) {
            data.save();
        }
    }
}
