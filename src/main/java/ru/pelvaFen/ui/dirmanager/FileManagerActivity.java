/*
 * Lets the user walk the device's storage folder by folder and hand one folder back to the caller.
 * show() fills mEntries and a list of display names side by side, so the row at position i opens
 * mEntries.get(i). A null entry, and a null mCurrent, stand for the list of storage roots. The
 * select button returns mCurrent's absolute path as "selected_dir" with RESULT_OK, and does
 * nothing while the roots are listed. Listing starts in onCreate only when
 * PermissionUtils.checkPermissions passes, or later from onRequestPermissionsResult.
 */
package ru.pelvaFen.ui.dirmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.BaseActivity;
import ru.pelvaFen.ui.utils.StorageUtil;
import ru.pelvaFen.utils.PermissionUtils;

/**
 * A folder picker: from the storage roots down; returns the folder as "selected_dir".
 */
public class FileManagerActivity extends BaseActivity {
    ListView mList;
    TextView mTxtPath;
    /** The folder shown, null for the list of storage roots. */
    File mCurrent;
    /**
     * Kept index-aligned with the adapter's names, so a clicked row's position maps straight to
     * its File; an entry may be null when it is the ".." row of a storage root.
     */
    final List<File> mEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mList = findViewById(R.id.list);
        mTxtPath = findViewById(R.id.txt_path);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ".." row of a root holds null, so clicking it goes back to the list of
                // storage roots.
                show(mEntries.get(position));
            }
        });
        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the roots are listed there is no folder to return, so the button is
                // ignored.
                if (mCurrent == null) return;
                setResult(RESULT_OK, new Intent().putExtra("selected_dir", mCurrent.getAbsolutePath()));
                finish();
            }
        });
        View create = findViewById(R.id.btn_create_folder);
        // The create button appears only when the starting intent carries "mIsAbilityCreateFolder"
        // as true; without the extra it stays hidden.
        create.setVisibility(getIntent().getBooleanExtra("mIsAbilityCreateFolder", false) ? View.VISIBLE : View.GONE);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askFolderName();
            }
        });
        // When the check fails the list stays empty here, and is filled by
        // onRequestPermissionsResult for REQUEST_READ_WRITE_STORAGE.
        if (PermissionUtils.checkPermissions(this)) {
            show(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_READ_WRITE_STORAGE) {
            // grantResults is not read, so the roots are listed after any answer to this request.
            show(null);
        }
    }

    /** Shows the folder's subfolders, with its parent first; null shows the storage roots. */
    void show(File folder) {
        // Set before the listing because the select and create buttons read mCurrent.
        mCurrent = folder;
        mEntries.clear();
        List<String> names = new ArrayList<>();
        if (folder == null) {
            for (String root : StorageUtil.getStorageDirectories(this)) {
                mEntries.add(new File(root));
                names.add(root);
            }
        } else {
            // At a storage root the parent row maps to null, so ".." returns to the roots list
            // instead of climbing above the root.
            mEntries.add(isRoot(folder) ? null : folder.getParentFile());
            names.add("..");
            // Only subfolders are listed; plain files never appear in the picker.
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // listFiles returns null when the folder can't be read, leaving only the ".." row.
            if (files != null) {
                // File's natural order compares pathnames, which on Android is case-sensitive, so
                // "B" sorts before "a".
                Arrays.sort(files);
                for (File file : files) {
                    mEntries.add(file);
                    names.add(file.getName());
                }
            }
        }
        mTxtPath.setText(folder == null ? "" : folder.getAbsolutePath());
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Compares by File.equals, that is by pathname, not by canonical path.
     */
    private boolean isRoot(File folder) {
        for (String root : StorageUtil.getStorageDirectories(this)) {
            if (new File(root).equals(folder)) return true;
        }
        return false;
    }

    private void askFolderName() {
        if (mCurrent == null) return;
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.create_folder)
                .setView(name)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed and mkdirs creates any missing parents, so "a/b"
                        // makes two nested folders. An empty name resolves to mCurrent itself,
                        // which exists, so mkdirs returns false.
                        File folder = new File(mCurrent, name.getText().toString().trim());
                        // On success the new folder is opened; when mkdirs fails or the folder
                        // already exists, the current listing stays.
                        if (folder.mkdirs()) show(folder);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
