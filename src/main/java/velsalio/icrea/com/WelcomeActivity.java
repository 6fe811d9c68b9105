/*
 * Offers a choice between registering a new account and logging in with an existing one. Each
 * button finishes this screen before starting the chosen activity, so pressing Back from there
 * does not return here. The options menu is inflated from the welcome resource, and its settings
 * item is reported as handled without any further action.
 */
package velsalio.icrea.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class WelcomeActivity extends ActionBarActivity {

    Button mNewUser, mExistingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mNewUser = (Button)findViewById(R.id.btnNewReg);
        mNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception from finishing or starting the activity is only printed, and no
                // message is shown to the user.
                try
                {
                    WelcomeActivity.this.finish();
                    Intent login = new Intent(WelcomeActivity.this,RegistrationActivity.class);
                    startActivity(login);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mExistingUser = (Button)findViewById(R.id.btnExistingReg);
        mExistingUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    WelcomeActivity.this.finish();
                    Intent login = new Intent(WelcomeActivity.this,LoginActivity.class);
                    startActivity(login);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Items other than settings fall through to the base class handling.
        return super.onOptionsItemSelected(item);
    }
}
