// Stand-in for the NPK reader behind libandroidnpk2 (the native side of android_npk2's NPK and SSNPK), which
// no registry serves. A plain package format of its own, not libnpk's: "SNPK", the entity count, each entity's
// name (UTF) and size, then the entities' bytes in that order; nothing is compressed or encrypted, so the key
// that NPK.openNPKPackage takes is not used. A package may sit at an offset inside a larger file (SSNPK).
// Handles are numbers that stand for an open package or an entity; readEntity's offset is the position in the
// entity (as libnpk's npk_entity_read_partial), and the bytes go to the start of the buffer.
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Npk {
    private static final class Entity {
        final Package pkg;
        final long offset;
        final int size;

        Entity(Package pkg, long offset, int size) {
            this.pkg = pkg;
            this.offset = offset;
            this.size = size;
        }
    }

    private static final class Package {
        final File file;
        final Map<String, long[]> entities = new HashMap<>(); // name -> {offset in the file, size}
        boolean open = true;

        Package(File file) {
            this.file = file;
        }
    }

    private static final Map<Long, Package> packages = new HashMap<>();
    private static final Map<Long, Entity> entities = new HashMap<>();
    private static long nextHandle = 1;

    /** Writes a package of the named entities, in order (what the tests make their packages with). */
    public static void write(File file, Map<String, byte[]> content) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("SNPK");
            out.writeInt(content.size());
            for (Map.Entry<String, byte[]> e : content.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
            }
            for (byte[] data : content.values()) {
                out.write(data);
            }
        }
    }

    public static Map<String, byte[]> entities(Object... nameThenBytes) {
        Map<String, byte[]> content = new LinkedHashMap<>();
        for (int i = 0; i < nameThenBytes.length; i += 2) {
            content.put((String) nameThenBytes[i], (byte[]) nameThenBytes[i + 1]);
        }
        return content;
    }

    /** Opens the package that starts at foff in the file (size fsize, or to the end when 0); 0 if it is none. */
    static synchronized long open(String fileName, long foff, long fsize) {
        File file = new File(fileName);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long end = fsize > 0 ? foff + fsize : raf.length();
            raf.seek(foff);
            InputStream in = Channels.newInputStream(raf.getChannel());
            DataInputStream data = new DataInputStream(in);
            byte[] magic = new byte[4];
            data.readFully(magic);
            if (!"SNPK".equals(new String(magic, "US-ASCII"))) {
                return 0;
            }
            int count = data.readInt();
            String[] names = new String[count];
            int[] sizes = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = data.readUTF();
                sizes[i] = data.readInt();
            }
            Package pkg = new Package(file);
            long offset = raf.getFilePointer();
            for (int i = 0; i < count; i++) {
                pkg.entities.put(names[i], new long[] {offset, sizes[i]});
                offset += sizes[i];
            }
            if (offset > end) {
                return 0;
            }
            packages.put(nextHandle, pkg);
            return nextHandle++;
        } catch (IOException e) {
            return 0;
        }
    }

    static synchronized void close(long handle) {
        Package pkg = packages.remove(handle);
        if (pkg != null) {
            pkg.open = false;
        }
    }

    static synchronized long entity(long handle, String name) {
        Package pkg = packages.get(handle);
        long[] at = pkg == null ? null : pkg.entities.get(name);
        if (at == null) {
            return 0;
        }
        entities.put(nextHandle, new Entity(pkg, at[0], (int) at[1]));
        return nextHandle++;
    }

    static synchronized int size(long handle) {
        Entity e = entities.get(handle);
        return e == null || !e.pkg.open ? -1 : e.size;
    }

    static synchronized int read(long handle, byte[] data, int offset, int length) {
        Entity e = entities.get(handle);
        if (e == null || !e.pkg.open || offset < 0 || offset > e.size) {
            return -1;
        }
        int count = Math.min(Math.min(length, data.length), e.size - offset);
        try (RandomAccessFile raf = new RandomAccessFile(e.pkg.file, "r")) {
            raf.seek(e.offset + offset);
            raf.readFully(data, 0, count);
            return count;
        } catch (IOException ex) {
            return -1;
        }
    }

    private Npk() {
    }
}
