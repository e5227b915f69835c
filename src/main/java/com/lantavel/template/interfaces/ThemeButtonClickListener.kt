/*
 * A single-method callback that hands the implementer a clicked theme button's integer index.
 */
package com.lantavel.template.interfaces

interface ThemeButtonClickListener {
    fun themeButtonClicked(index : Int)
}
