/*
 * Measures storage and copies or removes files. dirSize and copyFolder walk folders recursively
 * with java.io.File. copyFilesToDir copies DocumentFiles through the ContentResolver into an IFile
 * target. The byte copying in both cases goes through IOHelper.copy.
 */
package ru.pelvaFen.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.utils.FileUtils;

/**
 * Storage space, and copying the downloads between folders.
 */
public class StorageHelper {

    public static boolean isSDCardMounted() {
        // MEDIA_MOUNTED means the primary external storage can be read and written.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getFreeMemoryExternal(Context context) {
        // Free space is measured on the volume that holds the app's external files folder.
        return new StatFs(context.getExternalFilesDir(null).getPath()).getAvailableBytes();
    }

    public static long getFreeMemoryInternal(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    /** The bytes of the files under the folder. */
    public static long dirSize(File dir) {
        long size = 0;
        // listFiles returns null for a plain file or on an error, so passing a plain file gives 0,
        // not its length.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are added through recursion, so the total covers the whole tree.
                size += file.isDirectory() ? dirSize(file) : file.length();
            }
        }
        return size;
    }

    public static void copyFolder(File from, File to) throws IOException {
        // The target is created before listing, so an empty or unreadable source still leaves an
        // empty target folder.
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Keeps the source name; FileOutputStream truncates a file of that name already there.
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyFolder(file, target);
            } else {
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(target);
                IOHelper.copy(in, out);
                in.close();
                out.close();
            }
        }
    }

    /** Removes the file, or the folder with all it holds. */
    public static void delete(File file) {
        FileUtils.removeAllFiles(file);
        // File.delete removes a folder only when it is empty, so its contents must be removed
        // first.
        file.delete();
    }

    /**
     * Copies a flat list: each DocumentFile is copied as one stream, and folders are not walked.
     */
    public static void copyFilesToDir(DocumentFile[] files, IFile dest) throws IOException {
        ContentResolver resolver = FonApplication.getInstance().getContentResolver();
        for (DocumentFile file : files) {
            // The copy takes the source file's name.
            DocumentFile target = dest.createFile(file.getName());
            InputStream in = resolver.openInputStream(file.getUri());
            OutputStream out = resolver.openOutputStream(target.getUri());
            IOHelper.copy(in, out);
            in.close();
            out.close();
        }
    }
}
