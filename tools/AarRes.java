/*
 * Turns the copied AARs and the app's res into what compiling and testing need. main writes the
 * Kotlin argument files first, strips the android-all jar once, unpacks the AAR classes once
 * behind the aars.done stamp, and relinks resources only when they are stale. Unpacking must come
 * before linking, because linkResources reads each AAR's R.txt, manifest, res and assets from
 * target/aars/NAME. The static removedStyleableAttrs is filled while rewriteRes runs and read back
 * after aapt, so every res rewrite finishes before any R class is written.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec, Java source launcher) in generate-sources. It does for this Android app what the
 * Android Gradle plugin would do before compiling, with Debian's aapt (v1):
 *  - unpacks the AARs that maven-dependency-plugin copied into target/aar-files (classes into target/aar-classes,
 *    res into target/aar-res), and the test AARs into target/test-aar-classes;
 *  - writes target/android-all-stripped.jar (android-all without its Kotlin 1.9 module files);
 *  - rewrites the libraries' res so that aapt v1 links them (rules R1..R8), links them with the app's res into
 *    target/resources.ap_ and writes the R classes of the app and of each library package into
 *    target/generated-sources/r;
 *  - writes the Robolectric config (com/android/tools/test_config.properties);
 *  - writes the Kotlin compiler's argument files target/kotlin-main.args (the files listed in tools/sources/*.txt and
 *    in the lists named by lists=a.wip,b.wip, plus stubs/lib) and target/kotlin-test.args (src/test/kotlin plus
 *    stubs/backend; a test folder named like a part's list goes with that list; tests=a,b keeps only those
 *    test folders).
 */
public class AarRes {
    /**
     * Set once from the command line in main and read by every later step; target defaults to
     * basedir/target.
     */
    static Path base, target;
    /**
     * lists and tests default to empty, which means no extra .wip lists and no filter on test
     * folders.
     */
    static String appPackage, lists, tests;
    /**
     * The framework resources package, given to aapt with -I and dumped to learn which android:
     * attrs rule R7 may keep.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Each argument is split at its first '=', so a value may itself contain '='; a later
        // argument with the same key replaces the earlier one.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        base = Paths.get(opt.get("basedir"));
        target = Paths.get(opt.getOrDefault("target", base.resolve("target").toString()));
        lists = opt.getOrDefault("lists", "");
        tests = opt.getOrDefault("tests", "");
        appPackage = opt.get("package");
        Files.createDirectories(target);

        writeKotlinArgs();
        Path stripped = target.resolve("android-all-stripped.jar");
        // Made only when missing, so a different androidAll jar is picked up only after the old
        // stripped jar is deleted.
        if (!Files.exists(stripped)) strip(Paths.get(opt.get("androidAll")), stripped);

        List<Path> aars = list(target.resolve("aar-files"), ".aar");
        List<Path> testAars = list(target.resolve("test-aar-files"), ".aar");
        Path stamp = target.resolve("aars.done");
        // While the stamp exists, later runs skip unpacking entirely; deleting it unpacks every
        // AAR again.
        if (!Files.exists(stamp)) {
            unpackClasses(aars, target.resolve("aar-classes"), false);
            unpackClasses(testAars, target.resolve("test-aar-classes"), true);
            Files.writeString(stamp, "ok");
        }

        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Latest modification time over the app res tree, its manifest and this script; a change
        // to any of them makes resources.ap_ stale.
        long newest = newest(base.resolve("src/main/res"), manifest, base.resolve("tools/AarRes.java"));
        if (!Files.exists(apk) || Files.getLastModifiedTime(apk).toMillis() < newest
                || !Files.exists(target.resolve("generated-sources/r"))) {
            // Also runs when the generated R folder is missing, so deleting that folder forces a
            // relink even with an up-to-date resources.ap_.
            linkResources(aars, manifest, apk, stripped);
        }
        // Written on every run with absolute paths, so tests find the apk and manifest from any
        // working folder.
        writeRobolectricConfig(apk, manifest);
    }

    // ---------------------------------------------------------------- Kotlin argument files

    static void writeKotlinArgs() throws IOException {
        List<String> main = new ArrayList<>();
        List<Path> chosen = list(base.resolve("tools/sources"), ".txt");
        // Named lists are added after the .txt lists by file name, so lists=a.wip adds
        // tools/sources/a.wip; the .txt scan itself never picks up .wip files.
        if (!lists.isEmpty()) for (String n : lists.split(",")) chosen.add(base.resolve("tools/sources").resolve(n.trim()));
        for (Path l : chosen) {
            for (String line : Files.readAllLines(l)) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped; every other line is a path
                // relative to basedir.
                if (line.isEmpty() || line.startsWith("#")) continue;
                main.add(base.resolve(line).toString());
            }
        }
        main.addAll(kotlinFiles(base.resolve("stubs/lib")));
        main.add(target.resolve("generated-sources/r").toString());
        // distinct keeps the first occurrence, so a file named by two lists reaches the compiler
        // once.
        Files.write(target.resolve("kotlin-main.args"), main.stream().distinct().map(AarRes::quote).collect(Collectors.toList()));
        // A test folder named like a list (src/test/kotlin/travel/lemi/<part>) is compiled only with that list.
        List<String> test = new ArrayList<>();
        // With lists empty this set holds only the empty string, which never equals part + ".wip",
        // so a gated test folder is then kept only when its part has a .txt list.
        Set<String> wip = Arrays.stream(lists.split(",")).map(String::trim).collect(Collectors.toSet());
        Path sources = base.resolve("tools/sources");
        for (String f : kotlinFiles(base.resolve("src/test/kotlin"))) {
            // The first path element below the app package's test folder names the part; for a
            // file lying directly in that folder it is the file name itself, ending in .kt.
            String part = base.resolve("src/test/kotlin/" + appPackage.replace('.', '/')).relativize(Paths.get(f)).getName(0).toString();
            boolean gated = Files.exists(sources.resolve(part + ".wip")) || Files.exists(sources.resolve(part + ".txt"));
            boolean picked = tests.isEmpty() || part.endsWith(".kt") || Arrays.asList(tests.split(",")).contains(part);
            // Example: with tests empty, a folder chat that has tools/sources/chat.wip is kept
            // only if lists includes chat.wip, while a folder with no list of its name is always
            // kept.
            if (picked && (!gated || Files.exists(sources.resolve(part + ".txt")) || wip.contains(part + ".wip"))) test.add(f);
        }
        test.addAll(kotlinFiles(base.resolve("stubs/backend")));
        Files.write(target.resolve("kotlin-test.args"), test.stream().map(AarRes::quote).collect(Collectors.toList()));
    }

    /**
     * Only paths containing a space are wrapped in double quotes, so the compiler reads each as
     * one argument.
     */
    static String quote(String s) { return s.contains(" ") ? "\"" + s + "\"" : s; }

