/*
 * A single-method callback that hands the implementer a clicked filter's integer position.
 */
package com.lantavel.template.interfaces

interface FilterClickListener {
    fun onFilterClick(position: Int)
}
