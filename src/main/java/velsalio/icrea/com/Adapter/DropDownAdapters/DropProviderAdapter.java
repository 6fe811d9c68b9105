/*
 * Supplies rows for a list or drop-down of providers by binding each DropProviderModel's id and
 * name into a recycled row layout. getCount, getItem and getView all read the public list field.
 * The constructor stores the caller's list there without copying it, so later changes to it show
 * up in the rows. getView inflates a row only when no recycled view is passed in. It caches the
 * row's child views in a holder kept as the view's tag, then refills the text on every call.
 */
package velsalio.icrea.com.Adapter.DropDownAdapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.R;
import velsalio.icrea.com.model.DropProviderModel;

public class DropProviderAdapter extends BaseAdapter
{

    /**
     * The caller's own list object; positions passed to getItem and getView must lie within its
     * current size.
     */
    public List<DropProviderModel> list;
    Activity activity;
    /**
     * A snapshot of the list's elements taken at construction; later additions to or removals from
     * list are not reflected here.
     */
    private ArrayList<DropProviderModel> arraylist;
    public DropProviderAdapter(Activity activity, List<DropProviderModel> list) {
        super();
        this.activity = activity;
        this.list = list;
        arraylist = new ArrayList<DropProviderModel>();
        arraylist.addAll(list);
    }

    /**
     * Keeps the row's child views so that a recycled row skips repeated findViewById lookups.
     */
    private class ViewHolder {
        TextView providerId;
        TextView ProviderName;
        CheckBox isChecked;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Starts as null and is set by exactly one of the two branches below before the row is
        // filled.
        ViewHolder holder = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        try {
            if (convertView == null)
            {


                    // A null convertView means there is no recycled row, so a new one is inflated
                    // with no parent and its holder is stored as the tag for later reuse.
                    convertView = inflater.inflate(R.layout.providerrow, null);
                    holder = new ViewHolder();
                    holder.providerId = (TextView) convertView.findViewById(R.id.providerId);
                    holder.ProviderName = (TextView) convertView.findViewById(R.id.providerName);
                    holder.isChecked = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    convertView.setTag(holder);



            }
            else
            {
                // A recycled view came from the branch above, so its tag holds a ViewHolder.
                holder = (ViewHolder) convertView.getTag();

            }
                DropProviderModel map = list.get(position);
                // The font is loaded from the assets on every call and is applied only to the name
                // text.
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/dinold.ttf");
                holder.ProviderName.setTypeface(tf);
                holder.providerId.setText(map.getProviderId());
                holder.ProviderName.setText(map.getProviderName());

        }
        catch (Exception e)
        {
            // Any failure, such as a position outside the list, is only printed; convertView is
            // still returned and stays null if inflation itself failed.
            e.printStackTrace();
        }
        return convertView;


    }
}
