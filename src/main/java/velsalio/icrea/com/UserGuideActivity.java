/*
 * Steps the user through a ViewFlipper guide whose last page the code takes to be child index 2.
 * Pages change through the Next and Previous buttons, two matching images, or a horizontal swipe.
 * Every path moves the flipper with slide animations and then refreshes the controls from the new
 * index: the Next button reads Finish on page 2, and Previous is disabled on page 0. Pressing the
 * Next button on the last page opens the login screen.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class UserGuideActivity extends Activity implements View.OnClickListener {
	
	
	/**
	 * Touch coordinates from ACTION_DOWN, compared with those from ACTION_UP to find the swipe
	 * direction.
	 */
	float x1,x2;
	float y1, y2;
	Button previousBtn,nextBtn;
	ImageView previousImg,nextImg;
	
	
	ViewFlipper vFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		
		vFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_userGuide);
		
		previousBtn = (Button) findViewById(R.id.previousBtn_userGuide);
		nextBtn = (Button) findViewById(R.id.nextBtn_userGuide);
		
		previousImg = (ImageView) findViewById(R.id.previousImg_userGuide);
		nextImg = (ImageView) findViewById(R.id.nextImg_userGuide);
		
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		previousImg.setOnClickListener(this);
		nextImg.setOnClickListener(this);
		
	}

	/**
	 * A swipe is judged by horizontal movement alone. If the finger ends to the right of where it
	 * started (x1 < x2) the guide moves forward; if it ends to the left it moves back; equal x
	 * values do nothing. For example, down at x=100 and up at x=300 shows the next page unless
	 * page 2 is already showing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			x1 = touchevent.getX();
			y1 = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			x2 = touchevent.getX();
			y2 = touchevent.getY();
			if (x1 <x2) {
				if(vFlipper.getDisplayedChild()!=2){
					nextBtn.setText("Next");
					vFlipper.setInAnimation(this, R.anim.in_from_right);
					vFlipper.setOutAnimation(this, R.anim.out_to_left);
					vFlipper.showNext();
					
					if(vFlipper.getDisplayedChild()==2){
						nextBtn.setText("Finish");
						
					}	
					else{
						nextBtn.setText("Next");
					}
					if(vFlipper.getDisplayedChild()==0){
						previousBtn.setEnabled(false);
						
					}
					else{
						previousBtn.setEnabled(true);
					}
				}
				
				
				
			}
			if (x1 >x2) {	
				if(vFlipper.getDisplayedChild()!=0){
					
					vFlipper.setInAnimation(this, R.anim.in_from_left);
					vFlipper.setOutAnimation(this, R.anim.out_to_right);
					vFlipper.showPrevious();
					
					if(vFlipper.getDisplayedChild()==2){
						nextBtn.setText("Finish");
						
					}	
					else{
						nextBtn.setText("Next");
					}
					if(vFlipper.getDisplayedChild()==0){
						previousBtn.setEnabled(false);
						
					}
					else{
						previousBtn.setEnabled(true);
					}
				}
			}
			break;
		}
		}
		return false;
	}

	@Override
	public void onClick(View v){
		// On page 2 the Next button, then labelled Finish, opens LoginActivity instead of
		// advancing, and this activity is not finished.
		if(v==nextBtn){
			if(vFlipper.getDisplayedChild()!=2){
				vFlipper.setInAnimation(this, R.anim.in_from_right);
				vFlipper.setOutAnimation(this, R.anim.out_to_left);
				vFlipper.showNext();
				
				
				if(vFlipper.getDisplayedChild()==2){
					nextBtn.setText("Finish");
					
				}	
				else{
					nextBtn.setText("Next");
				}
				if(vFlipper.getDisplayedChild()==0){
					previousBtn.setEnabled(false);
					
				}
				else{
					previousBtn.setEnabled(true);
				}
				
				
			}else{
				Intent i = new Intent(UserGuideActivity.this,LoginActivity.class);
				startActivity(i);
			}
			
		}
		if(v==previousBtn){
			if(vFlipper.getDisplayedChild()!=0){	
				vFlipper.setInAnimation(this, R.anim.in_from_left);
				vFlipper.setOutAnimation(this, R.anim.out_to_right);
				vFlipper.showPrevious();
				if(vFlipper.getDisplayedChild()==2){
					nextBtn.setText("Finish");
					
				}	
				else{
					nextBtn.setText("Next");
				}
				if(vFlipper.getDisplayedChild()==0){
					previousBtn.setEnabled(false);
					
				}
				else{
					previousBtn.setEnabled(true);
				}
				
			}
		}
		
		if(v==previousImg){
			if(vFlipper.getDisplayedChild()!=0){	
				vFlipper.setInAnimation(this, R.anim.in_from_left);
				vFlipper.setOutAnimation(this, R.anim.out_to_right);
				vFlipper.showPrevious();
				if(vFlipper.getDisplayedChild()==2){
					nextBtn.setText("Finish");
					
				}	
				else{
					nextBtn.setText("Next");
				}
				if(vFlipper.getDisplayedChild()==0){
					previousBtn.setEnabled(false);
					
				}
				else{
					previousBtn.setEnabled(true);
				}
				
			}
		}
		// Unlike nextBtn, the next image does nothing on the last page.
		if(v==nextImg){
			if(vFlipper.getDisplayedChild()!=2){
				nextBtn.setText("Next");
				vFlipper.setInAnimation(this, R.anim.in_from_right);
				vFlipper.setOutAnimation(this, R.anim.out_to_left);
				vFlipper.showNext();
				
				if(vFlipper.getDisplayedChild()==2){
					nextBtn.setText("Finish");
					
				}	
				else{
					nextBtn.setText("Next");
				}
				if(vFlipper.getDisplayedChild()==0){
					previousBtn.setEnabled(false);
					
				}
				else{
					previousBtn.setEnabled(true);
				}
			}
		}
		
	}

	
}
