/*
 * A folder browser built entirely in code: a path label, a list of subfolders and an OK button.
 * show() is the single place that sets current, updates the label and refills names, which backs
 * the list adapter. Each tap on a list item calls show() with the chosen child, or with the parent
 * for "..". OK returns current only when it is writable. The current folder is saved across
 * recreation and reopened if it is still a directory.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.recadascommunicator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser. Lists the current folder's subfolders ("..", when there is a parent, goes up);
 * OK returns RESULT_OK with extra "file", the current folder's absolute path.
 */
public class ForderSelectorActivity extends AppCompatActivity {

    /**
     * The same key carries the result extra and the saved folder path.
     */
    public static final String EXTRA_FILE = "file";
    private static final String PARENT = "..";

    /**
     * Set only by show(); onClick and onSaveInstanceState read it, so show() must run in onCreate
     * first.
     */
    private File current;
    private TextView tvPath;
    private ArrayAdapter<String> adapter;
    /**
     * The adapter holds this list itself, so show() edits it in place and then notifies the
     * adapter.
     */
    private final List<String> names = new ArrayList<>();

    /**
     * Builds the intent only; the folder comes back only if the caller starts it for a result.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, ForderSelectorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here, so no layout is needed.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels, for example 16 px at density 2.0.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        tvPath = new TextView(this);
        tvPath.setPadding(pad, pad, pad, pad);
        root.addView(tvPath, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                // At the root getParentFile is null, so the tap does nothing.
                File next = PARENT.equals(name) ? current.getParentFile() : new File(current, name);
                if (next != null) {
                    show(next);
                }
            }
        });
        // Height 0 with weight 1 gives the list all the height the label and button leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button btnOk = new Button(this);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A folder that cannot be written to is refused with a toast, and the activity
                // stays open.
                if (!current.canWrite()) {
                    Toast.makeText(ForderSelectorActivity.this, R.string.folder_not_writable, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_FILE, current.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        File start = null;
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_FILE) != null) {
            start = new File(savedInstanceState.getString(EXTRA_FILE));
        }
        // A saved path that is no longer a directory falls back to the default start folder.
        show(start != null && start.isDirectory() ? start : startFolder());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_FILE, current.getAbsolutePath());
    }

    /**
     * Shared storage when it is there and writable, else the app's own external or internal files.
     */
    private File startFolder() {
        File sd = Environment.getExternalStorageDirectory();
        if (sd != null && sd.isDirectory() && sd.canWrite()) {
            return sd;
        }
        File ext = getExternalFilesDir(null);
        if (ext != null && ext.isDirectory()) {
            return ext;
        }
        return getFilesDir();
    }

    private void show(File folder) {
        current = folder;
        tvPath.setText(folder.getAbsolutePath());
        names.clear();
        List<String> folders = new ArrayList<>();
        // listFiles returns null for a folder that cannot be read; the list then shows only "..".
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    folders.add(f.getName());
                }
            }
        }
        // Ignores case, so "b", "A", "c" are listed as "A", "b", "c".
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        // ".." is placed first and appears only when a parent exists.
        if (folder.getParentFile() != null) {
            names.add(PARENT);
        }
        names.addAll(folders);
        adapter.notifyDataSetChanged();
    }
}
