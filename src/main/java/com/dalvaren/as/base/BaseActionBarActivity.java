/*
 * Replaces the support action bar with a custom layout that holds a back button, a bold title and
 * left and right menu containers, and lets subclasses fill those containers or hide and show the
 * bar. onCreate assigns the view fields that every helper here uses, so subclasses must call
 * super.onCreate before using them. When the application holds a user whose type is Service, the
 * bar's container gets a separate background color, and other user types keep the layout's own
 * background.
 */
package com.dalvaren.as.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaren.as.App;
import com.dalvaren.as.R;
import com.dalvaren.as.model.UserInfo;

public class BaseActionBarActivity extends BaseActivity {
	protected ImageButton btnBack;
	protected TextView txtActionBarTitle;
	
	protected LinearLayout rightMenu;
	protected LinearLayout leftMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each built-in part of the bar is switched off and only DISPLAY_SHOW_CUSTOM is left on,
		// so the inflated custom layout makes up the whole bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // The cast requires the root of R.layout.actionbar to be a LinearLayout, and the lookups
        // below read the back button, title and both menus from inside it.
        LinearLayout actionbar =  (LinearLayout)getSupportActionBar().getCustomView();
        btnBack = (ImageButton)actionbar.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
        
        txtActionBarTitle = (TextView)actionbar.findViewById(R.id.txtActionBarTitle);
        // The title starts as the activity's own title, and setActionBarTitle can replace it
        // later.
        txtActionBarTitle.setText(getTitle());
        txtActionBarTitle.setTypeface(Typeface.DEFAULT_BOLD);
        
        rightMenu = (LinearLayout)actionbar.findViewById(R.id.rightMenu);
        leftMenu= (LinearLayout)actionbar.findViewById(R.id.leftMenu);

	    App app = (App) this.getApplicationContext();
	    UserInfo userInfo = app.getUserInfo();
	    // With no user info there is nothing to switch on, so the bar keeps the background from
	    // the layout.
	    if(userInfo!=null){
		    RelativeLayout actionBarContainer = (RelativeLayout)actionbar.findViewById(R.id.actionBarContainer);
		    switch (userInfo.getUserType()) {
		    case Service:
		    	actionBarContainer.setBackgroundColor(this.getResources().getColor(R.color.service_actionbar_color));
		    	break;
		    default:
		    	break;
		    }
	    }
	}
	
	/**
	 * Finishes with the right-push animation, the reverse of the left-push that BaseActivity's
	 * startActivityAnimate plays when opening a screen.
	 */
	protected void goBack(){
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Reads the bar's current visibility and flips it, so two calls in a row leave the bar as it
	 * was.
	 */
	protected void toggleActionBar(){
		if(getSupportActionBar().isShowing())
			getSupportActionBar().hide();
		else
			getSupportActionBar().show();
	}
	protected void hideActionBar(){
		getSupportActionBar().hide();
	}
	protected void showActionBar(){
		getSupportActionBar().show();
	}
	
	protected void setActionBarTitle(String title){
		this.txtActionBarTitle.setText(title);
	}
	protected void hideBackButton(){
		this.btnBack.setVisibility(View.GONE);
	}
	
	/**
	 * The button is square, with width and height both taken from R.dimen.menu_width, and it is
	 * centered vertically. Each call appends after the earlier items, so the order of calls sets
	 * the left-to-right order.
	 */
	protected ImageButton addLeftMenuButton(int srcId, View.OnClickListener onClickListener){
		ImageButton btn = new ImageButton(this);
		
		LayoutParams buttonParams = new LayoutParams(
				(int) this.getResources().getDimension(
						R.dimen.menu_width), 
				(int) this.getResources().getDimension(
						R.dimen.menu_width));
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		btn.setLayoutParams(buttonParams);
		btn.setImageResource(srcId);
		btn.setBackgroundResource(R.drawable.button_pressed);
		btn.setOnClickListener(onClickListener);
		leftMenu.addView(btn);
		return btn;
	}
	protected void addLeftMenuView(View view){
		leftMenu.addView(view);
	}
	protected void addRightMenuView(View view){
		rightMenu.addView(view);
	}
	/**
	 * The button is as wide as its text and as tall as the bar, with 16sp white text, and it is
	 * added through addRightMenuView so it follows any earlier right items.
	 */
	protected Button addRightMenuTextButton(String text, View.OnClickListener onClickListener){
		Button btn = new Button(this);
		
		LayoutParams buttonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		btn.setLayoutParams(buttonParams);
		btn.setText(text);
		btn.setTextSize(16f);
		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setBackgroundResource(R.drawable.button_pressed);
		btn.setOnClickListener(onClickListener);
		addRightMenuView(btn);
		return btn;
	}
	protected ImageButton addRightMenuButton(int srcId, View.OnClickListener onClickListener){
		ImageButton btn = new ImageButton(this);
		
		LayoutParams buttonParams = new LayoutParams(
				(int) this.getResources().getDimension(
						R.dimen.menu_width), 
				(int) this.getResources().getDimension(
						R.dimen.menu_width));
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		btn.setLayoutParams(buttonParams);
		btn.setImageResource(srcId);
		btn.setBackgroundResource(R.drawable.button_pressed);
		btn.setOnClickListener(onClickListener);
		// CENTER_INSIDE scales the image down to fit the square menu_width button without cropping
		// it; the left image button keeps the default scale type.
		btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addRightMenuView(btn);
		return btn;
	}
}
