/*
 * Shows a row of thumbnails, each one the same photo drawn through a different GPUImage filter.
 * The photo is scaled down once to a 150x101 bitmap. Each bind sets that item's filter on the
 * single shared GPUImage and loads the filtered result into the cell through Glide. setPhoto swaps
 * in a new scaled source and rebinds every cell. A tap reports the adapter position, which the
 * listener can use to index filterList.
 */
package com.lantavel.template.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lantavel.template.R
import com.lantavel.template.interfaces.FilterClickListener
import java.util.ArrayList
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class FilterAdapter(private val context: Context, private var filterList: ArrayList<GPUImageFilter>, private var photo: Bitmap, private val mFilterClickListener: FilterClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * One GPUImage serves every bind, and each bind overwrites its filter, so the render has to
     * follow setFilter within the same bind.
     */
    var gpuImage = GPUImage(context)
    /**
     * Scaled to a fixed 150x101 whatever the photo's aspect ratio, and without bilinear filtering
     * (the false argument).
     */
    private var filterBitmap = Bitmap.createScaledBitmap(photo, 150, 101, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_item_filter, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filterHolder = holder as FilterViewHolder
        System.gc()
        gpuImage.setFilter(filterList[position])
        // If rendering with the filter throws, the unfiltered thumbnail is loaded instead so the
        // cell still shows an image.
        try {
            Glide.with(context).asBitmap().load(gpuImage.getBitmapWithFilterApplied(filterBitmap)).into(filterHolder.filterImage)
        } catch (e: Exception) {
            Glide.with(context).asBitmap().load(filterBitmap).into(filterHolder.filterImage)
        }

    }

    fun setPhoto(bitmap: Bitmap) {
        // Rescales the new bitmap, then notifyDataSetChanged rebinds all cells so each re-renders
        // from the new source.
        filterBitmap = Bitmap.createScaledBitmap(bitmap, 150, 101, false)
        notifyDataSetChanged()
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val filterImage: ImageView = itemView.findViewById(R.id.filter_image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not bound to an
            // item, and that value reaches the listener as is.
            mFilterClickListener.onFilterClick(adapterPosition)
        }
    }
}
