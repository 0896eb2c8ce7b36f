/*
 * Shows one FAQ entry, passed as the Serializable "FAQ" extra, as question and answer text under
 * the default header.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.FAQ;

public class FAQDetailActivity extends DetailViewActivity {

	private TextView questionText;
	private TextView answerText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_detail);
		
		// The Intent must carry extras holding a FAQ under "FAQ"; otherwise this line or the
		// setText calls throw.
		FAQ faq = (FAQ)getIntent().getExtras().getSerializable("FAQ");
		
		questionText = (TextView)findViewById(R.id.faqQuestion);
		answerText = (TextView)findViewById(R.id.faqAnswer);
		
		questionText.setText(faq.getQ());
		answerText.setText(faq.getA());
		
		setupHeader();
	}

	@Override
	public String getTrackingName() {
		return "FAQDetail";
	}

	@Override
	public void backClicked() {
		finish();
	}

}
