package com.platform.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;

import newsdk.activity.UserAgreementActivity;

public class AgreementActivity extends UserAgreementActivity {

	/**
	 * Holds the live instance; any later instance is compared against it. It is cleared when that
	 * instance is destroyed.
	 */
	private  static Activity mActivity=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With none held, or on a recreation of the same object, this one becomes the held one. Any other
		// instance passes its intent to YSDK and closes itself.
		if(mActivity==null || mActivity.equals(this)){
			
			mActivity=this;
		}
		else{
			// another instance already exists: forward the intent to the SDK and close this one
			Log.e("rukou","repeat activity!!!");
			YSDKApi.handleIntent(getIntent());
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mActivity==this){
			mActivity=null;
		}
	}
	@Override
	protected void onNewIntent(Intent newIntent) {
		Log.e("rukou","onNewIntent");
		super.onNewIntent(newIntent);
		// New intents for this activity also go to YSDK.
		YSDKApi.handleIntent(newIntent);
	}
	@Override
	public void startToMain()
	{
		Class clz=null;
		// The value of gn picks the launch class by name. "sg3" and "rd" share the same class.
		if(gn.equals("cp")||gn.equals("sanguo")){
			try {
				clz=Class.forName("com.platform.main.MainActivity");
			} catch (ClassNotFoundException e) {
				Log.e("useragreement", "activity not found");
				e.printStackTrace();
			}
		}else if(gn.equals("xsg")){
			try {
				clz=Class.forName("com.babeltime.GameTemplate.GameTemplate");
			} catch (ClassNotFoundException e) {
				Log.e("useragreement", "activity not found");
				e.printStackTrace();
			}

			
		}else if(gn.equals("sg3")){
			try {
				clz=Class.forName("com.babeltime.main.MainActivity");
			} catch (ClassNotFoundException e) {
				Log.e("useragreement", "activity not found");
				e.printStackTrace();
			}
			
		}else if(gn.equals("shipgirl")){
			try {
				clz=Class.forName("com.Babel.GD.MainActivity");
			} catch (ClassNotFoundException e) {
				Log.e("useragreement", "activity not found");
				e.printStackTrace();
			}
			
		}else if(gn.equals("rd")){
			try {
				clz=Class.forName("com.babeltime.main.MainActivity");
			} catch (ClassNotFoundException e) {
				Log.e("useragreement", "activity not found");
				e.printStackTrace();
			}

		}
		Intent intent = new Intent(this,clz);
		startActivity(intent);
		// Finishing after the start takes the agreement screen off the back stack.
		finish();		
	}

}
