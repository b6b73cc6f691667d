// Build step run by Maven before compiling (java build/Prepare.java <basedir> <glide jar>):
// puts the AARs' classes on the class path, rewrites Glide 3's support-library references to
// androidx, links the libraries' and the app's resources with aapt2 (R classes, resource apk),
// merges the manifests and tells Robolectric where they are.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Unpacks the AARs listed in target/aars.txt into classes, compiled library resources and manifest
 * paths. It then builds the app's resources and merged manifest on every run. The AAR unpacking,
 * library resource compiling and Glide rewrite are cached: target/aars.done holds the list last
 * processed, and only a different list repeats that work. mergeManifests must finish before the
 * aapt2 link, because the link reads the merged manifest and writes the resource archive and R
 * sources; the properties file written last points Robolectric at both. add, find, collectNames
 * and clean share one set of tag:name keys per merge, so a library entry whose tag and name are
 * already present is merged or skipped rather than added twice.
 */
public class Prepare {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; every output of this step goes under its target
        // directory.
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        // The file holds AAR paths joined by the platform path separator. Trimming keeps a
        // trailing newline from making the comparison with the stamp fail.
        String aarList = Files.readString(target.resolve("aars.txt")).trim();
        Path stamp = target.resolve("aars.done");
        Path libs = target.resolve("aar");
        List<String> packages = new ArrayList<>();
        List<Path> libFlats = new ArrayList<>();
        List<Path> libManifests = new ArrayList<>();
        // fresh is true when there is no stamp or the list differs from it. Otherwise the
        // unzipping and library aapt2 compiles are skipped and the outputs already under
        // target/aar are reused. The stamp is only written after remapGlide, so a run that fails
        // before then leaves fresh true for the next run.
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(aarList);
        for (String aar : aarList.split(File.pathSeparator)) {
            // Each AAR unpacks into a directory named after its file name.
            Path dir = libs.resolve(Paths.get(aar).getFileName().toString());
            if (fresh) {
                unzip(Paths.get(aar), dir);
                for (Path jar : jarsOf(dir)) {
                    // All jars unzip into the same classes directory, so a later jar's entry
                    // replaces an earlier one with the same path.
                    unzip(jar, classes);
                }
            }
            // The package and manifest path are read on every run, not only when fresh, because
            // these lists are rebuilt each time from the unpacked directories.
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            libManifests.add(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            // Only a library with a non-empty R.txt gets its package listed, and each package only
            // once; the list becomes --extra-packages so the link writes an R class for each of
            // them.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && !packages.contains(pkg)) {
                packages.add(pkg);
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                Path flat = dir.resolve("res.zip");
                if (fresh) {
                    // With --dir and a zip output, aapt2 compiles the whole res directory into one
                    // archive, which the link step later takes with -R.
                    run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", flat.toString());
                }
                libFlats.add(flat);
            }
        }
        if (fresh) {
            // This runs after the AAR jars are unzipped, so Glide's rewritten classes replace any
            // entry with the same path that a jar already wrote.
            remapGlide(Paths.get(args[1]), classes);
            Files.writeString(stamp, aarList);
        }
        Path manifest = target.resolve("AndroidManifest.xml");
        // Merging comes before the link because the link reads the merged manifest written here.
        String appPackage = mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libManifests, manifest);
        Path appFlat = target.resolve("app-res.zip");
        // The app's resources are recompiled on every run, whatever fresh says, so the old archive
        // is removed first.
        Files.deleteIfExists(appFlat);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appFlat.toString());
        Path rDir = target.resolve("generated-sources/r");
        // Clearing the directory keeps R classes of packages that are no longer listed from
        // staying among the generated sources.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // --extra-packages takes the library packages joined with colons. --auto-add-overlay lets
        // the -R archives add new resources, not only override existing ones.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", FRAMEWORK, "--manifest",
                manifest.toString(), "-o", apk.toString(), "--java", rDir.toString(), "--auto-add-overlay",
                "--no-version-vectors", "--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            link.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        for (Path flat : libFlats) {
            link.addAll(List.of("-R", flat.toString()));
        }
        // The app's archive comes last, so its resources override library resources with the same
        // name.
        link.addAll(List.of("-R", appFlat.toString()));
        run(link.toArray(new String[0]));
        // The properties file sits at com/android/tools inside the class output, where Robolectric
        // looks for it on the class path.
        Path config = Files.createDirectories(classes.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                        + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /**
     * Returns classes.jar first when present, then every jar directly under libs. The order within
     * libs is the directory stream's, and the list is empty when neither exists.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                s.forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below makes each file's
                // parents. META-INF entries are never extracted.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes; an
                // existing file is overwritten.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies Glide 3's classes, renaming android.support.v4.app types to androidx.fragment.app. */
    static void remapGlide(Path jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                // readAllBytes stops at the end of the current entry, so data is exactly one file.
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Only .class entries are rewritten; resources and other files are written
                    // unchanged.
                    data = remapClass(data);
                }
                Path out = to.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /**
     * Walks the class file's constant pool and rewrites only UTF-8 entries. Every other entry is
     * copied at its fixed size so the reader stays aligned. Class names and descriptors are both
     * UTF-8 entries, so "Landroid/support/v4/app/Fragment;" becomes
     * "Landroidx/fragment/app/Fragment;", one byte shorter. Pool indexes do not change, so the
     * rest of the file still refers to the right entries.
     */
    static byte[] remapClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first int is the magic number; the second holds the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of slots, and slots are numbered from 1, hence the
        // loop bounds.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the same two-byte length and modified UTF-8 as the
                // class file. A changed string gets its new length written, for example 23 bytes
                // of "android/support/v4/app/" replaced by 22 bytes of "androidx/fragment/app/".
                case 1 -> out.writeUTF(in.readUTF().replace("android/support/v4/app/", "androidx/fragment/app/"));
                // These tags are four-byte entries: integer, float, the field, method and
                // interface references, name-and-type, dynamic and invokedynamic.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double entries hold eight bytes and take two pool slots, so the index
                // skips the unused second slot.
                case 5, 6 -> {
                    out.writeLong(in.readLong());
                    i++;
                }
                // These tags are two-byte entries: class, string, method type, module and package.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // A method handle is a one-byte kind followed by a two-byte reference.
                case 15 -> {
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                }
                // An unknown tag has no known size, so the rest of the pool cannot be parsed and
                // the whole step fails.
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied unchanged; it refers to strings only by pool index.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    static Document parse(Path xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getAttributeNS calls that read android:name.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(xml.toFile());
    }

    static String manifestPackage(Path manifest) throws Exception {
        return parse(manifest).getDocumentElement().getAttribute("package");
    }

    /** Adds the libraries' permissions and components to the app's manifest; returns the app package. */
    static String mergeManifests(Path app, List<Path> libraries, Path out) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        String appPackage = root.getAttribute("package");
        // The first application element in the app manifest receives the library components.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        // Keys have the form tag:name, for example "activity:com.example.app.Main". Children of
        // added services and providers use tag:name/childname. An element without android:name
        // yields an empty name, so its key ends in the colon.
        Set<String> names = new HashSet<>();
        // The app's own entries are registered first, so a library entry with the same key is
        // skipped and the app's version stays.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            collectNames(n, names);
        }
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling()) {
            collectNames(n, names);
        }
        for (Path library : libraries) {
            Element lib = parse(library).getDocumentElement();
            String libPackage = lib.getAttribute("package");
            for (Node n = lib.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only permissions at the top level and the children of application are taken from
                // a library. Its other top-level elements are ignored.
                if (n instanceof Element e && e.getTagName().matches("uses-permission|permission")) {
                    add(doc, root, e, libPackage, appPackage, names);
                } else if (n instanceof Element e && e.getTagName().equals("application")) {
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element ce) {
                            add(doc, application, ce, libPackage, appPackage, names);
                        }
                    }
                }
            }
        }
        // A default Transformer writes the whole DOM of the app document to the output path.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                new StreamResult(out.toFile()));
        return appPackage;
    }

    /**
     * Registers a child of the app manifest under its tag:name key. Non-element nodes such as text
     * and comments add nothing.
     */
    static void collectNames(Node n, Set<String> names) {
        if (n instanceof Element e) {
            names.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"));
        }
    }

    /**
     * Expands a relative name, then either merges into an existing service or provider, or appends
     * a cleaned copy once per tag:name key.
     */
    static void add(Document doc, Element parent, Element e, String libPackage, String appPackage,
                    Set<String> names) {
        String name = e.getAttributeNS(ANDROID_NS, "name");
        // A leading dot is relative to the library's package: ".Worker" in package
        // "com.example.lib" becomes "com.example.lib.Worker". Left as it is, the name would
        // resolve against the app's package in the merged manifest.
        if (name.startsWith(".")) {
            name = libPackage + name;
        }
        // Only services and providers are merged. A second declaration of one of them adds its new
        // children to the element already present.
        boolean merge = e.getTagName().equals("service") || e.getTagName().equals("provider");
        String key = e.getTagName() + ":" + name;
        Element existing = merge ? find(parent, e.getTagName(), name) : null;
        if (existing != null) {
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                // Children are deduplicated by android:name under the parent's key. All children
                // without a name share the key ending in "/", so only the first of them is
                // appended.
                if (c instanceof Element ce && !names.contains(key + "/" + ce.getAttributeNS(ANDROID_NS, "name"))) {
                    names.add(key + "/" + ce.getAttributeNS(ANDROID_NS, "name"));
                    existing.appendChild(clean(doc, ce, libPackage, appPackage));
                }
            }
            return;
        }
        // The add fails when the key is already known. The first occurrence wins: the app over the
        // libraries, and an earlier library over a later one.
        if (!names.add(key)) {
            return;
        }
        Element copy = clean(doc, e, libPackage, appPackage);
        // The copy carries the expanded absolute name. An element with no name gets no
        // android:name attribute.
        if (!name.isEmpty()) {
            copy.setAttributeNS(ANDROID_NS, "android:name", name);
        }
        // The new element's children are registered so that a later merge into it skips those it
        // already has.
        for (Node c = copy.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element ce) {
                names.add(key + "/" + ce.getAttributeNS(ANDROID_NS, "name"));
            }
        }
        parent.appendChild(copy);
    }

    static Element find(Element parent, String tag, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(tag)
                    && e.getAttributeNS(ANDROID_NS, "name").equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Imports an element with ${applicationId} expanded and tools: attributes dropped. */
    static Element clean(Document doc, Element e, String libPackage, String appPackage) {
        // The deep import copies the element into the app document. getElementsByTagName("*")
        // returns only descendants, which is why the copy itself is added to the list first.
        Element copy = (Element) doc.importNode(e, true);
        NodeList all = copy.getElementsByTagName("*");
        List<Element> elements = new ArrayList<>();
        elements.add(copy);
        for (int i = 0; i < all.getLength(); i++) {
            elements.add((Element) all.item(i));
        }
        for (Element el : elements) {
            NamedNodeMap attrs = el.getAttributes();
            // Iterating backwards keeps the indexes valid while attributes are removed from the
            // live map.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                // Attributes in the tools namespace and the tools prefix declaration are dropped.
                // Every other value has the placeholder replaced, so "${applicationId}.provider"
                // with app package "com.example.app" becomes "com.example.app.provider".
                if (TOOLS_NS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) {
                    el.removeAttributeNode(a);
                } else {
                    a.setValue(a.getValue().replace("${applicationId}", appPackage));
                }
            }
        }
        return copy;
    }

    static void run(String... command) throws Exception {
        // inheritIO sends aapt2's output to the build log. A non-zero exit throws and stops the
        // step with the full command in the message.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (var s = Files.walk(dir)) {
                // Reverse order sorts each path after its children, so files are deleted before
                // the directories that hold them.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
