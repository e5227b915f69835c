package com.lantavel.template.interfaces;

public interface FontAdapterListener {

     /**
      * Receives only the position of the chosen font, so the implementer resolves it against its
      * own list.
      */
     void onFontClick(int pos);
}
