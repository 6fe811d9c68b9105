/*
 * Binds a list of labels and a list of icons, matched by position, to grid tiles. The tile whose
 * label equals the Sync_Data string also shows a count badge while the show flag is on. The
 * constructor and setRowCount set that flag. setRowCount does not call notifyDataSetChanged, so
 * the new count appears on the grid's next redraw.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Home grid tiles: an icon and a label each. The Sync Data tile also shows the pending count
 * while records are pending.
 */
public class GridviewAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Labels and icon resource ids are read at the same index, so the icon list must be at least
     * as long as the label list.
     */
    private final ArrayList<String> listCountry;
    private final ArrayList<Integer> listFlag;
    private boolean showPendingCount;
    private int count;

    public GridviewAdapter(Activity activity, ArrayList<String> listCountry, ArrayList<Integer> listFlag,
                           boolean showPendingCount, int count) {
        this.activity = activity;
        this.listCountry = listCountry;
        this.listFlag = listFlag;
        this.showPendingCount = showPendingCount;
        this.count = count;
    }

    public void setRowCount(int count) {
        this.count = count;
        // A count of 0 or below hides the badge, and a count of 3 shows "3" on the Sync Data tile.
        showPendingCount = count > 0;
    }

    @Override
    public int getCount() {
        return listCountry.size();
    }

    @Override
    public Object getItem(int position) {
        return listCountry.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.gridview_row, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.imgTile)).setImageResource(listFlag.get(position));
        ((TextView) convertView.findViewById(R.id.txtTile)).setText(listCountry.get(position));
        TextView txtCount = (TextView) convertView.findViewById(R.id.txtTileCount);
        // The sync tile is found by comparing label text, so its label must match the resource
        // string exactly.
        boolean syncTile = listCountry.get(position).equals(activity.getString(R.string.Sync_Data));
        txtCount.setVisibility(showPendingCount && syncTile ? View.VISIBLE : View.GONE);
        // The text is set on every tile, but only the sync tile makes the badge visible.
        txtCount.setText(String.valueOf(count));
        return convertView;
    }
}
