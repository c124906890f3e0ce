/*
 * Shows complaints as cards with id, dates, title, description, type, status and reply, colouring
 * the status label by its value. Each holder, when created, tints the card's frame from the saved
 * theme and keeps a copy source for the status label's original background. bind then gives the
 * label green for solved and amber for processing and otherwise restores that original background,
 * so a recycled card carries no colour from the complaint it showed before. animateTo updates the
 * list through removals, additions and moves, each followed by a notify call so RecyclerView
 * animates single rows.
 */
package com.b2b.impm.Adapters;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Fragments.ViewComplaintFragment;
import com.b2b.impm.Model.ComplaintModel;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;

import java.util.List;

public class ViewComplaintAdapter extends RecyclerView.Adapter<ViewComplaintAdapter.MyViewHolder> {

    /**
     * The caller's own list; the edit methods change it in place.
     */
    private List<ComplaintModel> complaintModelLists;
    private Fragment mContext;

    public ViewComplaintAdapter(ViewComplaintFragment mContext, List<ComplaintModel> complaintModelLists) {
        this.mContext = mContext;
        this.complaintModelLists = complaintModelLists;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_complaint, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ComplaintModel modelList = complaintModelLists.get(position);
        holder.bind(modelList);
    }

    @Override
    public int getItemCount() {
        return complaintModelLists.size();
    }

    /**
     * Removals come first so only models in the new list remain, then missing models are inserted
     * at their new index, then positions are fixed by moves. contains and indexOf compare with
     * equals. For example, shown [X, Y] and new [Y, Z]: X is removed, Z is added at 1, and Y
     * already sits at 0.
     */
    public void animateTo(List<ComplaintModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ComplaintModel> newModels) {
        // Walks backwards so that removing index i does not shift the indexes still to be checked.
        for (int i = complaintModelLists.size() - 1; i >= 0; i--) {
            final ComplaintModel model = complaintModelLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ComplaintModel> newModels) {
        // Inserting at index i works because every earlier model of the new list is already
        // present at that point.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ComplaintModel model = newModels.get(i);
            if (!complaintModelLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ComplaintModel> newModels) {
        // Position is looked up again per model, since each move shifts the others.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ComplaintModel model = newModels.get(toPosition);
            final int fromPosition = complaintModelLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ComplaintModel removeItem(int position) {
        final ComplaintModel model = complaintModelLists.remove(position);
        notifyItemRemoved(position);
        return model;
    }
    public void addItem(int position, ComplaintModel model) {
        complaintModelLists.add(position, model);
        notifyItemInserted(position);
    }
    /**
     * The item is taken out before it is reinserted, so toPosition counts in the list without it.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ComplaintModel model = complaintModelLists.remove(fromPosition);
        complaintModelLists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * An inner class, so it reaches the adapter's fragment to read the theme and its resources.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView idText, compDateText, titleText, descText, typeText, statusText, replyDateText, replyCommentText;
        ThemePref themePref;
        FrameLayout framecomplaint;
        /**
         * Holds the layout's original status background as a ConstantState, so each restore can
         * build a fresh drawable instead of sharing one.
         */
        Drawable.ConstantState statusBackground;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            idText = itemView.findViewById(R.id.id);
            compDateText = itemView.findViewById(R.id.compDate);
            titleText = itemView.findViewById(R.id.titleText);
            descText = itemView.findViewById(R.id.descText);
            typeText = itemView.findViewById(R.id.typeText);
            statusText = itemView.findViewById(R.id.compStatus);
            Drawable statusBg = statusText.getBackground();
            // Read before bind has changed anything, so it is the background from card_complaint;
            // a view without one stores null.
            statusBackground = statusBg == null ? null : statusBg.getConstantState();
            replyDateText = itemView.findViewById(R.id.replyDate);
            replyCommentText = itemView.findViewById(R.id.compreply);

            // requireActivity throws IllegalStateException if the fragment is detached while
            // holders are being created.
            themePref = new ThemePref(mContext.requireActivity());
            framecomplaint = itemView.findViewById(R.id.frame_complaint);
            // Runs once per holder, so a theme saved later only reaches holders created after
            // that.
            checkTheme();

        }

        private void checkTheme() {
            String isThemeChanged = themePref.getIsThemeChanged();
            String themeName = themePref.getThemeName();
            // The flag is compared as text; a null or any value other than "true" leaves the
            // layout's colours.
            if ("true".equals(isThemeChanged)) {
                Resources res = mContext.getResources();
                TypedArray themeColors = null;
                // A theme name outside these eleven leaves themeColors null, and the block below
                // is skipped.
                switch (themeName.toLowerCase()) {
                    case "red":
                        themeColors = res.obtainTypedArray(R.array.red);
                        break;
                    case "green":
                        themeColors = res.obtainTypedArray(R.array.green);
                        break;
                    case "pink":
                        themeColors = res.obtainTypedArray(R.array.pink);
                        break;
                    case "orange":
                        themeColors = res.obtainTypedArray(R.array.orange);
                        break;
                    case "brown":
                        themeColors = res.obtainTypedArray(R.array.brown);
                        break;
                    case "purple":
                        themeColors = res.obtainTypedArray(R.array.purple);
                        break;
                    case "blue":
                        themeColors = res.obtainTypedArray(R.array.blue);
                        break;
                    case "light":
                        themeColors = res.obtainTypedArray(R.array.light);
                        break;
                    case "dark":
                        themeColors = res.obtainTypedArray(R.array.dark);
                        break;
                    case "lime":
                        themeColors = res.obtainTypedArray(R.array.lime);
                        break;
                    case "grey":
                        themeColors = res.obtainTypedArray(R.array.grey);
                        break;
                }
                if (themeColors != null) {
                    // first entry of the theme array is the primary dark colour
                    String primary_dark = themeColors.getString(0);
                    // Color.parseColor throws IllegalArgumentException if the entry is not a
                    // colour string it can read.
                    int parseColor = Color.parseColor(primary_dark);
                    framecomplaint.setBackgroundColor(parseColor);

                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primary_dark));

                    // A TypedArray must be recycled once read; the colour string is already held,
                    // so later lines do not need the array.
                    themeColors.recycle();

                    ColorStateList csl = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked} // checked
                            },
                            // colors
                            new int[]{
                                    Color.parseColor("#cccccc"),
                                    Color.parseColor(primary_dark)
                            }
                    );
                }
            }
        }

        public void bind(ComplaintModel complaintModel) {
            // Every field is set on each bind, so a recycled card shows nothing from its previous
            // complaint.
            idText.setText(complaintModel.getID());
            compDateText.setText(complaintModel.getCompDate());
            titleText.setText(complaintModel.getTitle());
            descText.setText(complaintModel.getDesc());
            typeText.setText(complaintModel.getType());

            statusText.setText(complaintModel.getStatus());

            // A null status throws NullPointerException in the equalsIgnoreCase checks below.
            String status = complaintModel.getStatus();

            replyDateText.setText(complaintModel.getReplyDate());
            replyCommentText.setText(complaintModel.getreplyComments());
            // "solved" turns green and "processing" amber, ignoring case. Any other status gets
            // the background the layout gave the view.
            if (status.equalsIgnoreCase("solved")) {
                statusText.setBackgroundColor(Color.parseColor("#66CD00"));
            } else if (status.equalsIgnoreCase("processing")) {
                statusText.setBackgroundColor(Color.parseColor("#C09626"));
            } else {
                // newDrawable gives this view its own drawable, so the cards do not share one
                // background object; a null cached state clears the background.
                statusText.setBackground(statusBackground == null ? null : statusBackground.newDrawable());
            }
        }

    }

}
