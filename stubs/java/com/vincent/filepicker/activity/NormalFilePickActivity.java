// Stand-in for MultiType-FilePicker's NormalFilePickActivity: picks files on storage by their endings.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class NormalFilePickActivity extends Activity {
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int maxNumber = getIntent().getIntExtra("MaxNumber", 1);
        // The stub walks the storage tree itself, whereas the library finds files through the
        // media store and shows its own picker screens.
        collect(Environment.getExternalStorageDirectory(), getIntent().getStringArrayExtra("Suffix"));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NormalFile> picks = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++)
                    if (checked.valueAt(i))
                        picks.add(new NormalFile(files.get(checked.keyAt(i))));
                setResult(picks.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                        new Intent().putParcelableArrayListExtra("ResultPickFILE", picks));
                finish();
            }
        });

        // A single pick switches on each tap; with more, a tap past MaxNumber is undone.
        listView = new ListView(this);
        listView.setChoiceMode(maxNumber == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, maxNumber == 1 ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxNumber)
                    listView.setItemChecked(position, false);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Adds the files under dir, in name order, whose names end with one of the suffixes. */
    private void collect(File dir, String[] suffixes) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffixes);
                continue;
            }
            for (String suffix : suffixes) {
                if (child.getName().endsWith(suffix)) {
                    files.add(child);
                    names.add(child.getName());
                    break;
                }
            }
        }
    }
}
