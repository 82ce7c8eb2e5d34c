/*
 * Shows either the terms or the privacy text, chosen by the "type_terms" extra, by reading a raw
 * HTML resource and rendering it in a TextView. onResume starts a timed Flurry event for the
 * document shown and onPause ends that same event, so each visit is timed.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class TermsAndPrivacyActivity extends SepyaActivity{

	public static final int TYPE_TERMS=0;
	public static final int TYPE_PRIVACY=1;
	
	private TextView textTermsPrivacy;
	private int type=TYPE_TERMS;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_terms_and_privacy);
		
		textTermsPrivacy=(TextView)findViewById(R.id.termsOrPrivacy);
		// Any value other than TYPE_TERMS, not only TYPE_PRIVACY, shows the privacy text; a
		// missing extra shows the terms.
		type=getIntent().getIntExtra("type_terms", TYPE_TERMS);
		
		if(type==TYPE_TERMS)
		{
			setTitle("Términos y Condiciones");
			textTermsPrivacy.setText(Html.fromHtml(readFile(R.raw.terms)));	
		}else{
			setTitle("Políticas de Privacidad");
			textTermsPrivacy.setText(Html.fromHtml(readFile(R.raw.privacy)));
		}
	}
	
	private boolean isTerms(){
		return type==TYPE_TERMS;
	}
	
	private boolean isPrivacy(){
		return type==TYPE_PRIVACY;
	}
	
	/**
	 * Reads the whole raw resource as UTF-8; on an IOException it returns null, and the stream is
	 * closed either way.
	 */
	private String readFile(int rawId){
		InputStream is = getResources().openRawResource(rawId);
		String s=null;

		try {
			s = IOUtils.toString(is, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		IOUtils.closeQuietly(is);
		return s;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isTerms()){
			FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_TERMS,true);	
		}else{
			FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_PRIVACY,true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isTerms()){
			FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_TERMS);	
		}else{
			FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_PRIVACY);	
		}
	}
}
