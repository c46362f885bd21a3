/*
 * Builds a vertical list of text rows, one per item, and adds it to the given parent. A tap on a
 * row removes the list and passes the tapped item to the listener. Each call to setParentView
 * builds and adds a new list.
 */
package com.teltalio.hdtelescope.binocularscamera.whiteballance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltalio.hdtelescope.binocularscamera.R;

import java.util.List;

/** A list of choices shown inside a parent view; a tap on one closes it and hands the choice on. */
public class EffectsDialog {
    /**
     * Read at tap time, so it may be set before or after setParentView; when it is null, a tap
     * only closes the list.
     */
    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss(EffectItem sel);
    }

    public void setParentView(final ViewGroup parent, EffectsContainer container) {
        final LinearLayout list = new LinearLayout(parent.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xCC000000);
        // 12 dp converted to pixels, e.g. 24 px at a density of 2.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);

        List<EffectItem> items = container.getItems();
        for (int i = 0; i < items.size(); i++) {
            final EffectItem item = items.get(i);
            TextView row = new TextView(parent.getContext());
            row.setText(item.getDisplayName());
            row.setPadding(padding, padding, padding, padding);
            // The current mode is marked in the selected colour.
            row.setTextColor(ContextCompat.getColorStateList(parent.getContext(), R.color.toggle_text));
            row.setSelected(i == container.getSelectedIndex());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is removed before the listener runs, so the listener sees the
                    // parent without it.
                    parent.removeView(list);
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(item);
                    }
                }
            });
            list.addView(row);
        }
        parent.addView(list);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
