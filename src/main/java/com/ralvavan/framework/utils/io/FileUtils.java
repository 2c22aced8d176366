package com.ralvavan.framework.utils.io;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities to works with the file system.
 */
public class FileUtils {

    /**
     * Delete the contents of a directory recursively.
     * @param directoryPath Directory path to remove the content of
     */
    public static boolean deleteDirectoryContent(String directoryPath) {
        // Returns true when the path is not a directory or cannot be listed. Deletion carries on
        // after a failure, and the result is false if any delete failed.
        boolean result = true;
        File dir = new File(directoryPath);

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f: files) {
                    // A subdirectory is emptied first because File.delete fails on a directory
                    // that still has entries.
                    if (f.isDirectory()) {
                        result &= deleteDirectoryContent(f.getAbsolutePath());
                    }
                    result &= f.delete();
                }
            }
        }

        return result;
    }

    /**
     * Delete recursively a directory.<br/>
     * The directory is first renamed with a "_deleted_time" suffix; if the rename fails,
     * it is deleted in place.
     */
    public static boolean deleteDirectory(String directoryPath) {
        boolean result;
        File dir = new File(directoryPath);
        // Renaming first frees the original path at once, so it can be recreated while the old
        // tree is being deleted. The timestamp keeps repeated deletions of one path from clashing.
        String deletedPath = directoryPath + "_deleted_" + System.currentTimeMillis();
        File deletedDir = new File(deletedPath);

        // When the rename fails, for example because the directory does not exist, deletion
        // happens under the original path. A missing directory yields true.
        if (!dir.renameTo(deletedDir)) {
            deletedPath = directoryPath;
            deletedDir = dir;
        }

        result = FileUtils.deleteDirectoryContent(deletedPath);
        if (result) {
            if (deletedDir.exists()) {
                result = deletedDir.delete();
            }
        }

        return result;
    }

    /**
     * Lists files in a directory, asking the filter to determine if the file is
     * accepted, and optionally recursing through sub directories.
     *
     * @param rootDir Root directory to scan for file
     * @param fileFilter File filter used to filter the retrieved files
     * @param dirFilter Filter used to select the sub directories to search in
     * @param searchRecursively {@code true} to search in sub folders<br/> {@code false} to not search in sub
     * folder<br/>
     * @return Files that match the filters
     */
    public static List<File> listFiles(final File rootDir, final FileFilter fileFilter, final FileFilter dirFilter, final boolean searchRecursively) {
        final List<File> result = new ArrayList<>();
        listFiles(rootDir, fileFilter, dirFilter, searchRecursively, result);
        return result;
    }

    /**
     * Search in the specified root directory (and each sub-sub directories too if {@code searchRecursively}
     * is true) to add in the result list file matching criteria defines by {@code fileFilter}.
     *
     * @param rootDir Root directory to search file in
     * @param fileFilter Filter used to accept the specified files
     * @param resultFiles List of accepted file
     */
    private static void listFiles(final File rootDir, final FileFilter fileFilter, final FileFilter dirFilter, final boolean searchRecursively, List<File> resultFiles) {
        if (!rootDir.exists() || !rootDir.isDirectory() || resultFiles == null) {
            return;
        }

        // The file filter also sees directories, so only regular files are kept. Subdirectories
        // are chosen separately through dirFilter.
        final File[] filesAndDirectories = rootDir.listFiles(fileFilter);
        if (filesAndDirectories == null) {
            return;
        }
        for (File f : filesAndDirectories) {
            if (f.isFile()) {
                resultFiles.add(f);
            }
        }

        if (searchRecursively) {
            final File[] directories = rootDir.listFiles(dirFilter);
            for (File dir : directories) {
                // Unreadable subdirectories are skipped rather than descended into.
                if (dir.canRead()) {
                    listFiles(dir, fileFilter, dirFilter, searchRecursively, resultFiles);
                }
            }
        }
    }

    /**
     * Get the size of the directory
     *
     * @param directory The directory
     * @return Size of the directory in bytes
     */
    public static long dirSize(File directory) {
        // Returns 0 for a missing path, and also for a regular file, whose listing is null.
        long result = 0;
        if (directory.exists()) {
            File[] fileList = directory.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    // Recursive call if it's a directory
                    if (file.isDirectory()) {
                        result += dirSize(file);
                    } else {
                        result += file.length();
                    }
                }
            }
        }
        return result; // return the file size
    }

    /**
     * Get the extension of the file with the dot.<br/>
     * For example :
     * <ul>
     *      <li>myFile.png:       ".png"</li>
     *      <li>myFile:           ""</li>
     *      <li>myFile.tar.gz.zip ".zip"</li>
     * </ul>
     * @param file File to get extension
     * @return Extension of the file
     */
    public static String getExtension(File file) {
        String result = "";
        String fileName = file.getName();
        // The dot is included. "archive." gives "." and ".profile" gives ".profile".
        int i = fileName.lastIndexOf(".");
        if (i > -1) {
            result = fileName.substring(i);
        }

        return result;
    }

    /**
     * Binary units: exp = floor(log1024(size)). 1536 gives "1.5 kB" and 5242880 gives "5.0 MB".
     * Values below 1024, including negatives, are printed as plain bytes. The decimal separator
     * follows the default locale.
     */
    public static String byteCountToDisplaySize(long size) {
        int unit = 1024;

        String result;
        if (size < unit) {
            result = size + " B";
        } else {
            int exp = (int) (Math.log(size) / Math.log(unit));
            result = String.format("%.1f %sB", size / Math.pow(unit, exp), "kMGTPE".charAt(exp - 1));
        }

        return result;
    }

    /**
     * Free space in MiB on the file system holding path.
     */
    public static float megabytesAvailable(String path) {
        float result;

        if (Build.VERSION.SDK_INT >= 18) {
            StatFs stat = new StatFs(path);
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            result = bytesAvailable / (1024.f * 1024.f);
        }
        else {
            StatFs stat = new StatFs(path);
            // Both factors are widened to long before multiplying. 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000, which would overflow int.
            long bytesAvailable = (long) stat.getBlockSize() *(long) stat.getAvailableBlocks();
            result = bytesAvailable / (1024.f * 1024.f);
        }

        return result;
    }

    /**
     * Accepts null. A close failure is only logged, never thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static boolean exists(String path) {
        boolean result;
        // A null or empty path counts as not existing.
        if (TextUtils.isEmpty(path)) {
            result = false;
        } else {
            File f = new File(path);
            result = f.exists();
        }
        return result;
    }
}
