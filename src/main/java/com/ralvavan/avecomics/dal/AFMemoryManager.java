/*
 * Manages the app's files under the external working directory. The singleton's constructor
 * creates the Ave and cover folders from AFPathConstants, so it must first be used after
 * AFApplication has set those paths. checkMemoryUsage compares the working folder's size with the
 * account's storage limit and starts CleaningService. That service calls softCleanMemory and then,
 * if the folder is still over the limit, cleanMemory, which removes other users' folders and then
 * the oldest Ave entries. Static helpers handle recursive deletion, size measurement and directory
 * creation.
 */
package com.ralvavan.avecomics.dal;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.ralvavan.avecomics.dal.account.AFAccountManager;

import java.io.File;
import java.io.IOException;

public class AFMemoryManager {
    private static AFMemoryManager mInstance;
    /**
     * Set once, when the singleton is built, from a check that requires write access.
     */
    public boolean sdCardAcces = true;

    private AFMemoryManager() {
        sdCardAcces = hasStorage(true);
        createDirAtPath(AFPathConstants.PATH_AVE_DIRECTORY, "");
        createDirAtPath(AFPathConstants.PATH_COVER_DIRECTORY, "");
    }

    public static AFMemoryManager getInstance() {
        if (mInstance == null){
            mInstance = new AFMemoryManager();

        }
        return (mInstance);
    }

    public void checkMemoryUsage(Context context) {
        if (isAllowedMemoryFull()) {
            Intent svc = new Intent(context, CleaningService.class);
            context.startService(svc);
        }
    }
    /**
     * The folder must exceed the limit times 1000 bytes; a limit of 500 gives 500,000 bytes. The
     * comparison is done in float.
     */
    boolean isAllowedMemoryFull() {
        File workingDir = new File(AFPathConstants.PATH_WORKING_DIRECTORY);
        long folderSize = sizeOf(workingDir);

        return workingDir.exists()
                && folderSize > AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit() * 1000F;
    }

    /**
     * Removes only temporary and preview files and leaves downloaded content in place.
     */
    void softCleanMemory() {
        File workingFolder = new File(AFPathConstants.PATH_WORKING_DIRECTORY);
        AFMemoryManager.eraseTmpFiles(workingFolder);
        AFMemoryManager.erasePreviews();
    }

    /**
     * The login names the folder under Ave that survives the first pass.
     */
    void cleanMemory(String login) {
        if (isAllowedMemoryFull()) {
            eraseSecondaryUserFiles(login);
            // The loop stops when Ave is empty or when a pass does not reduce its entry count, so
            // an oldest entry that cannot be deleted does not repeat forever.
            while (isAllowedMemoryFull()) {
                String[] before = new File(AFPathConstants.PATH_AVE_DIRECTORY).list();
                if (before == null || before.length == 0)
                    break;
                cleanElderAVE();
                String[] after = new File(AFPathConstants.PATH_AVE_DIRECTORY).list();
                if (after != null && after.length >= before.length)
                    break;
            }
        }
    }

    /**
     * Deletes the entry with the smallest lastModified. Because the test uses a strict less-than,
     * ties keep the first entry listed.
     */
    private void cleanElderAVE() {
        long age = Long.MAX_VALUE;
        int elderID = -1;
        File aveFolder = new File(AFPathConstants.PATH_AVE_DIRECTORY);
        File[] files = aveFolder.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].lastModified() < age) {
                age = files[i].lastModified();
                elderID = i;
            }
        }
        if (elderID != -1) {
            deleteFolder(files[elderID], false);
        }
    }

    /**
     * Runs only when Ave holds more than one entry. It keeps the entry whose absolute path equals
     * the Ave path plus "/" plus the login.
     */
    private void eraseSecondaryUserFiles(String login) {
        File aveFolder = new File(AFPathConstants.PATH_AVE_DIRECTORY);
        File[] files = aveFolder.listFiles();
        if (files != null && files.length > 1) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getAbsolutePath().equals(AFPathConstants.PATH_AVE_DIRECTORY + "/" + login)) {
                    deleteFolder(files[i], false);
                }
            }
        }
    }

    /**
     * Mounted storage counts when write access is not required. When it is required, the storage
     * directory must also exist and be writable. A read-only mount counts only when write access
     * is not required.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();

        boolean value;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                File sdcard = Environment.getExternalStorageDirectory();
                if(sdcard.exists())
                    value = sdcard.canWrite();
                else
                    value = false;
            } else {
                value = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            value = true;
        } else {
            value = false;
        }
        return value;
    }

    /**
     * With onlyContent set, the Ave folder itself is kept, and the result is true whenever that
     * folder exists.
     */
    public boolean unloadAll() {
        return deleteFolder(new File(AFPathConstants.PATH_AVE_DIRECTORY), true);
    }

    /**
     * fullPath is only carried through the recursion and is set to directory when it is empty.
     * Each directory created here gets an empty .nomedia file so the Android media scanner skips
     * it. A failure to create that file is logged and not thrown.
     */
    public static void createDirAtPath(String directory, String fullPath) {
        if (fullPath.equals("")) {
            fullPath = directory;
        }
        File toCreate = new File(directory);
        if (!toCreate.exists()) {
            if (new File(toCreate.getParent()).exists()) {
                toCreate.mkdir();
                File noMediaFile = new File(directory + "/.nomedia");
                if(!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    }
                    catch (IOException e) {
                        Log.w("MemoryManager", "createDirAtPath => "+e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                // Missing ancestors are created first, from the top down, so the mkdir that
                // follows has an existing parent.
                createDirAtPath(toCreate.getParent(), fullPath);
                toCreate.mkdir();
                File noMediaFile = new File(directory + "/.nomedia");
                if(!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    }
                    catch (IOException e) {
                        Log.w("MemoryManager", "createDirAtPath => "+e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes every Ave entry whose name contains "preview", whether it is a file or a folder.
     */
    public static void erasePreviews() {
        File aveFolder = new File(AFPathConstants.PATH_AVE_DIRECTORY);
        File[] files = aveFolder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("preview")) {
                    deleteFolder(files[i], false);
                }
            }
        }
    }

    /**
     * Entries whose name contains "_tmp" are deleted outright. Other folders are searched
     * recursively.
     */
    public static void eraseTmpFiles(File file) {
        if (file.getName().contains("_tmp")) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++)
                    eraseTmpFiles(files[i]);
            }
        }
    }

    /**
     * Children are removed depth first. The result reflects only the deletion of path itself and
     * is false when path does not exist.
     */
    public static boolean deleteFolder(File path, boolean onlyContent) {
        boolean deleted = false;

        if (path.exists()) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {

                        if (files[i].isDirectory()) {
                            deleteFolder(files[i], false);
                        } else {
                            files[i].delete();
                        }
                    }
                }
            }
            deleted = onlyContent ? true : path.delete();
        }
        return (deleted);
    }

    /**
     * Order: previews, then temporary files in the whole working folder, then everything inside
     * Ave.
     */
    public boolean unloadAllInSDCard(Context context) {
        erasePreviews();
        File workingFolder = new File(AFPathConstants.PATH_WORKING_DIRECTORY);
        eraseTmpFiles(workingFolder);
        return unloadAll();
    }

    /**
     * Adds up file lengths recursively; folders add nothing of their own.
     */
    public static long sizeOf(File f) {
        long result = 0;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++)
                result += sizeOf(files[i]);
        } else {
            result += f.length();
        }
        return result;
    }
}
