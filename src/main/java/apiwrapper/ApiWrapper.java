package apiwrapper;

import java.io.File;

public final class ApiWrapper {
    /**
     * A file's size, or the total size of a folder's files.
     */
    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
