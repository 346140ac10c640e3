/*
 * Copies Android library archives (.aar) into folders a plain Java build can use, taking three
 * arguments: the archive folder, a classes folder and a resource folder. For each archive it
 * extracts the .class entries of the nested classes.jar into the classes folder. It unpacks the
 * archive's res/ entries under a folder named after the archive and records that folder as an -S
 * argument. It records the manifest package when R.txt is non-empty. The resDirs builder and the
 * packages list collect values across all archives, and aapt-args.txt is written only once, after
 * the last archive.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: copies the .class entries of each aar's inner classes.jar into the output folder, so
 * that javac and the tests find them on the classpath; unpacks each aar's res/ and writes the aapt
 * arguments that merge them and make an R class for each aar package that has resources.
 * Usage: java build/Aars.java AARDIR CLASSESDIR RESDIR (RESDIR/aapt-args.txt is written)
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        // listFiles returns null when the path is not a readable directory; the loop below
        // substitutes an empty array, so the run still writes an empty aapt-args.txt.
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        Path out = Path.of(args[1]);
        Path res = Path.of(args[2]);
        Files.createDirectories(res);
        StringBuilder resDirs = new StringBuilder();
        List<String> packages = new ArrayList<>();
        for (File aar : aars == null ? new File[0] : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes != null) {
                    // ZipFile needs a file on disk, so the nested jar is buffered in memory and
                    // walked with ZipInputStream; copy then reads only the current entry, because
                    // the stream stops at each entry's end.
                    byte[] jar = zip.getInputStream(classes).readAllBytes();
                    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
                        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                            if (!e.isDirectory() && e.getName().endsWith(".class")) {
                                // Entry names keep their package folders, so a/b/C.class lands at
                                // CLASSESDIR/a/b/C.class; files are replaced, so a class found in
                                // two archives ends up as the later archive's copy.
                                copy(in, out.resolve(e.getName()));
                            }
                        }
                    }
                }
                Path aarRes = res.resolve(aar.getName().replaceAll("\\.aar$", ""));
                boolean hasRes = false;
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry e = entries.nextElement();
                    if (!e.isDirectory() && e.getName().startsWith("res/")) {
                        copy(zip.getInputStream(e), aarRes.resolve(e.getName()));
                        hasRes = true;
                    }
                }
                if (hasRes) {
                    resDirs.append(" -S ").append(aarRes.resolve("res"));
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // getSize returns -1 when the size is unknown, so only an R.txt explicitly
                // recorded as empty is skipped; only the first package attribute in the manifest
                // is taken.
                if (rTxt != null && rTxt.getSize() != 0 && manifest != null) {
                    String text = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        // Example: archives a and b both with resources, only a with package x.y, give " -S
        // RESDIR/a/res -S RESDIR/b/res --extra-packages x.y"; trim drops the leading space, and
        // with no archives the file is empty.
        String extra = resDirs + (packages.isEmpty() ? "" : " --extra-packages " + String.join(":", packages));
        Files.write(res.resolve("aapt-args.txt"), extra.trim().getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(java.io.InputStream in, Path target) throws Exception {
        Files.createDirectories(target.getParent());
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