    /**
     * Returns every .kt file under dir in sorted path order, or an empty list when dir is absent.
     */
    static List<String> kotlinFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".kt")).map(Path::toString).sorted().collect(Collectors.toList());
        }
    }

    // ---------------------------------------------------------------- jars and AARs

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing folder gives an empty list, so absent aar-files or test-aar-files simply means
        // there is nothing to unpack.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Example: material-1.0.aar gives material-1.0, the folder name used under target/aars and
     * target/aar-res.
     */
    static String name(Path aar) { return aar.getFileName().toString().replaceAll("\\.aar$", ""); }

    static void strip(Path in, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(in)));
             ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(out)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (e.getName().startsWith("META-INF/") && e.getName().endsWith(".kotlin_module")) continue;
                zout.putNextEntry(new ZipEntry(e.getName()));
                zin.transferTo(zout);
                zout.closeEntry();
            }
        }
    }

    /** Unpacks each AAR to target/aars/NAME, and its classes.jar and libs/*.jar into one classes folder. */
    static void unpackClasses(List<Path> aars, Path classesDir, boolean dropKotlinModules) throws IOException {
        // Jars are unpacked in sorted order into one folder with REPLACE_EXISTING, so a class
        // present in two jars ends up as the later jar's copy.
        Files.createDirectories(classesDir);
        for (Path aar : aars) {
            Path dir = target.resolve("aars").resolve(name(aar));
            // The whole AAR is kept under target/aars/NAME because linkResources later reads its
            // R.txt, manifest, res and assets from there.
            unzip(Files.newInputStream(aar), dir, n -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            jars.addAll(list(dir.resolve("libs"), ".jar"));
            for (Path jar : jars) {
                // && binds tighter than ||, so under META-INF the MANIFEST.MF files are always
                // dropped and .kotlin_module files only when dropKotlinModules is true, as for the
                // test AARs.
                unzip(Files.newInputStream(jar), classesDir,
                        n -> !(n.startsWith("META-INF/") && (dropKotlinModules && n.endsWith(".kotlin_module") || n.endsWith("MANIFEST.MF"))));
            }
        }
    }

    /**
     * Decides from an entry name whether unzip writes that entry.
     */
    interface NameFilter { boolean keep(String name); }

    /**
     * Closing the ZipInputStream also closes in, so callers hand the stream over and need not
     * close it.
     */
    static void unzip(InputStream in, Path dir, NameFilter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                // Directory entries are skipped because the parent folders of each file are
                // created as it is written.
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                Path p = dir.resolve(e.getName()).normalize();
                // After normalizing, an entry name that climbs out of dir with .. no longer starts
                // with dir and is skipped.
                if (!p.startsWith(dir)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Walks every given path, skipping missing ones, and returns the latest modification time in
     * milliseconds, or 0 when none exists.
     */
    static long newest(Path... paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    // ---------------------------------------------------------------- resources

    /** Styleable -> framework attrs taken out of it by rule R7 (put back into the R arrays afterwards). */
    static Map<String, Set<String>> removedStyleableAttrs = new TreeMap<>();

    /**
     * Rewrites the app res and each AAR's res into target/aar-res, merges the AAR assets, links
     * everything in one aapt run into apk, then writes R classes from aapt's R.txt. androidAll is
     * the stripped jar, used only by restore to look up framework attr ids.
     */
    static void linkResources(List<Path> aars, Path manifest, Path apk, Path androidAll) throws Exception {
        Path resRoot = target.resolve("aar-res");
        // Cleared first so res from an AAR that is no longer present does not linger into the next
        // link.
        deleteTree(resRoot);
        Set<String> publicAttrs = frameworkPublicAttrs();

        List<Path> resDirs = new ArrayList<>();
        Path appRes = resRoot.resolve("app/res");
        if (Files.isDirectory(base.resolve("src/main/res"))) {
            rewriteRes(base.resolve("src/main/res"), appRes, publicAttrs);
            resDirs.add(appRes);
        }
        // Library packages and the symbols each library's own R.txt lists.
        Map<String, Path> libRtxt = new TreeMap<>();
        // aapt gives earlier -S folders priority, so the app res, added first, wins, then these
        // libraries in this order, then the rest by name.
        List<String> order = Arrays.asList("material-", "navigation-ui-", "appcompat-");
        List<Path> sorted = new ArrayList<>(aars);
        sorted.sort(Comparator.comparingInt((Path a) -> {
            for (int i = 0; i < order.size(); i++) if (name(a).startsWith(order.get(i))) return i;
            return order.size();
        }).thenComparing(AarRes::name));
        for (Path aar : sorted) {
            Path dir = target.resolve("aars").resolve(name(aar));
            Path pkgManifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(dir.resolve("R.txt")) && Files.exists(pkgManifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(pkgManifest));
                // Keyed by the package named in the manifest; when two AARs share a package, the
                // later one in sorted order replaces the earlier R.txt. Empty R.txt files are
                // skipped.
                if (m.find() && Files.size(dir.resolve("R.txt")) > 0) libRtxt.put(m.group(1), dir.resolve("R.txt"));
            }
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            Path out = resRoot.resolve(name(aar)).resolve("res");
            rewriteRes(dir.resolve("res"), out, publicAttrs);
            // rewriteRes may write nothing, for example when every folder has a -v qualifier above
            // 29, and then no -S is added for that AAR.
            if (Files.isDirectory(out)) resDirs.add(out);
        }

        // The libraries' assets (libphonenumber's metadata, read by the phone country picker), merged into one folder.
        Path assets = target.resolve("aar-assets");
        // Files with the same relative path are overwritten, so the last AAR in sorted order wins.
        deleteTree(assets);
        for (Path aar : sorted) {
            Path from = target.resolve("aars").resolve(name(aar)).resolve("assets");
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> s = Files.walk(from)) {
                for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                    Path to = assets.resolve(from.relativize(f).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        Path gen = target.resolve("aapt-java");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m with -J writes R.java under gen, and --output-text-symbols writes the R.txt read back
        // below; --auto-add-overlay lets later -S folders add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "--output-text-symbols", gen.toString(), "-M", manifest.toString(), "--auto-add-overlay",
                "-I", FRAMEWORK, "-F", apk.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // A non-zero exit from aapt stops the build here, before any R class is written.
        run(cmd);

        // R classes from aapt's symbols, with the framework attrs of rule R7 put back.
        Symbols table = Symbols.read(gen.resolve("R.txt"));
        // Must follow aapt, since R7 took these attrs out of the styleables aapt saw.
        table.restore(removedStyleableAttrs, androidAll);
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        // The app's R holds every symbol; each library R holds only names from its own R.txt, but
        // with the merged ids, so both match resources.ap_.
        table.writeR(rDir, appPackage, null);
        for (Map.Entry<String, Path> e : libRtxt.entrySet()) {
            // Skipped so a library R cannot overwrite the full app R written just above.
            if (e.getKey().equals(appPackage)) continue;
            table.writeR(rDir, e.getKey(), Symbols.read(e.getValue()));
        }
    }

    /**
     * Runs aapt dump resources on the framework package and collects the attr name from each line
     * carrying the flags value in the pattern; R7 keeps only these android: attrs. stderr is
     * merged into the stream that is read.
     */
    static Set<String> frameworkPublicAttrs() throws IOException, InterruptedException {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\S+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    /**
     * Matches an API level qualifier that ends a name segment, for example -v31 in values-v31 or
     * drawable-night-v31.
     */
    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)(?=-|$)");

    /** Copies one res folder with the rules R1..R8 applied. */
    static void rewriteRes(Path in, Path out, Set<String> publicAttrs) throws IOException {
        // R3: macros of this res folder
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files;
        try (Stream<Path> s = Files.walk(in)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            // Only XML files in values folders are scanned, and every macro of the folder is
            // collected before any file is rewritten, so a file may use a macro defined in
            // another.
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = QUALIFIER_V.matcher(folder);
            // Example: values-v31 gives 31 and is skipped, while values-v29 and drawable-v21 are
            // copied; R1 tests the folder name before R8 renames it.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;                        // R1
            // Example: navigation-v21 becomes xml-v21.
            if (folder.startsWith("navigation")) folder = "xml" + folder.substring("navigation".length()); // R8
            Path dest = out.resolve(folder).resolve(f.getFileName().toString());
            Files.createDirectories(dest.getParent());
            // Non-XML files such as images are copied byte for byte, with no rule applied.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f);
            boolean values = folder.startsWith("values");
            if (values) {
                // Macro definitions are removed from values files once their values have been
                // collected above.
                x = macro.matcher(x).replaceAll("");
                // Example: <id name="a"/> becomes <item type="id" name="a"/>.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");       // R2
                // This line and the next drop the format from an android: attr, with format
                // written before the name here and after it below.
                x = x.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");  // R4
                x = x.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                // Example: <dimen name="w">50%</dimen> becomes a fraction item holding 50%.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",                             // R5
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // Every @id/ reference in non-values XML becomes @+id/, so aapt defines ids that
                // no values file declares.
                x = x.replace("\"@id/", "\"@+id/");                                                      // R6
            }
            // Up to five rounds, so a macro whose value names another macro is resolved too;
            // deeper chains keep their @macro/ text.
            for (int i = 0; i < 5 && x.contains("@macro/"); i++) {                                       // R3
                // Longest names first, so with macros a and ab, @macro/ab is not read as macro a
                // followed by b.
                for (String k : macros.keySet().stream().sorted((a, b) -> b.length() - a.length()).collect(Collectors.toList())) x = x.replace("@macro/" + k, macros.get(k));
            }
            x = x.replace("@navigation/", "@xml/");                                                       // R8
            // Runs on every XML file after the other rules; values files and other files take
            // different branches inside.
            x = dropPrivateFrameworkAttrs(x, values, publicAttrs);                                        // R7
            Files.writeString(dest, x);
        }
    }

    /**
     * In values files, strips non-public android: attrs from declare-styleable blocks, recording
     * them, and drops style items that name them; in other files, drops each android:NAME="..."
     * attribute whose NAME is not public, together with the whitespace before it.
     */
    static String dropPrivateFrameworkAttrs(String x, boolean values, Set<String> publicAttrs) {
        if (values) {
            // declare-styleable entries, recorded so that the R arrays get them back
            Matcher st = Pattern.compile("(?s)<declare-styleable name=\"([^\"]+)\">(.*?)</declare-styleable>").matcher(x);
            StringBuffer sb = new StringBuffer();
            while (st.find()) {
                String body = st.group(2);
                // Only self-closing <attr name="android:..."/> entries are matched; public ones
                // are written back unchanged.
                Matcher a = Pattern.compile("<attr name=\"android:([^\"]+)\"\\s*/>").matcher(body);
                StringBuffer b = new StringBuffer();
                while (a.find()) {
                    if (publicAttrs.contains(a.group(1))) { a.appendReplacement(b, Matcher.quoteReplacement(a.group())); continue; }
                    // Recorded per styleable name, so restore can put exactly these ids back into
                    // that array.
                    removedStyleableAttrs.computeIfAbsent(st.group(1), k -> new TreeSet<>()).add(a.group(1));
                    a.appendReplacement(b, "");
                }
                a.appendTail(b);
                // quoteReplacement keeps any $ or \ in the rebuilt text literal for
                // appendReplacement.
                st.appendReplacement(sb, Matcher.quoteReplacement("<declare-styleable name=\"" + st.group(1) + "\">" + b + "</declare-styleable>"));
            }
            st.appendTail(sb);
            x = sb.toString();
            // A style item naming a non-public android: attr is removed with its trailing
            // whitespace; public ones stay as they were.
            Matcher it = Pattern.compile("(?s)<item name=\"android:([^\"]+)\"[^>]*>.*?</item>\\s*").matcher(x);
            sb = new StringBuffer();
            while (it.find()) it.appendReplacement(sb, Matcher.quoteReplacement(publicAttrs.contains(it.group(1)) ? it.group() : ""));
            it.appendTail(sb);
            return sb.toString();
        }
        // Group 1 is the attr name checked against publicAttrs; the leading whitespace belongs to
        // the match, so a removal leaves no stray spaces.
        Matcher at = Pattern.compile("\\s+android:([A-Za-z_]+)=\"[^\"]*\"").matcher(x);
        StringBuffer sb = new StringBuffer();
        while (at.find()) at.appendReplacement(sb, Matcher.quoteReplacement(publicAttrs.contains(at.group(1)) ? at.group() : ""));
        at.appendTail(sb);
        return sb.toString();
    }

    /**
     * inheritIO sends the tool's output to the build log; a non-zero exit throws with the first
     * two command words, such as "failed: aapt package".
     */
    static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    /**
     * Paths are deleted in reverse sorted order, so each file and subfolder goes before the folder
     * holding it; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** aapt's R.txt: "int type name 0x7f..." and "int[] styleable Name { 0x.., 0x.. }". */
    static class Symbols {
        /**
         * TreeMaps, so the R classes and their fields come out sorted by name.
         */
        final Map<String, Map<String, String>> types = new TreeMap<>();   // type -> name -> value text
        /**
         * Keyed "type/name", for example "styleable/Foo"; writeR takes the Java type of each field
         * from here.
         */
        final Map<String, String> kinds = new HashMap<>();                // type/name -> "int" or "int[]"

        /**
         * Each line splits into at most four fields: kind, type, name and value. Example: "int[]
         * styleable Foo { 0x01010000, 0x7f040001 }" gives kind int[], type styleable, name Foo and
         * value "{ 0x01010000, 0x7f040001 }". Lines with fewer fields are ignored.
         */
        static Symbols read(Path file) throws IOException {
            Symbols s = new Symbols();
            for (String line : Files.readAllLines(file)) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                s.types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3]);
                s.kinds.put(p[1] + "/" + p[2], p[0]);
            }
            return s;
        }

        /** Puts the framework attrs that rule R7 took out back into their styleables, with the ids SDK 35 has. */
        void restore(Map<String, Set<String>> removed, Path androidAll) throws Exception {
            // When no framework attr was taken out, no class loader is opened.
            if (removed.isEmpty()) return;
            Map<String, String> styleables = types.get("styleable");
            // The null parent limits lookups to the jar and the bootstrap classes, so
            // android.R$attr comes from android-all and not from the build's own class path.
            try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
                Class<?> attr = cl.loadClass("android.R$attr");
                for (Map.Entry<String, Set<String>> e : removed.entrySet()) {
                    String arrayName = e.getKey();
                    // A styleable absent from aapt's output is skipped.
                    if (styleables == null || !styleables.containsKey(arrayName)) continue;
                    List<Integer> old = parseArray(styleables.get(arrayName));
                    // index field name -> attr id
                    Map<String, Integer> fieldIds = new TreeMap<>();
                    for (Map.Entry<String, String> f : styleables.entrySet()) {
                        if (f.getKey().startsWith(arrayName + "_") && "int".equals(kinds.get("styleable/" + f.getKey()))) {
                            int idx = Integer.parseInt(f.getValue().trim());
                            // Maps each index field to the id it pointed at, so its index can be
                            // recomputed after the array is re-sorted.
                            if (idx < old.size()) fieldIds.put(f.getKey(), old.get(idx));
                        }
                    }
                    List<Integer> ids = new ArrayList<>(old);
                    for (String a : e.getValue()) {
                        // Each removed name must be a field of android.R$attr in the jar;
                        // otherwise getField throws and the build stops.
                        int id = attr.getField(a).getInt(null);
                        ids.add(id);
                        fieldIds.put(arrayName + "_android_" + a, id);
                        kinds.put("styleable/" + arrayName + "_android_" + a, "int");
                    }
                    // Sorted by unsigned value. Example: old array { 0x7f040001 } with Foo_bar = 0
                    // plus a removed android:x of id 0x01010000 gives { 0x01010000, 0x7f040001 },
                    // Foo_android_x = 0 and Foo_bar = 1.
                    ids.sort(Comparator.comparingLong(i -> i & 0xffffffffL));
                    styleables.put(arrayName, "{ " + ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + " }");
                    for (Map.Entry<String, Integer> f : fieldIds.entrySet()) styleables.put(f.getKey(), String.valueOf(ids.indexOf(f.getValue())));
                }
            }
        }

        /**
         * Example: "{ 0x01010000, 0x7f040001 }" gives two ints; the hex is parsed as a long and
         * then cast, so ids with the top bit set still fit. "{ }" gives an empty list.
         */
        static List<Integer> parseArray(String v) {
            List<Integer> out = new ArrayList<>();
            for (String t : v.replace("{", "").replace("}", "").split(",")) {
                t = t.trim();
                if (!t.isEmpty()) out.add((int) Long.parseLong(t.substring(2), 16));
            }
            return out;
        }

        /** Writes PACKAGE.R with every symbol, or only those that the library's own R.txt names. */
        void writeR(Path dir, String pkg, Symbols only) throws IOException {
            // With only set, types the library's R.txt lacks are skipped and, within a type, only
            // names it lists are written; values always come from this table.
            StringBuilder sb = new StringBuilder("/* Generated by tools/AarRes.java from aapt's symbols. */\npackage ")
                    .append(pkg).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                Map<String, String> want = only == null ? null : only.types.get(t.getKey());
                if (only != null && want == null) continue;
                StringBuilder cls = new StringBuilder();
                for (Map.Entry<String, String> s : t.getValue().entrySet()) {
                    if (want != null && !want.containsKey(s.getKey())) continue;
                    String kind = kinds.get(t.getKey() + "/" + s.getKey());
                    String value = s.getValue().trim();
                    // int[] values are rewritten as "{ a, b }", so the field is a valid Java array
                    // initializer.
                    if (kind.equals("int[]")) value = "{ " + value.replace("{", "").replace("}", "").trim() + " }";
                    cls.append("    public static final ").append(kind).append(' ').append(s.getKey()).append(" = ").append(value).append(";\n");
                }
                // A type with no matching symbols produces no empty nested class.
                if (cls.length() == 0) continue;
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(cls).append("  }\n");
            }
            sb.append("}\n");
            // Example: package com.x.y is written to com/x/y/R.java under dir.
            Path file = dir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        }
    }

    // ---------------------------------------------------------------- Robolectric

    static void writeRobolectricConfig(Path apk, Path manifest) throws IOException {
        // Robolectric reads com/android/tools/test_config.properties from the test class path; the
        // apk, manifest and package named here tell it which resources to load.
        Path f = target.resolve("robolectric-config/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }
}
