/*
 * BaseAdapter that turns a list of untyped maps into list_row views, one map per row. It reuses
 * recycled views and refills all five fields on each call.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of search_patient: keys First, Second, Fourth and Fifth hold text, Third a Bitmap.
 */
public class listviewAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * The caller's list is held by reference, so changes to it show only after the adapter is told
     * to refresh.
     */
    private final ArrayList<HashMap> list;

    public listviewAdapter(Activity activity, ArrayList<HashMap> list) {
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
        // Row IDs are just positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        }
        // Values are cast to String or Bitmap. A missing key gives null, which empties that field,
        // while a value of another type throws ClassCastException.
        HashMap row = list.get(position);
        ((TextView) convertView.findViewById(R.id.txtFirst)).setText((String) row.get("First"));
        ((TextView) convertView.findViewById(R.id.txtSecond)).setText((String) row.get("Second"));
        ((ImageView) convertView.findViewById(R.id.imgThird)).setImageBitmap((Bitmap) row.get("Third"));
        ((TextView) convertView.findViewById(R.id.txtFourth)).setText((String) row.get("Fourth"));
        ((TextView) convertView.findViewById(R.id.txtFifth)).setText((String) row.get("Fifth"));
        return convertView;
    }
}
