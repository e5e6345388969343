// Stand-in for NeoForge (FML): loads a client mod as the loader does.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    private ModLoader() {}

    /**
     * Constructs the @Mod class with the mod bus and a new container, then registers every
     * client @EventBusSubscriber class of the mod's jar (or class folder) on the game bus.
     */
    public static ModContainer load(Class<?> modClass, IEventBus modBus) throws ReflectiveOperationException, IOException, URISyntaxException {
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        // Only the (IEventBus, ModContainer) constructor is tried and the @Mod dist list is
        // ignored; FML accepts other parameter sets and constructs the class only on a listed
        // side.
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (String name : classNames(Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
            Class<?> type = Class.forName(name, false, modClass.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        return container;
    }

    private static List<String> classNames(Path root) throws IOException {
        List<String> files = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> walk = Files.walk(root)) {
                walk.forEach(file -> files.add(root.relativize(file).toString().replace('\\', '/')));
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                jar.stream().forEach(entry -> files.add(entry.getName()));
            }
        }
        return files.stream().filter(file -> file.endsWith(".class") && !file.endsWith("module-info.class"))
                .map(file -> file.substring(0, file.length() - 6).replace('/', '.')).toList();
    }
}
