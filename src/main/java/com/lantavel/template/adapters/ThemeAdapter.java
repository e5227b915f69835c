/*
 * Builds a list of keyboard theme previews, each layered from three drawables whose names come
 * from same-index entries of three string-array resources. Resource ids are looked up by name at
 * bind time. Tapping the background image passes the background id, the overlay number and the
 * letters drawable name to the click interface, which decides what to apply.
 */
package com.lantavel.template.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.R;
import com.lantavel.template.interfaces.ThemeClickInterface;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private final Context context;
    private final ThemeClickInterface themeClickInterface;
    /**
     * The three arrays are parallel: index i of each array describes the same theme.
     */
    private final String[] keyboardBackgroundList;
    private final String[] keyboardOverlayList;
    private final String[] keyboardLettersList;

    public ThemeAdapter(Context context, ThemeClickInterface themeClickInterface) {
        this.context = context;
        this.themeClickInterface = themeClickInterface;
        keyboardBackgroundList = context.getResources().getStringArray(R.array.keyboard_background);
        keyboardOverlayList = context.getResources().getStringArray(R.array.theme_overlay);
        keyboardLettersList = context.getResources().getStringArray(R.array.letters_overlay);
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {
        ImageView keyboardBackground;
        ImageView keyboardThemeOverlay;
        ImageView keyboardLettersOverlay;

        public ThemeHolder(@NonNull View itemView) {
            super(itemView);
            keyboardBackground = itemView.findViewById(R.id.select_background_image);
            keyboardThemeOverlay = itemView.findViewById(R.id.theme_buttons_overlay);
            keyboardLettersOverlay = itemView.findViewById(R.id.font_color_overlay);
        }
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new ThemeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeHolder holder, int position) {
        // getIdentifier returns 0 when no drawable has the built name, so a wrong array entry
        // gives an empty image instead of an exception.
        int keyboardBackgroundResource = context.getResources().getIdentifier("bg_" +
                keyboardBackgroundList[position], "drawable", context.getPackageName());
        holder.keyboardBackground.setImageResource(keyboardBackgroundResource);

        // Parsed so the callback receives the number itself; a non-numeric entry throws
        // NumberFormatException while binding. For an entry "3", the drawable looked up is
        // theme_overlay_3.
        int numberOfTheme = Integer.parseInt(keyboardOverlayList[position]);
        int themeOverlayResource = context.getResources().getIdentifier("theme_overlay_" +
                numberOfTheme, "drawable", context.getPackageName());
        holder.keyboardThemeOverlay.setImageResource(themeOverlayResource);

        // The built name is kept as a string because the callback takes the name, not the resolved
        // id.
        String keyboardLettersString = "letters_overlay_" + keyboardLettersList[position];
        int keyboardLettersOverlayResource = context.getResources().getIdentifier(keyboardLettersString,
                "drawable", context.getPackageName());
        holder.keyboardLettersOverlay.setImageResource(keyboardLettersOverlayResource);

        // Only the background image gets a listener; the two overlay views have none.
        holder.keyboardBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeClickInterface.onThemeClick(keyboardBackgroundResource, numberOfTheme, keyboardLettersString);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The background array alone sets the count, so the overlay and letters arrays must be at
        // least this long, or binding indexes past their end.
        return keyboardBackgroundList.length;
    }
}
