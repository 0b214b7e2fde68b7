/*
 * Lets the user browse the device's directories and return one chosen path to the calling
 * activity, for which build makes the launch intent. onCreate reads the intent extras into fields
 * and calls showDir. showDir rebuilds two parallel lists: files for the logic and names for the
 * displayed rows. The click handlers map a row position back to its File and either descend into a
 * directory or call pick, which sets the result and finishes.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one directory: a tap on a directory (or "..") opens it, a tap on a file picks it, a long
 * tap picks a directory when directories may be picked. The result holds "path" and "type" (the
 * FileType code).
 */
public class FileSelect extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * The directory on screen, replaced on each showDir call.
     */
    private File dir;
    private FileType type;
    private boolean showHidden;
    private boolean chooseDirs;
    /**
     * Index-aligned with the adapter rows, so a clicked position is its File; this only holds
     * while both lists are rebuilt together in showDir.
     */
    private final List<File> files = new ArrayList<File>();
    private ListView list;

    public static Intent build(String selected, String dir, FileType type, String purpose, boolean showHidden, boolean chooseDirs)
    {
        Intent i = new Intent();
        i.setClassName("net.ixletro.android.tasker", FileSelect.class.getName());
        if (selected != null)
            i.putExtra("sel", selected);
        return i.putExtra("dir", dir).putExtra("type", type.name()).putExtra("purpose", purpose)
            .putExtra("hidden", showHidden).putExtra("dirs", chooseDirs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // A preselected path opens its parent directory, for example "/sdcard/a.txt" opens
        // "/sdcard"; without either extra the browser starts at "/".
        String start = in.getStringExtra("sel") != null ? new File(in.getStringExtra("sel")).getParent() : in.getStringExtra("dir");
        dir = new File(start == null ? "/" : start);
        // The type extra must be present and name a FileType constant, otherwise valueOf throws;
        // build always supplies it.
        type = FileType.valueOf(in.getStringExtra("type"));
        showHidden = in.getBooleanExtra("hidden", false);
        chooseDirs = in.getBooleanExtra("dirs", false);
        if (in.getStringExtra("purpose") != null)
            setTitle(in.getStringExtra("purpose"));
        list = new ListView(this);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        setContentView(list);
        showDir(dir);
    }

    private void showDir(File d)
    {
        dir = d;
        files.clear();
        List<String> names = new ArrayList<String>();
        // The root has no parent, so it gets no ".." row; that row holds the real parent File, so
        // a tap navigates up.
        if (d.getParentFile() != null)
        {
            files.add(d.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable directory, which then lists only "..".
        File[] content = d.listFiles();
        if (content != null)
        {
            Arrays.sort(content);
            for (File f : content)
                if ((showHidden || !f.getName().startsWith(".")) && (type != FileType.Dir || f.isDirectory()))
                {
                    files.add(f);
                    names.add(f.isDirectory() ? f.getName() + File.separator : f.getName());
                }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void pick(File f)
    {
        // The type code is the selection mode, not whether the picked entry is a directory.
        setResult(RESULT_OK, new Intent().putExtra("path", f.getPath()).putExtra("type", type.code));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        File f = files.get(position);
        if (f.isDirectory())
            showDir(f);
        else
            pick(f);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        File f = files.get(position);
        // Directories are picked by long tap only when the caller allowed it or the mode is Dir;
        // returning false leaves the long click unconsumed.
        if (f.isDirectory() && !(chooseDirs || type == FileType.Dir))
            return false;
        pick(f);
        return true;
    }
}
