/*
 * Binds patient search results to rows showing the name, the email or referred-to provider, date
 * of birth with age, and a profile picture. With legends on and an appointment date present, a row
 * switches to referral mode: the date of birth gives way to the referral date and, when a reply
 * exists, the name of whoever answered. Profile pictures come either from a URL loaded by Picasso
 * or from a Base64 string decoded inline. Empty, marker or malformed strings show the default user
 * icon.
 */
package velsalio.icrea.com.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.R;
import velsalio.icrea.com.model.OnlinePatineDataModel;

public class OnlinePatientSearchAdapter extends BaseAdapter {
    List<OnlinePatineDataModel> _albumList = null;
    private ArrayList<OnlinePatineDataModel> arraylist;
    public List<OnlinePatineDataModel> list;
    Activity activity;
    /**
     * Enables referral mode for rows that have an appointment date. It is set only in the
     * constructor.
     */
    boolean _showLegend;

    public OnlinePatientSearchAdapter(Activity activity, List<OnlinePatineDataModel> list, boolean showLegends) {
        this.activity = activity;
        this.list = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
        _showLegend = showLegends;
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.online_list_row, null);
            holder = new ViewHolder();
            holder.PatientId = (TextView) convertView.findViewById(R.id.txtPatId);
            holder.PatientName = (TextView) convertView.findViewById(R.id.txtPatName);
            holder.UniqueEmail = (TextView) convertView.findViewById(R.id.txtEmail);
            holder.Dob = (TextView) convertView.findViewById(R.id.txtDob);
            holder.Image = (ImageView) convertView.findViewById(R.id.patpic);
            holder.AppointmentDate = (TextView) convertView.findViewById(R.id.txtApptDate);
            holder.Status = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.lblReplyRecieved = (TextView) convertView
                    .findViewById(R.id.lblRefResponseMsg);
            holder.RefferalDateandTime = (TextView) convertView.findViewById(R.id.txtReferralDataTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlinePatineDataModel map = list.get(position);
        // The patient id is stored as the view's tag, not shown as text. Because the view is
        // recycled, the tag is reset for each position.
        holder.PatientId.setTag(map.PatientId);
        // Referral details appear only when the row has an appointment date and legends are on.
        // Otherwise the date and status icon are hidden. A recycled row starts from the plain
        // row: DOB and status icon shown, referral date and reply hidden.
        holder.Dob.setVisibility(View.VISIBLE);
        holder.Status.setVisibility(View.VISIBLE);
        holder.RefferalDateandTime.setVisibility(View.GONE);
        holder.lblReplyRecieved.setVisibility(View.GONE);
        if (map.AppointmentDate != null) {
            if (_showLegend) {

                // The appointment date view is set GONE on every branch below, so this method
                // never shows it.
                holder.AppointmentDate.setVisibility(View.GONE);

                // A reply counts only when ReferralReplied is set and the answer is not blank
                // after trimming. The label then reads the strResponseFromReferral text, then " :
                // ", then ReferralAnswerGivenBy.
                if (map.ReferralReplied && map.ReferralAnswer.trim().length() > 0) {
                    holder.lblReplyRecieved.setVisibility(View.VISIBLE);
                    holder.lblReplyRecieved.setText(activity
                            .getResources().getString(
                                    R.string.strResponseFromReferral));
                    holder.lblReplyRecieved.setText(holder.lblReplyRecieved.getText()
                            .toString() + " : " + map.ReferralAnswerGivenBy);
                } else {
                    holder.lblReplyRecieved.setVisibility(View.GONE);
                    holder.lblReplyRecieved.setText(activity
                            .getResources().getString(
                                    R.string.strResponseFromReferral));
                }
                holder.RefferalDateandTime.setVisibility(View.VISIBLE);
                // The referral date is appended straight after the strReferralDateTime text, with
                // no separator added here.
                holder.RefferalDateandTime.setText(activity
                        .getResources().getString(
                                R.string.strReferralDateTime)
                        + map.ReferralDateAndTime);
                holder.Dob.setVisibility(View.GONE);
            } else {
                holder.AppointmentDate.setVisibility(View.GONE);
                holder.Status.setVisibility(View.GONE);
            }
        } else {
            holder.AppointmentDate.setVisibility(View.GONE);
            holder.Status.setVisibility(View.GONE);
        }

        holder.PatientName.setText(map.FirstName + " " + map.LastName);
        // A row with referral details shows the referred-to provider instead of the email.
        if (map.ReferedToProvider.length() > 0) {
            holder.UniqueEmail.setText(map.ReferedToProvider);
        } else {
            holder.UniqueEmail.setText(map.UniqueEmail);
        }
        // Without a DOB, only the age and the year suffix show. Otherwise the DOB sits on its own
        // line above them: DOB "01/02/1990" and Age 34 give "01/02/1990", a newline, then "34"
        // followed by the strYr_s text.
        if (map.DOB.isEmpty()) {
            holder.Dob.setText(map.Age
                    + activity.getResources().getString(R.string.strYr_s));
        } else {
            holder.Dob.setText(map.DOB + "\n" + map.Age
                    + activity.getResources().getString(R.string.strYr_s));
        }
        if (map.IsProfilePicUrl) {
            // URL pictures load asynchronously. The placeholder shows while loading and the error
            // icon on failure, and the result is resized to 100x100 and center-cropped into the
            // row's image view.
            Picasso.with(activity)
                    .load(map.ProfilePicStr)
                    .placeholder(R.drawable.ic_imageloader)
                    .error(R.drawable.ic_error).resize(100, 100).centerCrop()
                    .into(holder.Image);
        } else {
            // A load still pending for the row's previous patient must not land on this one.
            Picasso.with(activity).cancelRequest(holder.Image);
            String encodedImage = map.ProfilePicStr;
            try {
                // These three values, including the literal text "null", are treated as having no
                // picture and show the default user icon.
                if (encodedImage.equals("QEBA")
                        || encodedImage.equals("null")
                        || encodedImage.isEmpty()) {
                    holder.Image.setImageResource(R.drawable.user);
                } else {
                    // Malformed Base64 throws here and is caught below, which shows the default
                    // user icon. Bytes that are not a bitmap decode to null, which clears the
                    // view.
                    byte[] decodedString = Base64.decode(encodedImage,
                            Base64.DEFAULT);
                    if (decodedString != null) {
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(
                                decodedString, 0, decodedString.length);
                        holder.Image.setImageBitmap(decodedByte);
                        System.gc();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.Image.setImageResource(R.drawable.user);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views. They are found once at inflation and reused through the view
     * tag for recycled rows.
     */
    private class ViewHolder {
        TextView PatientName;
        TextView UniqueEmail;
        TextView PatientId;
        TextView Dob;
        ImageView Image;
        TextView AppointmentDate;
        ImageView Status;
        TextView RefferalDateandTime;
        TextView lblReplyRecieved;

    }

}
