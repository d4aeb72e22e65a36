// Stand-in for the APK Expansion zip library (ZipResourceFile): serves STORED entries of a real zip file.
package d.a.c.a.b;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class b_2 {

    private static final int LOCAL_HEADER_SIG = 0x04034b50;
    private static final int DATA_DESCRIPTOR_SIG = 0x08074b50;
    private static final int LOCAL_HEADER_SIZE = 30;

    private final File file;
    /** Entry name -> {data offset, length}, STORED entries only. */
    private final Map<String, long[]> stored = new HashMap<>();

    /**
     * This stub takes a single file, while ZipResourceFile can also add a patch file whose entries
     * override the main file's.
     */
    b_2(File file) throws IOException {
        this.file = file;
        Map<String, ZipEntry> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                entries.put(entry.getName(), entry);
            }
        }
        scanLocalHeaders(entries);
    }

    /** Walks the local file headers to find where each entry's data starts. */
    private void scanLocalHeaders(Map<String, ZipEntry> entries) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long fileLength = raf.length();
            byte[] header = new byte[LOCAL_HEADER_SIZE];
            // Offsets come from walking local headers from byte 0. The walk stops at the first
            // bytes that are not a header or at a name missing from the central directory, and
            // later entries are not served. ZipResourceFile instead lists every entry from the
            // central directory.
            while (pos + LOCAL_HEADER_SIZE <= fileLength) {
                raf.seek(pos);
                raf.readFully(header);
                if (u32(header, 0) != LOCAL_HEADER_SIG) {
                    break;
                }
                int flags = u16(header, 6);
                int method = u16(header, 8);
                long compressedSize = u32(header, 18);
                int nameLength = u16(header, 26);
                int extraLength = u16(header, 28);
                byte[] nameBytes = new byte[nameLength];
                raf.readFully(nameBytes);
                String name = new String(nameBytes, StandardCharsets.UTF_8);
                ZipEntry entry = entries.get(name);
                if (entry == null) {
                    break;
                }
                long dataOffset = pos + LOCAL_HEADER_SIZE + nameLength + extraLength;
                boolean hasDescriptor = (flags & 0x08) != 0;
                if (hasDescriptor || compressedSize == 0xFFFFFFFFL) {
                    compressedSize = entry.getCompressedSize();
                }
                if (method == ZipEntry.STORED && entry.getMethod() == ZipEntry.STORED) {
                    stored.put(name, new long[] {dataOffset, entry.getSize()});
                }
                pos = dataOffset + compressedSize;
                if (hasDescriptor) {
                    byte[] sig = new byte[4];
                    raf.seek(pos);
                    raf.readFully(sig);
                    pos += u32(sig, 0) == DATA_DESCRIPTOR_SIG ? 16 : 12;
                }
            }
        }
    }

    /**
     * Returns a descriptor for the entry's bytes inside the zip file, or null when the entry is
     * missing or not STORED (compressed data cannot be played in place).
     */
    public AssetFileDescriptor b(String path) throws IOException {
        long[] info = stored.get(path);
        if (info == null) {
            return null;
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, info[0], info[1]);
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static long u32(byte[] b, int off) {
        return (u16(b, off) | (long) u16(b, off + 2) << 16) & 0xFFFFFFFFL;
    }
}
