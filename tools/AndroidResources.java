/*
 * Prepares Android resources for the app's compile and tests in a single run of main. AAR paths
 * listed in target/aars-main.txt and aars-test.txt are unpacked under target/aars. Their jars'
 * classes are copied into target/classes or target/test-classes, and their res and assets folders
 * are gathered while collectAttrs records or rewrites repeated attr definitions. aapt then
 * compiles every gathered folder into the app's R and resources.ap_. From that R, main derives an
 * R for each library package and writes Robolectric's properties file. The app's res is scanned
 * before any AAR and main AARs before test ones, so earlier definitions win.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The build's Android resource step (run by exec-maven-plugin in generate-sources):
 * unpacks the AARs that Maven resolved (in Maven's order), puts their classes on the class paths,
 * compiles the app's and the AARs' resources with Debian's aapt into R and target/resources.ap_,
 * writes an R for each library package, and tells Robolectric where the resources are.
 * Usage: java tools/AndroidResources.java BASEDIR FRAMEWORK_RES_APK
 */
public class AndroidResources {
    /**
     * A library manifest declaring this same package gets no R of its own, since its R.java would
     * overwrite the app's.
     */
    static final String APP_PACKAGE = "com.selveno.call_a_com";

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        String framework = args[1];
        File target = new File(base, "target");
        List<File> mainAars = list(new File(target, "aars-main.txt"));
        List<File> testAars = list(new File(target, "aars-test.txt"));
        // A jar in both lists counts only as a main dependency, so it is unpacked once and its
        // classes go to target/classes.
        testAars.removeAll(mainAars);

        File unpacked = new File(target, "aars");
        List<File> resDirs = new ArrayList<>();
        List<File> assetDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        Set<String> attrs = new HashSet<>();
        File appRes = new File(base, "src/main/res");
        resDirs.add(appRes);
        // With fix off, the app's own values files are never rewritten, but their attr names are
        // recorded first so AAR copies count as later definitions.
        collectAttrs(appRes, attrs, false);
        int i = 0;
        for (File aar : concat(mainAars, testAars)) {
            boolean test = testAars.contains(aar);
            // The running index keeps folders apart when two AARs share a file name; e.g. the
            // third AAR, foo-1.0.aar, unpacks to target/aars/2-foo-1.0.
            File dir = new File(unpacked, (i++) + "-" + aar.getName().replace(".aar", ""));
            File done = new File(dir, ".unpacked");
            // The marker is created only after unzipping, class copying and attr rewriting finish,
            // so an interrupted run repeats all of them next time.
            if (!done.exists()) {
                unzip(aar, dir);
                File classesDir = new File(target, test ? "test-classes" : "classes");
                List<File> jars = new ArrayList<>();
                jars.add(new File(dir, "classes.jar"));
                File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
                if (libs != null) jars.addAll(List.of(libs));
                for (File jar : jars) {
                    if (jar.exists()) unzipClasses(jar, classesDir);
                }
                collectAttrs(new File(dir, "res"), attrs, true);
                done.createNewFile();
            } else {
                // On a rebuild the files were already rewritten, so names are only recorded,
                // rebuilding the same seen set for the AARs that follow.
                collectAttrs(new File(dir, "res"), attrs, false);
            }
            // This list sets aapt's -S order (app, then main AARs, then test AARs); aapt gives the
            // leftmost match precedence.
            if (new File(dir, "res").isDirectory()) resDirs.add(new File(dir, "res"));
            if (new File(dir, "assets").isDirectory()) assetDirs.add(new File(dir, "assets"));
            File manifest = new File(dir, "AndroidManifest.xml");
            if (manifest.exists()) {
                // The package is taken from the first package="..." in the raw manifest text, not
                // from an XML parse.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find() && !m.group(1).equals(APP_PACKAGE)) packages.add(m.group(1));
            }
        }

        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        // -m makes aapt create the package folders under -J, and --auto-add-overlay lets later -S
        // folders add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-I", framework, "-J", rDir.getPath(), "-F", new File(target, "resources.ap_").getPath()));
        for (File res : resDirs) {
            // The app's res is always in resDirs, so this check drops it when src/main/res does
            // not exist.
            if (res.isDirectory()) {
                cmd.add("-S");
                cmd.add(res.getPath());
            }
        }
        for (File assets : assetDirs) {
            cmd.add("-A");
            cmd.add(assets.getPath());
        }
        // inheritIO sends aapt's output to the build console; a nonzero exit ends the build with
        // an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The app's R: inner classes made non-final, so that each library package's R can extend them.
        File appR = new File(rDir, APP_PACKAGE.replace('.', '/') + "/R.java");
        // The replacement is textual, so only declarations spelled with exactly this spacing lose
        // final.
        String r = read(appR).replace("public static final class ", "public static class ");
        Files.write(appR.toPath(), r.getBytes(StandardCharsets.UTF_8));
        List<String> inner = new ArrayList<>();
        // Gathers the inner class names, such as attr or string, from the rewritten text.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) inner.add(m.group(1));
        for (String pkg : packages) {
            // Each library R holds empty subclasses, so code using pkg.R.string.x reaches the
            // app's inherited static fields and the app's ids.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String c : inner) {
                sb.append("    public static class ").append(c).append(" extends ").append(APP_PACKAGE)
                        .append(".R.").append(c).append(" {}\n");
            }
            sb.append("}\n");
            File out = new File(rDir, pkg.replace('.', '/') + "/R.java");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        // What Robolectric 4.18.1 reads to find the manifest and the compiled resources.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String props = "android_merged_manifest=" + esc(new File(base, "src/main/AndroidManifest.xml")) + "\n"
                + "android_resource_apk=" + esc(new File(target, "resources.ap_")) + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n";
        Files.write(config.toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(File f) {
        // Backslash is the escape character in properties files, so doubling it keeps Windows
        // paths intact.
        return f.getAbsolutePath().replace("\\", "\\\\");
    }

    static List<File> concat(List<File> a, List<File> b) {
        // A new list is built so neither input list is changed.
        List<File> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static List<File> list(File f) throws IOException {
        List<File> files = new ArrayList<>();
        // A missing list file yields an empty list, as does one holding only whitespace.
        if (!f.exists()) return files;
        // trim drops the trailing newline, and the text is split on the platform path separator
        // (':' or ';').
        for (String s : read(f).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) files.add(new File(s));
        }
        return files;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void unzip(File zip, File dir) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> e = z.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                // The entry name is resolved relative to dir as given.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) continue;
                out.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a rerun after an interrupted unpack overwrite files it
                    // left behind.
                    Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // Copies a jar's classes into dir; the first copy of a class wins.
    static void unzipClasses(File jar, File dir) throws IOException {
        try (ZipFile z = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> e = z.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                // META-INF entries are skipped so the jars' manifests and signature files are not
                // merged into the class folders.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                File out = new File(dir, entry.getName());
                // A file already present, including one left by an earlier build, is kept.
                if (out.exists()) continue;
                out.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(entry); FileOutputStream o = new FileOutputStream(out)) {
                    in.transferTo(o);
                }
            }
        }
    }

