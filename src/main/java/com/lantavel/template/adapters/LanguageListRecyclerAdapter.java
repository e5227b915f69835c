/*
 * Lists language names and lets the user toggle up to four of them. The checked state is kept in
 * static members of LanguageSelectionActivity, keyed by a two-letter code cut from each name.
 * Binding paints each row from that shared map. A tap flips the map entry, adjusts the shared
 * counter and repaints only the tapped view.
 */
package com.lantavel.template.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.R;
import com.lantavel.template.activities.LanguageSelectionActivity;

public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ItemHolder> {

    Context context;
    String[] languageNames;
    /**
     * Scratch slot reused by both binding and clicks; its "en" starting value is overwritten
     * before it is ever read.
     */
    String lang = "en";

    public LanguageListRecyclerAdapter(Context context, String[] languageNames) {
        this.context = context;
        this.languageNames = languageNames;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView languageText;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            languageText = itemView.findViewById(R.id.lang_text_item);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_recycler_item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {

        holder.languageText.setText(languageNames[position]);

        // The two-letter language code sits just before the last character of the name
        lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);

        // Every code derived from the names needs an entry in the map, because the result is read
        // as a boolean.
        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang))
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg_sel);
        else
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg);

        holder.languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at click time because the shared field may now hold the code of a row
                // bound later.
                lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);
                if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                    ((TextView)v).setBackgroundResource(R.drawable.list_item_bg);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                    LanguageSelectionActivity.numberOfSelectedLanguages--;
                } else if (LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                    ((TextView)v).setBackgroundResource(R.drawable.list_item_bg_sel);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                    LanguageSelectionActivity.numberOfSelectedLanguages++;
                } else {
                    // The row stays unselected and the shared map and counter are left unchanged.
                    Toast.makeText(context, R.string.select_max_4_lang, Toast.LENGTH_SHORT).show();
                    ((TextView)v).setBackgroundResource(R.drawable.list_item_bg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }
}
