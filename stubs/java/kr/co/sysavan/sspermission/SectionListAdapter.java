// Stand-in for SectionedRecyclerViewAdapter (luizgrp's SectionedRecyclerViewAdapter, which no registry serves),
// under the names PermissionDialog uses: one RecyclerView adapter over sections, each an optional header and its items.
package kr.co.sysavan.sspermission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays sections end to end, each a header row when its config has a header layout, then its items;
 * a position finds its section by subtracting earlier sections' row counts. Unlike the library,
 * there are no footers or hidden sections.
 */
public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SectionAdapter> sections = new ArrayList<>();

    public void addSection(SectionAdapter section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionAdapter section : sections) {
            count += rows(section);
        }
        return count;
    }

    // view type: section index * 2, plus 1 for an item row
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapter section = sections.get(i);
            if (position < rows(section)) {
                return i * 2 + (isHeader(section, position) ? 0 : 1);
            }
            position -= rows(section);
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionAdapter section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.config.headerLayout : section.config.itemLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.createHeaderHolder(view) : section.createItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (SectionAdapter section : sections) {
            if (position < rows(section)) {
                if (isHeader(section, position)) {
                    section.bindHeader(holder);
                } else {
                    section.bindItem(holder, section.config.headerLayout != 0 ? position - 1 : position);
                }
                return;
            }
            position -= rows(section);
        }
    }

    private static int rows(SectionAdapter section) {
        return (section.config.headerLayout != 0 ? 1 : 0) + section.getItemCount();
    }

    private static boolean isHeader(SectionAdapter section, int position) {
        return section.config.headerLayout != 0 && position == 0;
    }
}