    /**
     * aapt v1 stops on an attr defined twice with a format or enum/flag values (support 28 beside
     * AndroidX). The first definition stays; when fix is set, later ones in a styleable become plain
     * references and later top-level ones go.
     */
    static void collectAttrs(File res, Set<String> seen, boolean fix) throws Exception {
        // Only values folders and their qualified forms, e.g. values-v21, are scanned.
        File[] dirs = res.listFiles((d, n) -> n.startsWith("values"));
        // listFiles gives null when res does not exist, as for an AAR without resources.
        if (dirs == null) return;
        for (File d : dirs) {
            File[] xmls = d.listFiles((x, n) -> n.endsWith(".xml"));
            if (xmls == null) continue;
            for (File xml : xmls) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                // The list is live and in document order, and it includes attrs nested inside
                // declare-styleable.
                NodeList list = doc.getElementsByTagName("attr");
                boolean changed = false;
                for (int k = 0; k < list.getLength(); k++) {
                    Element attr = (Element) list.item(k);
                    String name = attr.getAttribute("name");
                    if (name.startsWith("android:")) continue;
                    // A bare <attr name="x"/> merely refers to an attr, so it is neither recorded
                    // nor changed.
                    boolean defines = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                    if (!defines) continue;
                    // seen.add is true only for the first definition of a name; when fix is off,
                    // later ones are left in place.
                    if (seen.add(name) || !fix) continue;
                    if (attr.getParentNode().getNodeName().equals("resources")) {
                        attr.getParentNode().removeChild(attr);
                        // Removing the node shrinks the live list, so k is stepped back to read
                        // the next attr now sitting at the same index.
                        k--;
                    } else {
                        // Stripping the format and the enum or flag children turns it into a
                        // reference to the first definition.
                        attr.removeAttribute("format");
                        while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
                    }
                    changed = true;
                }
                if (changed) {
                    javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                    // The file is overwritten in place, and only when a definition was removed or
                    // stripped.
                    t.transform(new DOMSource(doc), new StreamResult(xml));
                }
            }
        }
    }
}
