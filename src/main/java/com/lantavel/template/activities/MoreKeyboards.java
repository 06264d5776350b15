/*
 * Shows the names as a plain list and, on a tap, asks the system to view the link at the same
 * position. The two arrays must be in the same order, because a row's position is the only thing
 * that links a name to its link.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantavel.template.R;

/**
 * Lists the keyboards named in more_keyboards_names; a tap opens the matching entry of
 * more_keyboards_links.
 */
public class MoreKeyboards extends Activity {

    String[] links;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_keyboards);
        // Read once, so each tap indexes this array without going back to the resources.
        links = getResources().getStringArray(R.array.more_keyboards_links);

        findViewById(R.id.header).findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView keyboardList = findViewById(R.id.more_keyboards_list);
        keyboardList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.more_keyboards_names)));
        keyboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in Main, a link that nothing can open is ignored.
                try {
                    // An index past the end of links throws here too and is caught like a link
                    // nothing can open, so the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
                } catch (Exception ex) {
                }
            }
        });
    }
}
