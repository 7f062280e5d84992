/*
 * Prepares Android library archives and resources before compilation, since Maven alone cannot use
 * them. main extracts each listed archive into its own folder and merges its class jars into the
 * classes folder. While doing so it collects each archive's res folder and, where R.txt is
 * non-empty, its manifest package, then passes all of them to a single aapt run. The stamp file
 * stores the list that was last processed, and its modification time marks when that run finished.
 * newest supplies the time check and unzip does every extraction.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step: Maven puts no AAR on a class path. This unpacks every AAR named in the class-path
 * file (in class-path order) under target/aars, copies its classes.jar and libs/*.jar into
 * target/classes, then runs aapt once to make R for the app and each library package, and
 * target/resources.ap_ with the assets. Nothing is done when the outputs are newer than the inputs.
 * Arguments: the class-path file, the project folder, the target folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        // Trimmed so that a trailing newline cannot break the comparison with the stamp, which is
        // written from this same trimmed string.
        String list = new String(Files.readAllBytes(Paths.get(args[0]))).trim();
        Path base = Paths.get(args[1]), target = Paths.get(args[2]);
        Path classes = target.resolve("classes"), rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_"), stamp = target.resolve("aars.stamp");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // Only the project's own manifest, res and assets times are compared with the stamp; a
        // different archive list alone forces a full rerun.
        if (Files.exists(stamp) && Files.exists(apk) && list.equals(new String(Files.readAllBytes(stamp)))
                && newest(manifest, res, assets) < Files.getLastModifiedTime(stamp).toMillis()) {
            return;
        }
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // An empty list gives no archives, and aapt still runs for the app alone; for example,
        // "/m/a.aar:/m/b.aar" on Unix yields two entries.
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            // For example, "/repo/appcompat-1.2.0.aar" unpacks into target/aars/appcompat-1.2.0.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            unzip(Files.newInputStream(Paths.get(aar)), dir, false);
            if (Files.exists(dir.resolve("classes.jar"))) {
                // META-INF is skipped so no jar's manifest or signature files land in
                // target/classes; same-named classes from later archives replace earlier ones.
                unzip(Files.newInputStream(dir.resolve("classes.jar")), classes, true);
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path jar : jars) unzip(Files.newInputStream(jar), classes, true);
                }
            }
            // The -S folders keep class-path order after the app's own res.
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            Path rTxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get an R class; the regex takes the first
            // package attribute in the archive's manifest.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // aapt writes R sources under -J but does not create that folder.
        Files.createDirectories(rDir);
        // The app's res is the first -S, so its resources take precedence; --auto-add-overlay
        // accepts resources that exist only in later folders.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(), "-S", res.toString()));
        for (String r : resDirs) cmd.addAll(Arrays.asList("-S", r));
        // aapt writes one more R copy for each package, joined with ':' as it expects.
        if (!packages.isEmpty()) cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(assets)) cmd.addAll(Arrays.asList("-A", assets.toString()));
        // inheritIO sends aapt's messages to the build log, so no pipe fills and blocks it.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Written last, so a failing aapt throws before the stamp records this list.
        Files.write(stamp, list.getBytes());
    }

    /**
     * Returns the latest modification time of any file or folder under the given paths, walking
     * recursively and skipping missing ones; 0 when none exist.
     */
    static long newest(Path... paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (java.util.stream.Stream<Path> s = Files.walk(p)) {
                // The cast lets for-each run over the stream, which try-with-resources closes
                // along with its directory handles.
                for (Path f : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    /**
     * Writes each file entry under dir, creating parent folders and replacing existing files;
     * closing the zip also closes in.
     */
    static void unzip(InputStream in, Path dir, boolean skipMetaInf) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries need no handling because folders are created for every file.
                if (e.isDirectory() || (skipMetaInf && e.getName().startsWith("META-INF/"))) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from the zip stream reads only up to the end of the current entry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
