/*
 * Shows one checkbox row per model in a list view and keeps each row's check state in its model,
 * not in the view, so the state survives row recycling. A click on a row writes to that row's
 * model, and SelectAll writes to every model and then asks the list to redraw. The two find
 * methods read the models back, either as the patient ids of checked rows or as a printable list
 * of every row's state.
 */
package velsalio.icrea.com.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.R;
import velsalio.icrea.com.model.OfflineToOnlineModel;

/**
 * One checkbox row per locally stored patient, to pick the ones to send online.
 */
public class OfflineToOnlineAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * This is the caller's list itself, not a copy, and getCount and getView read it on every
     * call.
     */
    private final List<OfflineToOnlineModel> list;

    public OfflineToOnlineAdapter(Activity activity, List<OfflineToOnlineModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. The layout's root is
            // cast to CheckBox below, so the root must be a CheckBox.
            convertView = activity.getLayoutInflater().inflate(R.layout.offline_to_online_row, parent, false);
        }
        final OfflineToOnlineModel model = list.get(position);
        final CheckBox chkPatient = (CheckBox) convertView;
        chkPatient.setText(model.getPatName());
        // The check state is set from the model on every bind, because a recycled view still shows
        // the state of the row it held before.
        chkPatient.setChecked(model.isSelected());
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // above does not write back into the model. The listener is replaced on each bind so that
        // it points at this row's model.
        chkPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setSelected(chkPatient.isChecked());
            }
        });
        return convertView;
    }

    public void SelectAll(boolean selected) {
        for (OfflineToOnlineModel model : list) {
            model.setSelected(selected);
        }
        // Redraws the visible rows so their checkboxes pick up the new state.
        notifyDataSetChanged();
    }

    /** PatIds of the checked rows. */
    public ArrayList<String> findCheckedList() {
        ArrayList<String> checked = new ArrayList<String>();
        for (OfflineToOnlineModel model : list) {
            // Rows are scanned in list order, so the ids come out in display order.
            if (model.isSelected()) {
                checked.add(model.getPatId());
            }
        }
        return checked;
    }

    /** The check state of every row, e.g. "[true, false]". */
    public String findChecked() {
        ArrayList<Boolean> states = new ArrayList<Boolean>();
        for (OfflineToOnlineModel model : list) {
            states.add(model.isSelected());
        }
        return states.toString();
    }
}
