/*
 * Shows a filterable list of appointment rows, each with patient, provider, visit time, encounter
 * id and a status icon chosen by the Sign flag. The constructor keeps a private copy of the full
 * list, while list holds the rows that are shown. filter rebuilds list from that copy, and
 * MakeActiveEncounter switches one shown row to the active icon. Both call notifyDataSetChanged so
 * the attached list view redraws.
 */
package velsalio.icrea.com.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import velsalio.icrea.com.R;
import velsalio.icrea.com.model.OnlineAppointmentsDataModel;

public class OnlineAppointmentsAdapter extends BaseAdapter {
    /**
     * Full, unfiltered set of rows. It is filled once in the constructor and only read by filter.
     */
    private ArrayList<OnlineAppointmentsDataModel> arraylist;
    /**
     * Rows currently shown. This is the caller's own list object, so filter clears and refills the
     * list the caller passed in.
     */
    public List<OnlineAppointmentsDataModel> list;
    Activity activity;

    public OnlineAppointmentsAdapter(Activity activity, List<OnlineAppointmentsDataModel> list) {
        this.activity = activity;
        this.list = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);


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
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        try {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.online_appointments_patient_list_item, null);
                holder = new ViewHolder();

                holder.PatientName = (TextView) convertView.findViewById(R.id.lblPatientName);
                holder.ProviderName = (TextView) convertView.findViewById(R.id.lblProvier);
                holder.ProviderLbl = (TextView) convertView.findViewById(R.id.Provier);
                holder.EncounterId = (TextView) convertView.findViewById(R.id.lblHiddenEncounterId);
                holder.AppointmentTime = (TextView) convertView.findViewById(R.id.lblVisitTime);
                holder.ApptStatus = (ImageView) convertView.findViewById(R.id.ImgAppointmentStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OnlineAppointmentsDataModel map = list.get(position);
            holder.EncounterId.setText("Encounter Id : " + map.EncounterId);
            holder.PatientName.setText(map.PatientName);
            holder.ProviderName.setText(map.ProviderName);


            // INVISIBLE hides the provider label but keeps its layout space.
            if(map.ProviderName==null){
                holder.ProviderLbl.setVisibility(View.INVISIBLE);
            } else {
                holder.ProviderLbl.setVisibility(View.VISIBLE);
            }
            holder.AppointmentTime.setText(map.TimeSlot);

            try {
                if (map.Sign) {//active
                    holder.ApptStatus.setImageResource(R.drawable.appointment_old);

                } else {//newly inserted with sign==false

                    holder.ApptStatus.setImageResource(R.drawable.appointments_new);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * The position indexes the shown list, which may be filtered. For example, after filtering to
     * two rows, position 1 marks the second match, not the second appointment overall. The row
     * objects are shared with the full copy, so the active flag survives a later filter.
     */
    public void MakeActiveEncounter(int sel_position_beforeLeavingActivity) {
        list.get(sel_position_beforeLeavingActivity).Sign = true;
        notifyDataSetChanged();
    }

    /**
     * Matching is a case-insensitive substring test on PatientName using the default locale, and
     * it keeps the full list's order. For example, "an" keeps "Ann" and "Dana" but drops "Bob". An
     * empty query restores every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(arraylist);
        } else {
            for (OnlineAppointmentsDataModel wp : arraylist) {
                if (wp.PatientName.toString().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    list.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView PatientName;
        TextView ProviderName;
        TextView ProviderLbl;
        TextView EncounterId;
        TextView AppointmentTime;
        ImageView ApptStatus;

    }
}
