// Stand-in for SectionedRecyclerViewAdapter's Section (no registry serves it): one section of a SectionListAdapter.
package kr.co.sysavan.sspermission;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses supply items; default headers get a bare holder and no binding.
 */
public abstract class SectionAdapter {
    final SectionConfig config;

    public SectionAdapter(SectionConfig config) {
        this.config = config;
    }

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder createItemHolder(View view);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int index);

    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void bindHeader(RecyclerView.ViewHolder holder) {
    }
}
