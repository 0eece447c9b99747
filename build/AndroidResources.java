/*
 * Turns the app's and its AAR dependencies' resources into a generated R class, a resource package
 * and Robolectric's test config. main reads target/aars.txt and unpacks the AARs again only when
 * that list differs from the stamp kept in target/aar. It then runs aapt once over every res
 * directory and builds each library's R from the names in its own R.txt and the values in the
 * merged R.txt. The helpers unzip, copy and delete trees, and writeIfChanged leaves an output file
 * untouched when its text is unchanged.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The build's resource step, run by Maven at generate-sources: unpacks every AAR of the class path
 * (classes into target/classes, res and assets into target/aar), runs Debian's aapt over the app's
 * and the libraries' res to make R and target/resources.ap_, writes each library's R class, and the
 * test_config.properties that tells Robolectric where the manifest and resources are.
 * Arguments: project dir, framework-res.apk.
 */
public class AndroidResources {
    /**
     * Used three ways: as aapt's custom package, as the package whose library R is skipped because
     * aapt writes it, and in the test config.
     */
    static final String APP_PACKAGE = "com.prilerex.elibrary";

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory; args[1], the framework package, is passed to aapt as
        // -I.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path generated = target.resolve("generated-sources/aapt");
        // The AAR paths joined by the platform path separator; trimming keeps a trailing newline
        // from counting as a change.
        String aarList = Files.readString(target.resolve("aars.txt")).trim();

