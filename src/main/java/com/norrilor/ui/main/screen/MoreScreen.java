/*
 * Builds a menu screen with the app version and three rows. onStart fills the version text and
 * makes this screen the click listener for each row. onClick sends each row id to a helper that
 * creates the target screen and pushes it through the application's base activity. About and help
 * both use the HTML screen type with a different title and page name, while feedback has its own
 * screen class.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.ui.main.framework.EMScreen;

public class MoreScreen extends EMScreen implements View.OnClickListener {
	
	public MoreScreen(Context context, String screenTag){
		super(context, screenTag);
		setContentView(R.layout.view_more);
	}
	@Override
	public void onStart() {
		// The views are looked up here, after the constructor has set R.layout.view_more as the
		// content view, so these ids can be found.
		initView();
		initEventListener();
		super.onStart();
	}
	private void initView(){
		TextView versionView = (TextView)findViewById(R.id.tv_ver);
		versionView.setText(SystemUtil.getVerName());
	}
	
	private void initEventListener(){
		TableRow aboutRow = (TableRow)findViewById(R.id.tr_about);
		aboutRow.setOnClickListener(this);
		TableRow feedBackRow = (TableRow)findViewById(R.id.tr_feed_back);
		feedBackRow.setOnClickListener(this);
		TableRow helpRow = (TableRow)findViewById(R.id.tr_help);
		helpRow.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		// Any id other than the three wired rows falls through the switch and does nothing.
		switch(v.getId()){
		case R.id.tr_help:{
			getToHelpScreen();
			break;
		}
		case R.id.tr_about:{
			getToAboutScreen();
			break;
		}
		case R.id.tr_feed_back:{
			getToFeedBackScreen();
			break;
		}
		}
	}
	private void getToAboutScreen(){
		// The page name goes to setContent together with the localized title; the help helper
		// follows the same pattern with its own title and page.
		HtmlScreen screen = new HtmlScreen(getContext(),"screen_html");
		screen.setContent(getResources().getString(R.string.about), "about.html");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	private void getToHelpScreen(){
		HtmlScreen screen = new HtmlScreen(getContext(),"screen_html");
		screen.setContent(getResources().getString(com.norrilor.R.string.help), "help.html");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	private void getToFeedBackScreen(){
		// Unlike the HTML screens, feedback needs no content set before it is pushed.
		FeekBackScreen screen = new FeekBackScreen(getContext(),"screen_feed_back");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
}
