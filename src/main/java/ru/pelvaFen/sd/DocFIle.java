package ru.pelvaFen.sd;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelvaFen.utils.Constants;

/**
 * A folder given as a content:// document tree.
 */
public class DocFIle implements IFile {
    private static final Pattern WALLPAPER = Pattern.compile(Constants.PATTERN);

    private final Uri mUri;
    private final DocumentFile mDir;

    public DocFIle(Context context, Uri treeUri) {
        mUri = treeUri;
        mDir = DocumentFile.fromTreeUri(context, treeUri);
    }

    /** Whether the name is a wallpaper file's. */
    public static boolean isValid(String fileName) {
        return fileName != null && WALLPAPER.matcher(fileName).matches();
    }

    /** A readable path: "primary:Pictures/fon" reads "/primary/Pictures/fon". */
    public String getFormattedFullPath() {
        return "/" + DocumentsContract.getTreeDocumentId(mUri).replace(':', '/');
    }

    @Override
    public DocumentFile getFile(String name) {
        return mDir.findFile(name);
    }

    @Override
    public DocumentFile createFile(String name) {
        DocumentFile file = mDir.findFile(name);
        return file != null ? file : mDir.createFile("image/jpeg", name);
    }

    @Override
    public void removeFile(String name) {
        DocumentFile file = mDir.findFile(name);
        if (file != null) file.delete();
    }

    @Override
    public DocumentFile[] listFiles() {
        return mDir.listFiles();
    }

    /** The wallpaper files of the folder. */
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> result = new ArrayList<>();
        for (DocumentFile file : mDir.listFiles()) {
            if (isValid(file.getName())) result.add(file);
        }
        return result.toArray(new DocumentFile[0]);
    }

    @Override
    public void clear() {
        for (DocumentFile file : mDir.listFiles()) {
            file.delete();
        }
    }

    @Override
    public boolean isUri() {
        return true;
    }
}
