package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder: a plain one (SimpleFile) or a document tree (DocFIle).
 */
public interface IFile {

    /** The file of that name, or null where a document tree has none. */
    DocumentFile getFile(String name);

    /** The file of that name, made if it is not there. */
    DocumentFile createFile(String name);

    void removeFile(String name);

    DocumentFile[] listFiles();

    /** Removes every file. */
    void clear();

    boolean isUri();
}
