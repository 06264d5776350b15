/*
 * Binds each row to the language code cut from its entry, and reads and writes the checked state
 * in the static map of LanguageSelectionActivity. The same static counter is raised or lowered on
 * every toggle, so the activity can tell how many are chosen without counting the map. The
 * typeface is loaded once in the constructor and set on every row.
 */
package com.lantavel.template.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantavel.template.R;
import com.lantavel.template.activities.LanguageSelectionActivity;

/**
 * One row for each entry of the language list, checked when its code is checked in
 * LanguageSelectionActivity.checkedLanguagesArray. Toggling a row's check box updates that map and
 * numberOfSelectedLanguages.
 */
public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ViewHolder> {

    private final String[] languageList;
    private final Typeface tf;

    public LanguageListRecyclerAdapter(Context context, String[] languageList) {
        this.languageList = languageList;
        // Loaded once here and not in onBindViewHolder, so scrolling does not read the asset
        // again.
        tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView languageName;
        CheckBox languageCheck;

        ViewHolder(View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.language_name);
            languageCheck = itemView.findViewById(R.id.language_check);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String language = languageList[position];
        // The two-character language code sits just before the last character of each entry
        final String lang = language.substring(language.length() - 3, language.length() - 1);
        holder.languageName.setText(language);
        holder.languageName.setTypeface(tf);
        // A recycled holder still has the listener of its earlier row; removing it first stops
        // setChecked from writing this row's state under the earlier row's code and changing the
        // count.
        holder.languageCheck.setOnCheckedChangeListener(null);
        holder.languageCheck.setChecked(LanguageSelectionActivity.checkedLanguagesArray.get(lang));
        holder.languageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LanguageSelectionActivity.checkedLanguagesArray.put(lang, isChecked);
                // Each change moves the count by one, so it stays equal to the checked entries
                // only while every change goes through this listener.
                LanguageSelectionActivity.numberOfSelectedLanguages += isChecked ? 1 : -1;
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageList.length;
    }
}
