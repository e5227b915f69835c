package com.lantavel.template.interfaces;

public interface FontAdapterListener {

     /**
      * Receives the resource id of the chosen font, not its position in the list.
      */
     void onFontClick(int fontId);
}
