/*
 * Shows each font from the application-wide font list as a row drawn in that typeface, and
 * highlights the row whose resource id matches the current selection. The selection starts from
 * the "FONT_VALUE" preference and afterwards lives only in this adapter. A tap reports the font id
 * to the listener, then moves the highlight and rebinds every row.
 */
package com.lantavel.template.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.R;
import com.lantavel.template.UIApplication;
import com.lantavel.template.interfaces.FontAdapterListener;
import com.lantavel.template.model.Font;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemHolder> {

    private final Context context;
    private final FontAdapterListener fontAdapterListener;
    private final ArrayList<Font> fonts;
    private int selectedFontId;

    public FontAdapter(Context context, FontAdapterListener fontAdapterListener) {
        this.context = context;
        this.fontAdapterListener = fontAdapterListener;
        // Shares the list held statically by UIApplication instead of building its own, so that
        // list must be filled before this adapter is constructed.
        fonts = UIApplication.fonts;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default argument is evaluated even when the preference exists, so an empty font list
        // fails here. A stored id that is not in the list leaves no row highlighted.
        selectedFontId = preferences.getInt("FONT_VALUE", fonts.get(0).getFontId());
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            fontText = itemView.findViewById(R.id.font_text_item);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The font is resolved on every bind, so a recycled holder always takes the typeface of
        // its current position.
        holder.fontText.setTypeface(ResourcesCompat.getFont(context, fonts.get(position).getFontId()));
        if (selectedFontId == fonts.get(position).getFontId()) {
            holder.fontText.setBackgroundResource(R.drawable.list_item_bg_sel);
        } else {
            holder.fontText.setBackgroundResource(R.drawable.list_item_bg);
        }
        holder.fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the id before the local selection changes; this adapter
                // never writes the preference itself.
                fontAdapterListener.onFontClick(fonts.get(position).getFontId());
                selectedFontId = fonts.get(position).getFontId();
                // A full refresh is needed because the previously highlighted row, which may be
                // offscreen, must also get its plain background back.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
