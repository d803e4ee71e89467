package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain folder.
 */
public class SimpleFile implements IFile {
    private final File mDir;

    public SimpleFile(File dir) {
        mDir = dir;
    }

    @Override
    public DocumentFile getFile(String name) {
        return DocumentFile.fromFile(new File(mDir, name));
    }

    @Override
    public DocumentFile createFile(String name) {
        mDir.mkdirs();
        return getFile(name);
    }

    @Override
    public void removeFile(String name) {
        new File(mDir, name).delete();
    }

    @Override
    public DocumentFile[] listFiles() {
        File[] files = mDir.listFiles();
        if (files == null) return null;
        DocumentFile[] result = new DocumentFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = DocumentFile.fromFile(files[i]);
        }
        return result;
    }

    /** The wallpaper files of the folder. */
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> result = new ArrayList<>();
        DocumentFile[] files = listFiles();
        if (files != null) {
            for (DocumentFile file : files) {
                if (DocFIle.isValid(file.getName())) result.add(file);
            }
        }
        return result.toArray(new DocumentFile[0]);
    }

    @Override
    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public boolean isUri() {
        return false;
    }
}
