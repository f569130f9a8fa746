/*
 * Drives the settings screen, whose annotated fields refer to views in frag_settings. Once the
 * host activity is created, initViews wires the city, feedback and about rows to their activities,
 * and initLogout decides whether the logout text appears. The city and feedback rows call
 * ShareTools.CheckLogin first and build a LoginDialog instead when it returns true. initLogout
 * runs again on each onResume, so the logout text can appear after the user returns from another
 * screen.
 */
package com.torvetra.android.tvme.module.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.settings.activitys.AboutActivity;
import com.torvetra.android.tvme.module.settings.activitys.CityChangesActivity;
import com.torvetra.android.tvme.module.settings.activitys.FeedBackActivity;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

@Layout(R.layout.frag_settings)
public class SettingsFragment extends BaseFramgment implements View.OnClickListener{


    @FindById(R.id.settings_about)
    public RelativeLayout settings_about;


    @FindById(R.id.account_logout)
    private TextView mLogout;


    @FindById(R.id.settings_feedback)
    public RelativeLayout settings_feedback;

    @FindById(R.id.settings_city)
    public RelativeLayout settings_city;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initLogout();
    }

    private void initViews() {
        settings_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // CheckLogin returning false opens the city-change screen; true builds a
                // LoginDialog, and no reference to it is kept.
                if (!ShareTools.CheckLogin(mContext)) {
                    Intent i = new Intent(mContext, CityChangesActivity.class);
                    startActivity(i);
                } else {
                    // 控制是否登陆的
                    new LoginDialog(mContext);
                }
            }
        });


        settings_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ShareTools.CheckLogin(mContext)) {
                    // intent访问：
                    Intent i = new Intent(mContext, FeedBackActivity.class);
                    startActivity(i);
                } else {
                    // 控制是否登陆的
                    new LoginDialog(mContext);
                }
            }
        });

        // About has no login gate and opens AboutActivity on every click.
        settings_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // intent访问：
                Intent i = new Intent(mContext, AboutActivity.class);
                startActivity(i);

            }
        });
    }


    /**
     * Only ever makes the logout text visible and attaches this fragment as its listener. When
     * CheckLogin returns true the view is left as it was.
     */
    public void initLogout(){
        if(!ShareTools.CheckLogin(mContext)){
            mLogout.setVisibility(View.VISIBLE);
            mLogout.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so a state change made on another screen is picked up here.
        initLogout();
    }

    @Override
    protected void destroy() {
    }

    @Override
    public void onClick(View v) {
        // Only the logout view reaches this handler, because the other rows use their own
        // anonymous listeners. ShareTools.logout receives the host activity rather than mContext.
        if(v==mLogout){
            ShareTools.logout(getActivity());
        }
    }
}
