// Build step: rewrites the old support-library names in the given class folders to their androidx
// names, as Gradle's Jetifier does, for libraries still compiled against the support library.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Run with one or more folders of compiled classes as arguments. Every .class file below each
 * folder is rewritten in place, and nothing else is written.
 */
public class Jetify {
    /**
     * Keys are internal names with slashes. A key ending in "/" maps a whole package, and a key
     * without it maps one class and, through the prefix match, its nested classes too: for example
     * "android/support/v7/widget/RecyclerView$Adapter" becomes
     * "androidx/recyclerview/widget/RecyclerView$Adapter". Map.of gives no iteration order, so no
     * key here may be a prefix of another key.
     */
    static final Map<String, String> PACKAGES = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
            "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout",
            "android/support/v4/app/", "androidx/fragment/app/",
            "android/support/v4/content/", "androidx/core/content/",
            "android/support/v4/view/", "androidx/core/view/",
            "android/support/v4/widget/", "androidx/core/widget/",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // ViewPager is tested before the table because it also matches the
                // "android/support/v4/view/" key, which would send it to androidx/core/view. For
                // example, "android/support/v4/view/ViewPager$OnPageChangeListener" becomes
                // "androidx/viewpager/widget/ViewPager$OnPageChangeListener".
                if (name.startsWith("android/support/v4/view/ViewPager")) {
                    return "androidx/viewpager/widget/" + name.substring("android/support/v4/view/".length());
                }
                for (Map.Entry<String, String> e : PACKAGES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                // Names that match no prefix pass through unchanged, and that includes every class
                // outside the support library.
                return name;
            }
        };
        for (String dir : args) {
            List<Path> classes;
            try (Stream<Path> s = Files.walk(Path.of(dir))) {
                // The walk also goes into subfolders. The paths are collected into a list, and the
                // stream is closed, before any file is rewritten.
                classes = s.filter(p -> p.toString().endsWith(".class")).toList();
            }
            for (Path p : classes) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // With flags 0 the writer computes no frames or stack sizes. It writes out the
                // ones it is given, which the remapper passes on only renamed.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // Rewritten names never start with android/support, so a second run over the same
                // folder leaves the classes as they are.
                Files.write(p, writer.toByteArray());
            }
        }
    }
}
