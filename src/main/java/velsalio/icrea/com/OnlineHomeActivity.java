/*
 * Shows the home screen as a nine-tile grid and opens a different screen for each tile. onCreate
 * first asks the local DatabaseHelper how many records are still unexported and shows a toast with
 * that number when it is above zero. It then builds two parallel lists of labels and icons in
 * prepareList and binds them to a GridviewAdapter. A tile tap is routed by its position; tiles
 * that need the network check connectivity first and otherwise show MessageBox. The logout text
 * opens LoginActivity and closes this screen.
 */
package velsalio.icrea.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import velsalio.icrea.com.VolleyLibrary.AppController;

public class OnlineHomeActivity extends FragmentActivity 
{
	
	/**
	 * Number of records the local database reports as not yet exported, read once in onCreate.
	 */
	int count = 0;

	private GridviewAdapter mAdapter;
	private GridView gridView;
	/**
	 * Tile labels, kept parallel to listFlag: index i of both lists describes tile i.
	 */
	private ArrayList<String> listCountry;
	private ArrayList<Integer> listFlag;
	Intent myIntent;
	TextView _txtLogout;
	String URL,REST_SERVICE_URL;
	 DatabaseHelper db;
	 Utility utl=new Utility();
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_online_home);
				
				db = new DatabaseHelper(getApplicationContext());
				
				count = db.getUnExportRecordsCount();
				REST_SERVICE_URL= AppController.getRestApiUrl();
		        URL= REST_SERVICE_URL+"Patient";
		    	  
				if(count>0)
				{
					new Utility().showToastMessage(getApplicationContext(), "Total Pending Records :"+String.valueOf(count));
				}
				
				
				prepareList();
				// prepareList must run first, or both lists passed here are still null.
				mAdapter = new GridviewAdapter(this, listCountry, listFlag,false,0);
				gridView = (GridView) findViewById(R.id.gridView1);
				gridView.setAdapter(mAdapter);

				_txtLogout=(TextView)findViewById(R.id.txtLogout);
				_txtLogout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent myint=new Intent(OnlineHomeActivity.this,LoginActivity.class);
						 startActivity(myint);
						 // Finishing after starting LoginActivity removes this screen from the
						 // back stack, so Back from the login screen does not return here.
						 OnlineHomeActivity.this.finish();
					}
				});
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3)
						{
	
							
							// The cases must follow the order in prepareList: positions 0 to 8
							// match the nine labels and icons.
							switch(position)
							{
							
							case 0:
				

			                    // Every entry except References (4) and Exit (8) needs the
			                    // network. When offline they show a message instead of navigating.
			                    if(utl.CheckInternetStatus(getApplicationContext()))
							    {
									myIntent=new Intent(OnlineHomeActivity.this, AddExam.class);
									startActivity(myIntent);
			                    } 
				                else
				                {
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}
								
								break;
								
			
			
							case 1:
								if(utl.CheckInternetStatus(getApplicationContext()))
								{
									myIntent=new Intent(OnlineHomeActivity.this,OnlinePatientSearchActivity.class);
									startActivity(myIntent);
				               }
				                 else
				                {
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}
								
								break;
								
							case 2:
								if(utl.CheckInternetStatus(getApplicationContext()))
								{
									myIntent=new Intent(OnlineHomeActivity.this, OnlineAppointments.class);
									startActivity(myIntent);
				                } 
				                else
				                {
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}
								
								break;
								
							case 3:
								if(utl.CheckInternetStatus(getApplicationContext()))
								{
									myIntent=new Intent(OnlineHomeActivity.this, WebViewer.class);
									startActivity(myIntent);
				                }
				                else
				                {
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}
								
								break;
								
							case 4:
								myIntent=new Intent(OnlineHomeActivity.this, AboutUs.class);
								startActivity(myIntent);
								break;
								
							case 5:
							    if(utl.CheckInternetStatus(getApplicationContext()))
							    {
								     myIntent=new Intent(OnlineHomeActivity.this, FeedbackActivity.class);
								     startActivity(myIntent);
							    } 
							    else
							    {
								     MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
							    }
							
								break;
								
							case 6:
								if(utl.CheckInternetStatus(getApplicationContext()))
								{
									myIntent=new Intent(OnlineHomeActivity.this, ReferralsActivity.class);
									startActivity(myIntent);
								}
								else
								{
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}

								break;

							case 7:
								if(utl.CheckInternetStatus(getApplicationContext()))
								{
									myIntent=new Intent(OnlineHomeActivity.this, OfflineToOnlineActivity.class);
									startActivity(myIntent);
								}
								else
								{
									MessageBox(getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_title));
								}

								break;

							case 8:
								   // Exit only finishes this activity; nothing else is closed
								   // here.
								   OnlineHomeActivity.this.finish();
								   break;
							}
					
						}
					});
			}
	
	/**
	 * The parameters are message first, then title, and every caller in this class passes them in
	 * that order. The dialog cannot be cancelled with Back or an outside tap, so only the Ok
	 * button closes it.
	 */
	void MessageBox(String messsage,String title) 
	{

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setCancelable(false);
		build.setMessage(messsage);

		build.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = build.create();
		alert.setTitle(title);
		alert.show();

	}// end of MessageBox()
	
	/**
	 * The order of these add calls fixes each tile's position and must match the switch in
	 * onItemClick. Adding a tile therefore means inserting into both lists at the same index and
	 * adding a case for it.
	 */
	public void prepareList()
	{
		listCountry = new ArrayList<String>();
		listCountry.add(getResources().getString(R.string.New_Exam));
		listCountry.add(getResources().getString(R.string.Search));
		listCountry.add(getResources().getString(R.string.Scheduler));
		listCountry.add(getResources().getString(R.string.Our_Website));
		listCountry.add(getResources().getString(R.string.References));
		listCountry.add(getResources().getString(R.string.title_activity_feedback));
		listCountry.add(getResources().getString(R.string.Referrals));
		listCountry.add(getResources().getString(R.string.Offline_To_Online));
		listCountry.add(getResources().getString(R.string.Exit));
		
		
		// Icons in the same order as the labels. For example, index 6 pairs the Referrals label
		// with the user drawable.
		listFlag = new ArrayList<Integer>();
		listFlag.add(R.drawable.exam);
		listFlag.add(R.drawable.list);
		listFlag.add(R.drawable.scheduler);
		listFlag.add(R.drawable.ourwebsite);
		listFlag.add(R.drawable.references);
		listFlag.add(R.drawable.feedback);
		listFlag.add(R.drawable.user);
		listFlag.add(R.drawable.sync);
		listFlag.add(R.drawable.exit);
	}
}