        // Unpack again only when the list of AARs changed; first remove what the last unpack wrote.
        Path stamp = aarDir.resolve("aars.txt");
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(aarList)) {
            // written.txt lives inside aarDir, so it must be read before deleteTree below removes
            // it.
            Path written = aarDir.resolve("written.txt");
            if (Files.exists(written)) {
                for (String line : Files.readAllLines(written)) {
                    // Only class files were recorded, so this removes what the last unpack put
                    // into target/classes and leaves the app's own compiled classes.
                    Files.deleteIfExists(classes.resolve(line));
                }
            }
            deleteTree(aarDir);
            List<String> writtenClasses = new ArrayList<>();
            for (String aar : aarList.split(java.io.File.pathSeparator)) {
                // For example ".../lib.aar" gives the directory target/aar/lib.
                String name = Path.of(aar).getFileName().toString().replaceAll("\\.aar$", "");
                Path out = aarDir.resolve(name);
                // With no record list, the whole AAR is extracted except directories and META-INF
                // entries.
                unzip(Files.newInputStream(Path.of(aar)), out, null);
                for (Path jar : jars(out)) {
                    // With a record list, only .class files from the jars land in target/classes,
                    // and their names are kept for the next cleanup.
                    unzip(Files.newInputStream(jar), classes, writtenClasses);
                }
                if (Files.isDirectory(out.resolve("res"))) {
                    fixResources(out.resolve("res"));
                }
            }
            // The stamp is written last, so an unpack that throws leaves no stamp, and the next
            // run unpacks again.
            Files.write(aarDir.resolve("written.txt"), writtenClasses);
            Files.writeString(stamp, aarList);
        }

        List<Path> libraries = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(aarDir)) {
            // Sorting fixes the order of the -S arguments and of the copied assets, so runs over
            // the same AARs are repeatable.
            dirs.filter(Files::isDirectory).sorted().forEach(libraries::add);
        }

        // One aapt run: the app's res first, so it wins over the libraries'.
        Path assets = target.resolve("assets");
        // Assets are rebuilt on every run; when libraries share a file name, the later library in
        // sorted order overwrites the earlier one.
        deleteTree(assets);
        Files.createDirectories(assets);
        // --auto-add-overlay lets library resources that the app does not declare be added. -m
        // writes R.java into package directories under -J.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--max-res-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        for (Path library : libraries) {
            if (Files.isDirectory(library.resolve("res"))) {
                aapt.add("-S");
                aapt.add(library.resolve("res").toString());
            }
            if (Files.isDirectory(library.resolve("assets"))) {
                copyTree(library.resolve("assets"), assets);
            }
        }
        Path symbols = target.resolve("aapt-symbols");
        Files.createDirectories(symbols);
        Files.createDirectories(generated);
        // --output-text-symbols makes aapt write R.txt into the symbols directory, which is read
        // below.
        aapt.addAll(List.of("-A", assets.toString(), "--custom-package", APP_PACKAGE,
                "-J", generated.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        // A non-zero exit stops the build before a stale or missing R.txt is read.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Each library's R holds the names of its own R.txt with the values of the merged R.
        Map<String, String> merged = new LinkedHashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // The limit of 4 keeps an array value whole. For example, "int[] styleable Foo { 0x1,
            // 0x2 }" gives the key "int[] styleable Foo" and the value "{ 0x1, 0x2 }".
            String[] parts = line.split(" ", 4);
            merged.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        // Keyed by package, so libraries that share a package get one R; the TreeSet drops
        // duplicate names and sorts them.
        Map<String, TreeSet<String>> namesByPackage = new TreeMap<>();
        for (Path library : libraries) {
            Path rTxt = library.resolve("R.txt");
            Path manifest = library.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(manifest)) {
                continue;
            }
            // Takes the first package attribute found in the library's manifest.
            Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            // A library with no package, or with the app's own package, is skipped; the app's R
            // comes from aapt's -J output.
            if (!matcher.find() || matcher.group(1).equals(APP_PACKAGE)) {
                continue;
            }
            for (String line : Files.readAllLines(rTxt)) {
                String[] parts = line.split(" ", 4);
                if (parts.length == 4) {
                    namesByPackage.computeIfAbsent(matcher.group(1), p -> new TreeSet<>()).add(parts[0] + " " + parts[1] + " " + parts[2]);
                }
            }
        }
        for (Map.Entry<String, TreeSet<String>> entry : namesByPackage.entrySet()) {
            // For example, package a.b.c is written to generated-sources/aapt/a/b/c/R.java.
            writeIfChanged(generated.resolve(entry.getKey().replace('.', '/') + "/R.java"),
                    libraryR(entry.getKey(), entry.getValue(), merged));
        }

        writeIfChanged(target.resolve("generated-test-resources/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Builds the source of one library's R. Names that are missing from the merged R.txt are
     * dropped. The rest are grouped by resource type into nested classes in sorted order. For
     * example, "int id title" with the merged value 0x7f0a0001 becomes "public static final int
     * title = 0x7f0a0001;" inside class id.
     */
    static String libraryR(String pkg, TreeSet<String> names, Map<String, String> merged) {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String name : names) {
            String value = merged.get(name);
            if (value == null) {
                continue;
            }
            // parts[0] is the Java type, parts[1] the resource type and parts[2] the field name.
            String[] parts = name.split(" ");
            StringBuilder body = types.computeIfAbsent(parts[1], t -> new StringBuilder());
            // Arrays stay non-final: a final array would still be filled in the static initialiser.
            body.append(parts[0].equals("int[]") ? "    public static int[] " : "    public static final int ")
                    .append(parts[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            java.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        return java.append("}\n").toString();
    }

    /**
     * Rewrites the aapt2-only forms that Debian's aapt1 rejects: bare id values, formats on
     * redeclared android attrs, percent dimens, and "@id/" references to ids not yet declared.
     */
    static void fixResources(Path res) throws IOException {
        // Every .xml file under res is collected, including values and layout files.
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        // [^>]* keeps the match inside a single attr start tag whose name starts with android:.
        Pattern androidAttr = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>");
        for (Path file : files) {
            String text = Files.readString(file);
            // For example, <id name="a"/> becomes <item type="id" name="a"/>, and <dimen
            // name="w">50%</dimen> becomes a fraction item holding 50%.
            String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            Matcher matcher = androidAttr.matcher(fixed);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                // quoteReplacement stops a $ or \ in the tag text from being read as a group
                // reference.
                matcher.appendReplacement(out, Matcher.quoteReplacement(matcher.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
            }
            matcher.appendTail(out);
            fixed = out.toString();
            // This applies only in layout, layout-land and other layout* directories; there @id/
            // becomes @+id/, so a reference also declares the id.
            if (file.getParent().getFileName().toString().startsWith("layout")) {
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            // Only files that actually changed are rewritten.
            if (!fixed.equals(text)) {
                Files.writeString(file, fixed);
            }
        }
    }

    /**
     * Lists classes.jar first, then every .jar in libs; when two jars share a class name, the
     * later jar's copy is the one left.
     */
    static List<Path> jars(Path aar) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) {
            jars.add(aar.resolve("classes.jar"));
        }
        if (Files.isDirectory(aar.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aar.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /** Unzips a stream; with a list, only class files are taken and their names are recorded. */
    static void unzip(InputStream in, Path out, List<String> record) throws IOException {
        // Closing the ZipInputStream also closes the stream passed in, so callers may open it
        // inline.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // META-INF entries are skipped in both modes.
                if (entry.isDirectory() || (record != null && !entry.getName().endsWith(".class"))
                        || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path file = out.resolve(entry.getName()).normalize();
                Files.createDirectories(file.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) {
                    // The entry name is recorded as a path relative to out, which is how main
                    // resolves it against target/classes for deletion.
                    record.add(entry.getName());
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : (Iterable<Path>) walk::iterator) {
                // Relativising from against itself gives an empty path, so the root maps to to
                // itself.
                Path dest = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * A missing directory is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each directory is empty
                // when it is deleted.
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Compares the full text and writes only on a difference, creating parent directories as
     * needed.
     */
    static void writeIfChanged(Path file, String text) throws IOException {
        if (!Files.exists(file) || !Files.readString(file).equals(text)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        }
    }
}
