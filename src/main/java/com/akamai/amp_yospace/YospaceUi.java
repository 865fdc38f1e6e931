/*
 * Ad overlay placed over the video player: a full-width strip with a gradient background and one
 * button aligned top right. setAdvert stores the current advert and sets the button's label and
 * enabled state from its filler flag and click-through URL. onClick opens that URL through an
 * ACTION_VIEW intent started from the activity. The button starts disabled, so a click can only
 * follow a setAdvert that enabled it.
 */
package com.akamai.amp_yospace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.yospace.android.hls.analytic.advert.Advert;

import java.io.ByteArrayInputStream;

public class YospaceUi extends RelativeLayout implements View.OnClickListener
{
	private static final String LOG_TAG = "YospaceUi";

	private Context context;
	private Activity activity;
	private RelativeLayout container;
	private Button moreInfoButton;

	/**
	 * Last advert passed to setAdvert; onClick reads its click-through URL.
	 */
	private Advert mCurrentAdvert;
	private String mCurrentNonLinearId;

	public YospaceUi(Context context, Activity activity)
	{
		super(context);
		this.context = context;
		this.activity = activity;
		initialization();
	}

	private void initialization()
	{
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
		new int[]{0xFF131313,
				0x00E8E8E8});

		float radius = 0;

		gradient.setCornerRadius(radius);

		// Full width but only as tall as its content, so the strip sizes itself to the button.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		container = new RelativeLayout(context);
		container.setBackgroundDrawable(gradient);

		addView(container,rlp);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		moreInfoButton = new Button(context);
		moreInfoButton.setTextColor(Color.WHITE);
		moreInfoButton.setBackgroundColor(Color.TRANSPARENT);
		// Disabled until setAdvert finds a click-through URL, which onClick needs.
		moreInfoButton.setEnabled(false);
		container.addView(moreInfoButton, rlp);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		moreInfoButton.setOnClickListener( this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	public void setAdvert(Advert advert)
	{
		mCurrentAdvert = advert;

		Log.e(LOG_TAG, mCurrentAdvert.getDuration()+  " duration");
		Log.e(LOG_TAG, mCurrentAdvert.getAdTitle()+  " title");
		Log.e(LOG_TAG, mCurrentAdvert.getDescription()+  " description");
		Log.e(LOG_TAG, mCurrentAdvert.getAdvertiser()+  " Advertiser");
		Log.e(LOG_TAG, mCurrentAdvert.getId()+  " id");
		Log.e(LOG_TAG, mCurrentAdvert.getSurveyUrl()+  " surveyurl");


		// There are three outcomes. A filler advert shows "Filler", disabled. A non-empty
		// click-through URL shows "More Info", enabled. A null or empty URL shows "Advert",
		// disabled. For example, a URL of "" falls to the last case.
		if(advert.isFiller() ) {
			moreInfoButton.setText("Filler");
			moreInfoButton.setEnabled(false);
		}
		else {
			String clickThroughURL = advert.getLinearCreative().getVideoClicks().getClickThroughUrl();

			if (clickThroughURL != null && !clickThroughURL.isEmpty()) {
				moreInfoButton.setText("More Info");
				moreInfoButton.setEnabled(true);

			} else {
				moreInfoButton.setText("Advert");
				moreInfoButton.setEnabled(false);
			}
		}

		moreInfoButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Log.e(LOG_TAG, "more info button pressed");
		// Uri.parse turns the advert's click-through URL into the intent's data, and the activity
		// starts whatever handles viewing it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentAdvert.getLinearCreative().getVideoClicks().getClickThroughUrl()));
		activity.startActivity(browserIntent);
	}

	/**
	 * Returns null when the bytes cannot be decoded, either because decodeStream yields null or
	 * because an exception is caught. The stream is closed in every case.
	 */
	private Bitmap bytesToBitmap(byte[] bytes)
	{
		Bitmap image;
		ByteArrayInputStream bais = null;

		try
		{
			bais = new ByteArrayInputStream(bytes);
			image = BitmapFactory.decodeStream(bais);
		}
		catch (Exception e)
		{
			image = null;

			Log.i(LOG_TAG, "Unable to generate a bitmap: " + e.getMessage());
		}
		finally
		{
			if (null != bais)
			{
				try
				{
					bais.close();
				}
				catch (Exception e)
				{
					/// Do nothing
				}
			}
		}

		return image;
	}
}
