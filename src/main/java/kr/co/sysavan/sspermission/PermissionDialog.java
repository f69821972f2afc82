/*
 * Full-screen translucent dialog that lists the app's permissions as images. onCreate reads the
 * required and optional lists from PermissionHelper, so loadPermissions must have run already. It
 * adds one section per non-empty list, plus a one-row section after the optional list and a final
 * one-row section, then sizes the root layout from calculateHeight. Each permission becomes an
 * image through two lookups: a string resource named after the permission plus "_IMAGE", whose
 * value is then looked up as a drawable name. The close button runs the caller's listener; the
 * dialog does not dismiss itself.
 */
package kr.co.sysavan.sspermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/*
        custom dialog with recycler view
*/
@SuppressLint("ViewConstructor")
public class PermissionDialog extends Dialog {
    /**
     * The helper's own lists, set in onCreate; calculateHeight needs onCreate to have run.
     */
    private List<String> optionalItems;
    private List<String> requiredItems;

    private ImageButton closeButton;
    private Activity activity;
    private SectionListAdapter adapter;
    private RecyclerView recyclerView;

    private View.OnClickListener clickListener;
    private RelativeLayout layoutRoot;

    public PermissionDialog(Activity context, View.OnClickListener clickListener) {
        // This theme gives a full-screen translucent window without a title bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
        this.activity = context;
        this.clickListener = clickListener;
    }


    /**
     * Scales by display density; at density 2.0, 46 dp gives 92 px.
     */
    public float dpToPx(float dp) {
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
        return pixel;
    }

    /**
     * Height of the list area. Each present required section adds a 32 dp header, 46 dp per row
     * and 97 dp more; optional adds 32 dp plus 46 dp per row. Header 68 dp and footer 70 dp only
     * affect the cap of 90% of the screen. Example at density 1 and screen 800: cap 720. Two
     * required and one optional give 221 + 78 + 138 = 437, so the result is 299; ten required give
     * 727 > 720, so 720 − 138 = 582.
     */
    public float calculateHeight() {
        float height = 0;

        float screenHeight = getScreenHeight();
        float maxHeight = screenHeight * 0.9F;
        float defaultHeight = 0;

        float headerHeight = 0;
        float footerHeight = 0;

        headerHeight = dpToPx(68);
        footerHeight = dpToPx(70);


        if(requiredItems.size() > 0) {
            defaultHeight += dpToPx(32);
            defaultHeight += dpToPx(46) * requiredItems.size();
            defaultHeight += dpToPx(97);
        }
        if(optionalItems.size() > 0) {
            defaultHeight += dpToPx(32);
            defaultHeight += dpToPx(46) * optionalItems.size();
        }
        defaultHeight += headerHeight;
        defaultHeight += footerHeight;

        if(defaultHeight > maxHeight) {
            height = maxHeight - headerHeight;
            height -= footerHeight;
        } else {
            height = defaultHeight - headerHeight;
            height -= footerHeight;
        }

        return height;
    }

    /**
     * Pixel height of the default display; versions up to Honeycomb use the older getHeight call.
     */
    public  float getScreenHeight() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = display.getHeight();
        }
        return screenHeight;
    }

    public void updateLayoutHeight() {
        // The cast drops fractional pixels; the width fills the parent.
        int height = (int) calculateHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutRoot.setLayoutParams(layoutParams);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.permissionDialog);
        // Must be found before updateLayoutHeight at the end of onCreate.
        layoutRoot = (RelativeLayout) findViewById(IdRes.layoutRoot);

        closeButton = (ImageButton)findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(clickListener);
        adapter = new SectionListAdapter();



        // Sections appear in order: required, optional with its follow-up row, then the extra row,
        // which is always added even when both lists are empty.
        requiredItems = PermissionHelper.getInstance().getRequiredPermissions();
        optionalItems = PermissionHelper.getInstance().getOptionalPermissions();

        if(requiredItems.size() > 0) {
            adapter.addSection(new PermissionListAdapter(SectionIconRes.requiredIcon, requiredItems));
        }
        if(optionalItems.size() > 0) {
            adapter.addSection(new PermissionListAdapter(SectionIconRes.optionalIcon, optionalItems));
            adapter.addSection(new OptionalSectionAdapter());
        }
        adapter.addSection(new ExtraSectionAdapter());

        recyclerView = (RecyclerView) findViewById(IdRes.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Runs last because calculateHeight reads the lists set above.
        updateLayoutHeight();
    }

    /**
     * Holder for the one-row fixed sections; their layouts are static, so nothing is bound.
     */
    private class IconHolder extends RecyclerView.ViewHolder {

        IconHolder( View convertView) {
            super(convertView);
            ImageView thumbnail = (ImageView) convertView.findViewById( IdRes.thumbnail );
        }
    }

    private class OptionalSectionAdapter extends SectionAdapter {
        OptionalSectionAdapter() {
            super(new SectionConfig.Builder(LayoutRes.optionalSection).build());
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(View convertView) {
            return new IconHolder( convertView);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int index) {
            final IconHolder viewHolder = (IconHolder) holder;
        }
    }
    /**
     * Always the final section, one row from LayoutRes.extraSection.
     */
    private class ExtraSectionAdapter extends SectionAdapter {
        ExtraSectionAdapter() {
            super(new SectionConfig.Builder(LayoutRes.extraSection).build());
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(View convertView) {
            return new IconHolder( convertView);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int index) {
            final IconHolder viewHolder = (IconHolder) holder;
        }
    }

    /**
     * Header holder; the image with id IdRes.header receives the section icon.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;

        ImageViewHolder( View view ) {
            super(view);
            thumbnail = (ImageView) view.findViewById(IdRes.header);
        }
    }
    private class ImageItemHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;

        ImageItemHolder( View view ) {
            super(view);
            thumbnail = (ImageView) view.findViewById(IdRes.itemThumbnail);
        }
    }
    /**
     * Section with an icon header and one row per permission that has an "_IMAGE" string. items
     * holds those string values, not permission names.
     */
    private class PermissionListAdapter extends SectionAdapter {
        int iconRes;
        List<String> items;

        PermissionListAdapter(int iconRes, List<String> itemList ) {
            super( new SectionConfig.Builder(LayoutRes.sectionItem)
                    .setHeader(LayoutRes.sectionHeader).build() );

            this.iconRes = iconRes;

            items = new ArrayList<String>();
            for (String each : itemList) {
                // getIdentifier returns 0 when no such string exists, so unmapped permissions are
                // left out and the row count can be less than the list size.
                int id = activity.getResources().getIdentifier(each + "_IMAGE", "string", activity.getPackageName());
                if(id != 0) {
                    items.add(activity.getString(id));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder( View view ) {
            return new ImageViewHolder( view );
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder( View view ) {
            return new ImageItemHolder( view );
        }

        @Override
        public void bindHeader( RecyclerView.ViewHolder holder ) {
            final ImageViewHolder viewHolder = (ImageViewHolder) holder;
            viewHolder.thumbnail.setImageResource(iconRes);
        }

        @Override
        public void bindItem( RecyclerView.ViewHolder holder, int index) {
            ImageItemHolder viewHolder = (ImageItemHolder) holder;
            // The stored string is used as a drawable resource name in the host package.
            int id = activity.getResources().getIdentifier(items.get(index), "drawable", activity.getPackageName());

            viewHolder.thumbnail.setImageResource(id);
        }
    }
}
