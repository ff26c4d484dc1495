// Stand-in for the host (Minecraft/NeoForge): loads the mods named by META-INF/neoforge.mods.toml on the classpath:
// constructs each @Mod class, registers its @EventBusSubscriber classes and fires the loading events on its mod bus.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * The toml is not parsed as TOML: it is split into tables at lines opening with "[" and modId
     * is taken by this regex, so a single-quoted or literal-string modId is not found.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** One loaded mod: its id, the constructed @Mod instance, its mod bus and the subscriber classes registered. */
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<Class<?>> subscribers) {
        public void post(Event event) {
            modBus.post(event);
        }
    }

    private ModLoader() {
    }

    /**
     * Loads the mods as NeoForge does up to the end of common setup: constructs them, then fires on each mod bus the
     * registry events, the attribute creation/modification events, payload registration, common setup and the
     * creative tab contents. The client's registration events follow from the host (they need the client).
     */
    public static List<LoadedMod> load(Dist dist) {
        NeoForge.resetEventBus();
        NetworkRegistry.reset();
        List<LoadedMod> mods = construct(dist);
        for (LoadedMod mod : mods) {
            RegisterEvent.fireAll(mod.modBus());
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        for (LoadedMod mod : mods) {
            mod.post(new EntityAttributeCreationEvent(created));
        }
        created.forEach(DefaultAttributes::put);
        EntityAttributeModificationEvent modification = new EntityAttributeModificationEvent(DefaultAttributes.getSuppliers());
        for (LoadedMod mod : mods) {
            mod.post(modification);
        }
        modification.getAdded().forEach((type, added) -> {
            AttributeSupplier.Builder builder = new AttributeSupplier.Builder(DefaultAttributes.getSupplier(type));
            added.forEach(builder::add);
            DefaultAttributes.put(type, builder.build());
        });
        for (LoadedMod mod : mods) {
            mod.post(new RegisterPayloadHandlersEvent());
        }
        for (LoadedMod mod : mods) {
            mod.post(new FMLCommonSetupEvent());
        }
        for (LoadedMod mod : mods) {
            mod.post(new BuildCreativeModeTabContentsEvent());
        }
        return mods;
    }

    /** Finds and constructs every mod in a neoforge.mods.toml on the classpath (stage 1: before any loading event). */
    public static List<LoadedMod> construct(Dist dist) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<LoadedMod> mods = new ArrayList<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            if (!tomls.hasMoreElements()) {
                throw new IllegalStateException("No " + MODS_TOML + " on the classpath: no mod to load");
            }
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // modId of each [[mods]] table (the [[dependencies.*]] tables name other mods' ids).
                for (String table : toml.split("(?m)^\\s*(?=\\[)")) {
                    Matcher m = MOD_ID.matcher(table);
                    if (table.startsWith("[[mods]]") && m.find()) {
                        mods.add(constructMod(m.group(1), url, dist, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + MODS_TOML, e);
        }
        return mods;
    }

    private static LoadedMod constructMod(String modId, URL toml, Dist dist, ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        Path own = rootOf(toml);
        if (own != null) {
            roots.add(own);
        }
        // Every classpath folder is scanned for every mod, not only the file holding the mod's
        // toml as in FML, so the same classes can be found for several mods.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Paths.get(entry);
            if (Files.isDirectory(p) && !roots.contains(p)) {
                roots.add(p);
            }
        }
        Set<String> modClasses = new TreeSet<>();
        Set<String> subscriberClasses = new TreeSet<>();
        for (Path root : roots) {
            scan(root, "Lnet/neoforged/fml/common/Mod;", modClasses);
            scan(root, "Lnet/neoforged/fml/common/EventBusSubscriber;", subscriberClasses);
        }
        Class<?> modClass = null;
        for (String name : modClasses) {
            Class<?> c = load(name, loader);
            Mod mod = c == null ? null : c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modClass = c;
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class found for " + toml);
        }

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
        Object instance = newInstance(modClass, modBus, dist);

        // As FML does: the automatic subscribers are registered after the mod's constructor ran.
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : subscriberClasses) {
            Class<?> c = load(name, loader);
            EventBusSubscriber sub = c == null ? null : c.getAnnotation(EventBusSubscriber.class);
            // An empty modid matches every mod here, so with several mods such a subscriber is
            // registered once per mod; FML ties it to the mod whose file holds it.
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) {
                continue;
            }
            boolean forDist = false;
            for (Dist d : sub.value()) {
                forDist |= d == dist;
            }
            if (!forDist) {
                continue;
            }
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }
        return new LoadedMod(modId, instance, modBus, subscribers);
    }

    private static Object newInstance(Class<?> modClass, IEventBus modBus, Dist dist) {
        // Any declared constructor, of any visibility, whose parameters are only IEventBus and
        // Dist is used, the first match in reflection order; FML also supplies ModContainer
        // parameters, which make a constructor unusable here.
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == Dist.class) {
                    args[i] = dist;
                } else {
                    ok = false;
                }
            }
            if (ok) {
                try {
                    ctor.setAccessible(true);
                    return ctor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Constructing " + modClass.getName() + " failed",
                            e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, Dist)");
    }

    private static Path rootOf(URL toml) {
        try {
            String s = toml.toString();
            if (s.startsWith("jar:")) {
                return Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI());
            }
            if (s.startsWith("file:")) {
                Path p = Paths.get(toml.toURI());
                return p.getParent().getParent();
            }
        } catch (Exception e) {
            // falls back to the classpath folders
        }
        return null;
    }

    /** Adds the names of the classes under root whose bytes name the annotation descriptor. */
    private static void scan(Path root, String descriptor, Set<String> out) {
        // Unlike FML's annotation scan, this only searches each class file's bytes for the
        // descriptor, so a class that merely references the annotation is listed too; constructMod
        // filters with getAnnotation.
        byte[] needle = descriptor.getBytes(StandardCharsets.UTF_8);
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        if (contains(Files.readAllBytes(f), needle)) {
                            String rel = root.relativize(f).toString().replace(java.io.File.separatorChar, '/');
                            out.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (e.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                if (contains(in.readAllBytes(), needle)) {
                                    String n = e.getName();
                                    out.add(n.substring(0, n.length() - 6).replace('/', '.'));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not scan " + root, e);
        }
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (Throwable t) {
            return null;
        }
    }
}
