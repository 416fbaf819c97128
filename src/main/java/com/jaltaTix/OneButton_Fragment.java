/*
 * Builds a single large themed button from the first engagement configuration entry, showing its
 * SVG symbol, title and text, and runs its configured action when tapped. The button is stacked
 * from nested layouts, each given an oval gradient or a flat fill in shades of the theme's first
 * color. A tap shrinks the button slightly and dispatches through Utils to either the regular
 * selector or the action selector. After setup, updateButtonVisualContent may replace the texts
 * with their regular variants.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class OneButton_Fragment extends extendBaseFragment {
	
	TextView centerText, bottomText;
	OneButtonConfigurationData buttonData;
	myImageLoader themeiml;
	ViewGroup localContainer;
	MenuGridAdapter adapter;
	CoverFlowAdapter coverCoverFlowAdapter;
	ArrayList<HashMap<String, String>> modulesList;
	boolean headerAdded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.one_button_layout, container, false);
		mainLayout = view;
		activity = (Activity) view.getContext();
		myInflater = inflater;
		localContainer = container;
		db = new dbUtils(activity);
		themeiml = new myImageLoader(getActivity());
		
		ImageView svgImage = (ImageView)view.findViewById(R.id.imagePlaceholder);
		
		String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
		
		// Requires at least one engagement entry and casts the first one, so the configuration
		// must be of this type.
		buttonData = (OneButtonConfigurationData)BizInfo.BizProperty.getEngagementDataArray().get(0);
		String svgName = buttonData.getSymbol();
		if(svgImage != null) {
			// The symbol is fetched from "<themeUrl>/templates/<theme>/<symbol>", cached under
			// "theme/<theme>", tinted with theme color 1 and drawn at 60 by 60.
			themeiml.DisplaySVG(String.format("%s/templates/%s/%s", 
							appHelpers.getSession("themeUrl", getActivity()), themeName, svgName), 
							svgName, svgImage, String.format("theme/%s", themeName), 
							BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 60, 60);
		}
		
		centerText = (TextView)view.findViewById(R.id.centerText);
		centerText.setText(buttonData.getTitle());	
		centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
		
		bottomText = (TextView)view.findViewById(R.id.bottomText);
		bottomText.setText(buttonData.getText());
		bottomText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
		showNested(false);
		if (checkOnline() != 0) {
			fillBundele();
			fillInfo();
		}else {
			((extendLayouts)getActivity()).globalGoBack(true);
		}
		
		// Runs after fillInfo on both branches above; when regular behaviour applies it overwrites
		// the title and text set earlier with their regular versions.
		updateButtonVisualContent();
	return view;
	}
	
	private void fillInfo() {
		setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
		fillLogo();
		one_button();
	}
	/**
	 * Styles the round button and wires its touch and click behaviour.
	 */
	public void one_button(){
		
		// The outer oval's gradient runs top to bottom. The positions are null, so the three
		// colors are spaced evenly at 0, 0.5 and 1: the top half stays at darkerColor 0.98 of
		// color 1 and then shades to 0.80 at the bottom.
		ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
            	LinearGradient mShader = new LinearGradient(0, 0, 0, height, new int[] {appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
																						appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
																						appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.80f)},
																						null, Shader.TileMode.REPEAT);
            	return mShader;
            }
        };
		
		PaintDrawable paint = new PaintDrawable();
		paint.setShape(new OvalShape());
		paint.setShaderFactory(shaderFactory);
		LinearLayout baseButton = (LinearLayout)mainLayout.findViewById(R.id.baseButton);
		appHelpers.setBackgroundDrawableToObject(baseButton, paint);
		
		LinearLayout baseButton1 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonpixel);
		// The cast requires the layout to give baseButtonpixel a GradientDrawable background,
		// which is then filled with the flat theme color.
		GradientDrawable bgShape = (GradientDrawable)baseButton1.getBackground();
		bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
		
		// The inner ring uses the same three shades in reverse, darkest (0.80) at the top and 0.98
		// from the middle down.
		ShapeDrawable.ShaderFactory shaderFactory1 = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
            	LinearGradient mShader = new LinearGradient(0, 0, 0, height, new int[] {appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.80f),
																						appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
																						appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f)},
																						null, Shader.TileMode.REPEAT);
            	return mShader;
            }
        };
        	
		PaintDrawable paint1 = new PaintDrawable();
		paint1.setShape(new OvalShape());
		paint1.setShaderFactory(shaderFactory1);
		LinearLayout baseButton2 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonInner);
		appHelpers.setBackgroundDrawableToObject(baseButton2, paint1);
		
		LinearLayout baseButton3 = (LinearLayout)mainLayout.findViewById(R.id.baseButtonInnerFill);
		// The innermost fill, which receives touches and clicks, takes its drawable from
		// createButton().
		appHelpers.setBackgroundDrawableToObject(baseButton3, createButton());
		
		baseButton3.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press the view scales to 97% around its center over 70 ms. Fill-after keeps it
			// shrunk until release.
			if(event.getAction() == (MotionEvent.ACTION_DOWN)){
				ScaleAnimation scale = new ScaleAnimation(1, (float)0.97, 1, (float)0.97, Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(70);
				AnimationSet s = new AnimationSet(false);
				s.setFillAfter(true);
				s.setFillEnabled(true);
				s.addAnimation(scale);
				v.startAnimation(s);
				} else if(event.getAction()==(MotionEvent.ACTION_UP) || event.getAction()==(MotionEvent.ACTION_CANCEL)){
					// On release or cancel, a 1 to 1 scale over 100 ms replaces the held shrink and returns
					// the view to full size.
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(100);
					AnimationSet s = new AnimationSet(false);
					s.setFillAfter(true);
					s.setFillEnabled(true);
					s.addAnimation(scale);
					v.startAnimation(s);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
	    });
		
		baseButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String regularSelector = buttonData.getRegularSelector();
				String actionSelector = buttonData.getActionSeclector();
				
				// A fresh Utils is built for every click, with the button's title and text
				// recorded before any selector is called.
				Utils utils = new Utils(getActivity(), buttonData);
                utils.setClickedActionName(buttonData.getTitle());
                utils.setClickedInfo(buttonData.getText());
				
				if(utils.shouldUseRegularBehaviour()) {
					// The regular selector "openModule" is handled here with the entry's entity
					// id. Any other selector is invoked by name only if Utils reports that it
					// responds to it, and failures are printed.
					if(regularSelector.equals("openModule")) {
						openModule(buttonData.getEntityId());
					} else if(utils.respondsToSelector(regularSelector)) { 
						try {
							utils.callByName(regularSelector);
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if(utils.respondsToSelector(actionSelector)) { 
						try {
							utils.callByName(actionSelector);
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		((extendLayouts)getActivity()).closePB();
	}
	
	private void updateButtonVisualContent() {
		// Unlike the click handler, this Utils also receives the fragment, and it decides whether
		// the regular title and text apply.
		Utils utils = new Utils(getActivity(), buttonData, this);
		if(utils.shouldUseRegularBehaviour()) {
			bottomText.setText(buttonData.getRegularText());	
			bottomText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
			centerText.setText(buttonData.getRegularTitle());	
			centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
		}
	}
	
	/**
	 * Returns the first engagement entry, or null when the array is empty instead of failing on
	 * get(0).
	 */
	private OneButtonConfigurationData buttonData() {
		if(BizInfo.BizProperty.getEngagementDataArray().size() > 0){
			return (OneButtonConfigurationData)BizInfo.BizProperty.getEngagementDataArray().get(0);
		}
		else
			return null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
